package unnamed;

import android.content.Intent;
import android.util.Log;

import com.dormevo.api.Grant;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the purchase event handler: keeps the purchase events it is handed.
 */
public class bj implements am {
	private final List<Intent> a = new ArrayList<Intent>();

	public bj(ar sessions, ac dispatcher, bg pricingCache, Grant fallbackGrant, long startTime) {
	}

	@Override
	public synchronized void a(Intent intent) {
		Log.i(ao.a, "purchase event " + intent.getStringExtra("event"));
		a.add(intent);
	}
}
