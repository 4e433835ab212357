package unnamed;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the grant controller's event handler: like dd, hands its intents
 * to the processor.
 */
public class cx extends dd {
	public cx(cw clock, de processor, cq promotionStore, ad promotionManager, String packageName, ac dispatcher) {
		super(processor);
	}
}
