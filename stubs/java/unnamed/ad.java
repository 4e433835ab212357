package unnamed;

import android.util.Log;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the promotion manager. While the game is off screen, the sessions hold
 * back their ad changes; back on screen, they deliver them.
 */
public class ad {
	private final ar a;
	private boolean b;

	ad(ar sessions) {
		a = sessions;
	}

	/** Pricing.offScreen. */
	public synchronized void a(boolean ignorableScreen) {
		Log.i(ao.a, "off screen, ignorable " + ignorableScreen);
		b = true;
	}

	/** Pricing.onScreen. */
	public void a() {
		synchronized (this) {
			b = false;
		}
		a.c();
	}

	synchronized boolean b() {
		return b;
	}
}
