package unnamed;

import android.content.Intent;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the grant controller's event handler: hands its intents to the processor.
 */
public class cx implements am {
	private final de a;

	public cx(cw clock, de processor, cq promotionStore, ad promotionManager, String packageName, ac dispatcher) {
		a = processor;
	}

	@Override
	public void a(Intent intent) {
		a.a(intent);
	}
}
