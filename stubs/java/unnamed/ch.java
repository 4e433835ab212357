package unnamed;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the promotion manager's event handler: like dd, hands its intents
 * to the processor.
 */
public class ch extends dd {
	public ch(ac dispatcher, dc applicationStore, ci configuration, ad promotionManager, de processor, String packageName) {
		super(processor);
	}
}
