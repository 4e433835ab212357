package unnamed;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the intent dispatcher: passes an intent on to each of its listeners.
 */
public class ac implements am {
	private final List<am> a = new CopyOnWriteArrayList<am>();

	public void a(am listener) {
		a.add(listener);
	}

	@Override
	public void a(Intent intent) {
		for (am listener : a) {
			listener.a(intent);
		}
	}
}
