package unnamed;

import android.content.Intent;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): hands the dispatcher's intents on to the promotion manager's event processor.
 */
public class dd implements am {
	private final de a;

	public dd(de processor) {
		a = processor;
	}

	@Override
	public void a(Intent intent) {
		a.a(intent);
	}
}
