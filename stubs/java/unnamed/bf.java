package unnamed;

import android.content.Intent;
import android.util.Log;

import com.dormevo.api.PaymentWallAd;

import java.util.Map;

/**
 * Stand-in for the pricing SDK's internals (names as the SDK's own classes call them; its service and
 * server side are not rebuilt here): the pricing event handler. An update carries the current ads (extra
 * "currentAds", a map of key to ad): they go into the pricing cache, and every session learns of them.
 */
public class bf implements am {
	private final bg a;

	public bf(ac dispatcher, bg pricingCache) {
		a = pricingCache;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void a(Intent intent) {
		Map<String, PaymentWallAd> ads = (Map<String, PaymentWallAd>) intent.getSerializableExtra("currentAds");
		if (ads == null) {
			Log.w(ao.a, "pricing update without current ads");
			return;
		}
		a.a(ads);
		ao.a().f.b();
	}
}
