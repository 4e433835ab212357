package unnamed;

import android.content.Intent;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): hands the dispatcher's intents on to the purchase event handler.
 */
public class bh implements am {
	private final bj a;

	public bh(bj purchaseEventHandler) {
		a = purchaseEventHandler;
	}

	@Override
	public void a(Intent intent) {
		a.a(intent);
	}
}
