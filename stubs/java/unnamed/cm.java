package unnamed;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): like dd, hands the dispatcher's intents on to the promotion
 * manager's event processor.
 */
public class cm extends dd {
	public cm(de processor) {
		super(processor);
	}
}
