package unnamed;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the clock the promotion manager's events are timed by.
 */
public enum cw {
	a,
}
