package com.dormevo.api;

import android.content.Context;
import android.content.Intent;

import com.dormevo.service.PricingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Payment walls for the tests, and the pricing server's part. */
public class Walls {
	/** A slot selling sku at a display position, with base amounts given as "currency=amount". */
	public static PaymentWallSlot Slot(int iPosition, String sSku, String sExtra, String... aAmounts) {
		LinkedHashMap<ReferenceCode, String> amounts = new LinkedHashMap<ReferenceCode, String>();
		for (String sAmount : aAmounts) {
			amounts.put(new ReferenceCode(sAmount.split("=")[0]), sAmount.split("=")[1]);
		}
		return new PaymentWallSlot(iPosition, new Merchandise(sSku), new Merchandise(sSku),
				new PaymentWallSlotLabels("Title " + sSku, "Sub " + sSku, "Badge", "+10%", amounts), new BigDecimal("1.5"),
				Arrays.asList(new VirtualCurrencyMerchandise(new ReferenceCode("gems"), 5L)), sExtra);
	}

	public static PaymentWallAd Ad(String sKey, String sLocale, PaymentWallSlot... aSlots) {
		return new PaymentWallAd(sKey, "Heading " + sKey, "Short " + sKey, 2, new PaymentWall(1, "wall-" + sKey, null,
				new HashSet<PaymentWallSlot>(Arrays.asList(aSlots)), 0, false, sKey, null, "{\"wall\":\"" + sKey + "\"}", "sig-" + sKey, sLocale));
	}

	/** The pricing server's part: the current ads, sent through the pricing service. */
	public static void Publish(Context context, PaymentWallAd... aAds) {
		LinkedHashMap<String, PaymentWallAd> ads = new LinkedHashMap<String, PaymentWallAd>();
		for (PaymentWallAd ad : aAds) {
			ads.put(ad.getPaymentWallAdKey(), ad);
		}
		Start(PricingService.intentFor(context, PricingService.HANDLER_ID_5).putExtra("currentAds", ads));
	}

	private static PricingService s_Service;

	/** Android starts the pricing service with the intent: created once, then started again. */
	public static int Start(Intent intent) {
		if (s_Service == null || s_Service.getApplication() != RuntimeEnvironment.getApplication()) {
			s_Service = Robolectric.buildService(PricingService.class).create().get();
		}
		return s_Service.onStartCommand(intent, 0, 1);
	}

	/** The purchase events handed to the pricing service since the last call: "event [ad] [context] [sku]". */
	public static List<String> Events(Context context) {
		List<String> events = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null) {
			if (intent.getIntExtra("intentHandlerId", -1) == PricingService.HANDLER_ID_1) {
				String sEvent = intent.getStringExtra("event");
				for (String sExtra : new String[] { "ad", "context", "sku" }) {
					sEvent += intent.hasExtra(sExtra) ? " " + intent.getStringExtra(sExtra) : "";
				}
				events.add(sEvent);
			}
		}
		return events;
	}
}
