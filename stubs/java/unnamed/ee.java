package unnamed;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the key of the pricing server.
 */
public class ee {
}
