package unnamed;

import android.content.Intent;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the promotion manager's event handler: hands its intents to the processor.
 */
public class ch implements am {
	private final de a;

	public ch(ac dispatcher, dc applicationStore, ci configuration, ad promotionManager, de processor, String packageName) {
		a = processor;
	}

	@Override
	public void a(Intent intent) {
		a.a(intent);
	}
}
