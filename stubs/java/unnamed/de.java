package unnamed;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the promotion manager's event processor: logs each event it is handed.
 */
public class de {
	public de(cw clock, cq promotionStore, dc applicationStore, ee serverKey, ac dispatcher) {
	}

	public void a(Intent intent) {
		Log.i(ao.a, "promotion event " + intent.getExtras());
	}
}
