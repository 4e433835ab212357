/*
 * Robolectric tests for the static Pricing entry point and PricingService. Each test resets the
 * process singletons, then checks every DormeVo-tagged log message in order. The service is driven
 * through Walls.Start, which reuses one service instance per application. Sessions come from
 * Pricing.getSession, and ad updates reach their providers' listeners through the service once
 * Pricing is on screen.
 */
package com.dormevo.api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.dormevo.service.PricingService;

import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PricingTest {
	private final Context m_Application = RuntimeEnvironment.getApplication();

	@Before
	public void SetUp() {
		Host.NewProcess();
	}

	/**
	 * Unlike the DormeVoTest helper, this one keeps messages of every level.
	 */
	private static List<String> Logs() {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DormeVo")) {
			logs.add(item.msg);
		}
		return logs;
	}

	@Test
	public void BeforeInitTheInstanceIsNull() {
		Pricing.offScreen(true);
		Pricing.onScreen();
		// Before init, offScreen and onScreen each log one null-instance message.
		assertEquals(Arrays.asList("PricingSingleton instance is null", "PricingSingleton instance is null"), Logs());
	}

	@Test
	public void InitHandsOutOneSessionPerId() {
		Pricing.init(m_Application);
		PricingSession session = Pricing.getSession("player");
		assertSame(session, Pricing.getSession("player"));
		assertSame(Pricing.getSession(), Pricing.getSession());
		// The same id always gives the same session. The no-argument getSession gives one shared
		// session, distinct from "player", with its own wallet and ad provider.
		assertNotSame(session, Pricing.getSession());
		assertNotSame(session.getWallet(), Pricing.getSession().getWallet());
		assertNotSame(session.getPaymentWallAdProvider(), Pricing.getSession().getPaymentWallAdProvider());
	}

	@Test
	public void ServiceRoutesEachHandlerId() {
		// Handlers 1, 3, 4 and 6, plus the unknown id 99, each with an "e" + id event extra. Next
		// come an intent without a handler id, then handler 5 without currentAds, and finally a
		// null intent that must return START_STICKY.
		for (int iHandler : new int[] { PricingService.HANDLER_ID_1, PricingService.HANDLER_ID_3, PricingService.HANDLER_ID_4, PricingService.HANDLER_ID_6, 99 }) {
			Walls.Start(PricingService.intentFor(m_Application, iHandler).putExtra("event", "e" + iHandler));
		}
		Walls.Start(new Intent(m_Application, PricingService.class));
		Walls.Start(PricingService.intentFor(m_Application, PricingService.HANDLER_ID_5));
		assertEquals(Service.START_STICKY, Walls.Start(null));
		List<String> logs = Logs();
		// Init and service lifecycle lines are dropped so that only the routing messages remain;
		// handler 3 logs both a purchase event and two promotion events.
		logs.removeIf(sLog -> sLog.startsWith("init") || sLog.startsWith("PricingService"));
		assertEquals(Arrays.asList("purchase event e1",
				"purchase event e3", "promotion event Bundle[{event=e3, intentHandlerId=3}]", "promotion event Bundle[{event=e3, intentHandlerId=3}]",
				"promotion event Bundle[{event=e4, intentHandlerId=4}]", "promotion event Bundle[{event=e6, intentHandlerId=6}]",
				"IntentHandler not found intentHandlerId=99", "Intent missing intentHandlerId", "pricing update without current ads"), logs);
	}

	@Test
	public void PricingUpdateReachesEverySessionOnScreen() {
		Pricing.init(m_Application);
		final List<String> changes = new ArrayList<String>();
		for (final String sSession : new String[] { "a", "b" }) {
			Pricing.getSession(sSession).getPaymentWallAdProvider().requestAdUpdates(new PaymentWallAdListener() {
				@Override
				public void onCurrentAdChanged(Map<String, PaymentWallAd> ads) {
					changes.add(sSession + ads.keySet());
				}
			});
		}
		// While off screen, a published update does not reach the listeners.
		Pricing.offScreen(false);
		Walls.Publish(m_Application, Walls.Ad("sale", "en_US"), Walls.Ad("vente", "fr_FR"));
		assertEquals(Arrays.asList(), changes);
		Pricing.onScreen();
		// Back on screen, each session's listener receives the ads in session creation order, with
		// all locales included.
		assertEquals(Arrays.asList("a[sale, vente]", "b[sale, vente]"), changes);
		PaymentWallAdProvider provider = Pricing.getSession("b").getPaymentWallAdProvider();
		assertEquals("[sale, vente]", provider.getCurrentAds().keySet().toString());
		// A locale argument filters the current ads down to that locale.
		assertEquals("[vente]", provider.getCurrentAds("fr_FR").keySet().toString());
		assertEquals("Heading vente", provider.getCurrentAds("fr_FR").get("vente").getPaymentWallHeading());
	}
}
