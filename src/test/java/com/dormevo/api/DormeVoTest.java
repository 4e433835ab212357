/*
 * Robolectric tests for the DormeVo facade over a pricing session. Each test resets the process
 * singletons with Host.NewProcess and takes DormeVo.getInstance. Start opens a session for
 * "player", then publishes three ads through Walls.Publish. Results are read from the session, its
 * wallet and character profile, from purchase events the SDK starts as services (collected by
 * Walls.Events), and from error logs tagged "DormeVo".
 */
package com.dormevo.api;

import android.content.Context;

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
import java.util.Locale;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DormeVoTest {
	private final Context m_Application = RuntimeEnvironment.getApplication();
	/**
	 * Slots are given out of position order (2, 0, 1), so the tests see that slot lookups order
	 * them by position. small holds gems=100 and coins=10, medium gems=250, large gems=500.
	 */
	private final PaymentWallAd m_Sale = Walls.Ad("sale", "en_US", Walls.Slot(2, "pack.large", null, "gems=500"),
			Walls.Slot(0, "pack.small", null, "gems=100", "coins=10"), Walls.Slot(1, "pack.medium", null, "gems=250"));
	private final PaymentWallAd m_Offer = Walls.Ad("offer", "en_US", Walls.Slot(0, "pack.offer", null, "gems=50"));
	private DormeVo m_DormeVo;

	@Before
	public void SetUp() {
		Host.NewProcess();
		m_DormeVo = DormeVo.getInstance();
	}

	private void Start() {
		m_DormeVo.startSession(m_Application, "player", new ConfigurationBuilder());
		// The session is opened before the ads arrive; the fr_FR ad "vente" is published too but
		// does not match the session's en_US locale.
		Walls.Publish(m_Application, m_Sale, m_Offer, Walls.Ad("vente", "fr_FR"));
	}

	/**
	 * Keeps only error-level messages with the DormeVo tag, in logging order.
	 */
	private static List<String> Errors() {
		List<String> logs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DormeVo")) {
			if (item.type == android.util.Log.ERROR) {
				logs.add(item.msg);
			}
		}
		return logs;
	}

	@Test
	public void WithoutASessionCallsLogAndAnswerNull() {
		assertNull(m_DormeVo.getCurrentAds());
		assertNull(m_DormeVo.getPaymentWallSlots(m_Sale));
		assertNull(m_DormeVo.notifyPurchaseStarted("pack.small", m_Sale));
		assertNull(m_DormeVo.getMinimumSlot(m_Sale, "gems", 0));
		m_DormeVo.setCharacterXP(1);
		m_DormeVo.notifyBalance("gems", 1);
		// The expected texts are the messages exactly as logged, which differ in whether they
		// start with "no".
		assertEquals(Arrays.asList("activePricingSession in getCurrentAds", "activePricingSession in getPaymentWallSlots",
				"activePricingSession in notifyPurchaseStarted", "no activePricingSession in getMinimumSlot",
				"no activePricingSession in setCharacterXP", "activePricingSession in notifyBalance"), Errors());
	}

	@Test
	public void StartSessionTakesTheContextLocaleAndItsAds() {
		Start();
		// The locale en_US is taken from the context; new is still null and qa false.
		assertEquals("Session{player, started, new=null, qa=false, locale=en_US}", m_DormeVo.getCurrentSession().toString());
		assertSame(Pricing.getSession("player"), m_DormeVo.getCurrentSession());
		// Only the en_US ads remain, in publish order.
		assertEquals("[sale, offer]", m_DormeVo.getCurrentAds().keySet().toString());
		assertEquals("Short sale", m_DormeVo.getPaymentWallAd("sale").getShortTitle());
		assertNull(m_DormeVo.getPaymentWallAd("vente"));
		// Asking for the filtered fr_FR ad returns null and logs a not-found error.
		assertEquals(Arrays.asList("PaymentWallAd with Key: vente not found"), Errors());
		PaymentWallSlot[] slots = m_DormeVo.getPaymentWallSlots(m_DormeVo.getPaymentWallAd("sale"));
		// Slots come back sorted by position: 0 small, 1 medium, 2 large.
		assertEquals("pack.small", slots[0].getMarketCatalogEntry().getSku());
		assertEquals("pack.medium", slots[1].getMarketCatalogEntry().getSku());
		assertEquals("pack.large", slots[2].getMarketCatalogEntry().getSku());
	}

	@Test
	public void DisplayAndPurchaseNoticesArePaired() {
		Start();
		// Called first to drain any services already started, so the final call sees only this
		// test's events.
		Walls.Events(m_Application);
		SignedPaymentWall signed = m_DormeVo.notifyPurchaseStarted("pack.small", m_Sale);
		// The signed wall carries the ad's wall JSON and its signature unchanged.
		assertEquals("{\"wall\":\"sale\"}", signed.getSignedJson());
		assertEquals("sig-sale", signed.getSignature());
		assertEquals("pack.small", m_DormeVo.getPurchasedSlot("pack.small").getMerchandise().getSku());
		m_DormeVo.notifyPurchaseStarted("pack.offer", m_Offer);
		m_DormeVo.notifyPaymentWallDisplayed(m_Offer, "again");
		m_DormeVo.notifyPaymentWallDisplayed(m_Sale, "menu");
		m_DormeVo.notifyPurchaseStarted("pack.medium", m_Sale);
		m_DormeVo.notifyPurchaseSucceded("pack.medium", "token", 199, "USD", "order");
		m_DormeVo.notifyPurchaseAborted("pack.large");
		m_DormeVo.notifyPaymentWallClosed();
		// Starting a purchase on a wall not on display closes any open wall and then displays the
		// new one with SR_AUTO_CONTEXT. Showing the wall already open adds no close, while showing
		// another wall does. A purchase on the displayed wall adds no event.
		assertEquals(Arrays.asList("displayed sale SR_AUTO_CONTEXT", "closed", "displayed offer SR_AUTO_CONTEXT",
				"displayed offer again", "closed", "displayed sale menu", "success pack.medium", "aborted pack.large", "closed"),
				Walls.Events(m_Application));
	}

	@Test
	public void WalletAndCharacterCallsReachTheSession() {
		Start();
		m_DormeVo.notifyBalance("gems", 100);
		m_DormeVo.notifyBalanceIncrease("gems", 50, WalletIncreaseReason.GRANT);
		m_DormeVo.notifyBalanceDecrease("gems", 30, WalletDecreaseReason.SPEND);
		m_DormeVo.notifyBalanceIncrease("coins", 7, WalletIncreaseReason.GRANT);
		// gems is 100 + 50 − 30 = 120; coins starts at 7 because it had no earlier balance.
		assertEquals("{gems=120, coins=7}", m_DormeVo.getCurrentSession().getWallet().toString());
		m_DormeVo.setCharacterLevel(3);
		m_DormeVo.setCharacterHealth(4);
		m_DormeVo.setCharacterXP(5);
		assertEquals("level=3 health=4 xp=5", m_DormeVo.getCurrentSession().getCharacterProfile().toString());
	}

	@Test
	public void MinimumSlotIsTheSmallestNotUnderTheMinimum() {
		Start();
		// Slots holding fewer than the minimum are skipped: 101 skips small (100) and picks medium
		// (250); 100 keeps small; only small has coins; 501 exceeds every slot; stars is in none,
		// so both give null.
		assertEquals("pack.medium", m_DormeVo.getMinimumSlot(m_Sale, "gems", 101).getMerchandise().getSku());
		assertEquals("pack.small", m_DormeVo.getMinimumSlot(m_Sale, "gems", 100).getMerchandise().getSku());
		assertEquals("pack.small", m_DormeVo.getMinimumSlot(m_Sale, "coins", 0).getMerchandise().getSku());
		assertNull(m_DormeVo.getMinimumSlot(m_Sale, "gems", 501));
		assertNull(m_DormeVo.getMinimumSlot(m_Sale, "stars", 0));
	}

	@Test
	public void WalletListenersLearnTheBalanceUntilRemoved() {
		Start();
		Wallet wallet = m_DormeVo.getCurrentSession().getWallet();
		final List<String> receipts = new ArrayList<String>();
		ReferenceCode gems = new ReferenceCode("gems");
		WalletListener updates = (reference, balance) -> receipts.add("update " + reference + "=" + balance);
		WalletIncreaseListener increases = (reference, balance) -> receipts.add("increase " + reference + "=" + balance);
		WalletDecreaseListener decreases = (reference, balance) -> receipts.add("decrease " + reference + "=" + balance);
		wallet.requestWalletUpdates(updates);
		wallet.increase(gems, 10, WalletIncreaseReason.GRANT, increases);
		wallet.purchase(gems, 4, "potion", decreases);
		wallet.removeIncreaseReceiptUpdates(increases);
		wallet.removeWalletUpdates(updates);
		wallet.increase(gems, 1, WalletIncreaseReason.GRANT);
		wallet.decrease(gems, 2, WalletDecreaseReason.SPEND);
		wallet.requestWalletUpdates(updates);
		wallet.requestBalance(gems);
		// The update listener hears each change before the per-call listener does. After removal,
		// the increase by 1 goes unreported. The decrease listener passed to purchase stays
		// registered and also hears the later decrease to 5. requestBalance reports 5 to the
		// re-added update listener.
		assertEquals(Arrays.asList("update gems=10", "increase gems=10", "update gems=6", "decrease gems=6", "decrease gems=5",
				"update gems=5"), receipts);
	}

	@Test
	public void PaymentWallAndLocaleRules() {
		PaymentWall wall = m_Sale.getPaymentWall();
		// SKU lookup ignores case.
		assertEquals("pack.medium", wall.getSlotBySku("PACK.Medium").getMerchandise().getSku());
		assertNull(wall.getSlotBySku("pack.none"));
		// Walls compare equal without regard to their slots, but the key and the locale both
		// count.
		assertEquals(wall, Walls.Ad("sale", "en_US").getPaymentWall());
		assertNotEquals(wall, Walls.Ad("sale", "fr_FR").getPaymentWall());
		assertNotEquals(wall, Walls.Ad("offer", "en_US").getPaymentWall());
		// UI locales are normalised: "en-us" and "zh|tw" are split into language and country,
		// while the POSIX variant and the Hant script are dropped.
		assertEquals(new Locale("en", "US"), new ConfigurationBuilder().withUiLocale(new Locale("en-us")).build().getUiLocale());
		assertEquals(new Locale("zh", "TW"), new ConfigurationBuilder().withUiLocale(new Locale("zh|tw")).build().getUiLocale());
		assertEquals(new Locale("fr"), new ConfigurationBuilder().withUiLocale(new Locale("fr")).build().getUiLocale());
		assertEquals(new Locale("en", "US"), new ConfigurationBuilder().withUiLocale(new Locale("en", "US", "POSIX")).build().getUiLocale());
		assertEquals(new Locale("zh", "TW"), new ConfigurationBuilder().withUiLocale(Locale.forLanguageTag("zh-Hant-TW")).build().getUiLocale());
	}
}
