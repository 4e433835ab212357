/*
 * Robolectric tests for YorkAndroidCommerceManager backed by Google Play billing. IabHelper is set
 * up before launch through its static helpers: catalogue entries, owned purchases or a failing
 * setup. The manager is then taken from the launched activity. Requests queue up and are run by
 * Host.Idle. Results are read from the ordered engine calls and from the codes carried by local
 * ACTION_BROADCAST_PRODUCTS broadcasts, which SetUp collects into m_Broadcasts.
 */
package com.d3p.mpq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.d3p.mpq.YorkAndroidCommerceManager.EPurchaseResult;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class YorkAndroidGooglePlayCommerceManagerTest {
	/**
	 * Catalogue entry whose fields the manager returns through its getters; price_amount_micros
	 * 990000 goes with the $0.99 price.
	 */
	private static final String GEMS = "{\"productId\":\"gems\",\"title\":\"Gems\",\"description\":\"A pile\",\"price\":\"$0.99\",\"price_amount_micros\":\"990000\",\"price_currency_code\":\"USD\"}";
	/**
	 * Owned-purchase JSON; the manager passes it on inside receipts as signature|json.
	 */
	private static final String GEMS_PURCHASE = "{\"productId\":\"gems\",\"orderId\":\"1\"}";
	private static final String COINS_PURCHASE = "{\"productId\":\"coins\",\"orderId\":\"2\"}";

	private final Context m_Application = RuntimeEnvironment.getApplication();
	/**
	 * The "code" extra of every products broadcast, in arrival order, or -1 when a broadcast lacks
	 * it.
	 */
	private final List<Integer> m_Broadcasts = new ArrayList<Integer>();

	@Before
	public void SetUp() {
		Engine.Clear();
		// Registered with LocalBroadcastManager, so only in-process local broadcasts are counted.
		LocalBroadcastManager.getInstance(m_Application).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				m_Broadcasts.add(intent.getIntExtra("code", -1));
			}
		}, new IntentFilter(YorkAndroidCommerceManager.ACTION_BROADCAST_PRODUCTS));
	}

	@Test
	public void RefreshReportsTheCatalogueToTheEngine() throws Exception {
		IabHelper.AddToCatalogue(m_Application, GEMS);
		YorkAndroidCommerceManager manager = Host.Launch().get().m_CommerceManager;
		// Clearing after launch drops the start-up calls, so the assertion covers only the
		// refresh.
		Engine.Clear();
		manager.AddProductSku("gems");
		manager.AddProductSku("coins");
		manager.RefreshProductInfo();
		Host.Idle();
		// The currency code comes first, then pending purchases, then one update for gems only;
		// coins is not in the catalogue and gets no update.
		assertEquals(Arrays.asList("NativeSetUserCurrencyCode(USD)", "NativeReceivedPendingPurchases()",
				"NativeUpdateProduct(gems, Gems, A pile, $0.99)"), Engine.Calls());
		// The refresh must produce exactly two broadcasts, each with code 0.
		assertEquals(Arrays.asList(0, 0), m_Broadcasts);
		assertEquals("Gems", manager.GetItemName("gems"));
		assertEquals("A pile", manager.GetItemDescription("gems"));
		assertEquals("$0.99", manager.GetItemPrice("gems"));
		assertEquals("USD", manager.GetCurrencyCode("gems"));
		assertEquals("990000", manager.GetPriceAmountMicros("gems"));
		// An SKU missing from the catalogue gives empty strings rather than null.
		assertEquals("", manager.GetItemName("coins"));
		assertEquals("", manager.GetPriceAmountMicros("coins"));
	}

	@Test
	public void PurchaseEndsUnpaidAndTheNextRequestRuns() {
		YorkAndroidCommerceManager manager = Host.Launch().get().m_CommerceManager;
		Engine.Clear();
		manager.PurchaseItem("item", "gems");
		Host.Idle();
		// A purchase that does not complete reports an empty receipt with the canceled result, and
		// the queued pending-purchases request then still runs.
		assertEquals(Arrays.asList("NativePurchaseComplete(, " + EPurchaseResult.kResultCanceled.ordinal() + ")",
				"NativeReceivedPendingPurchases()"), Engine.Calls());
	}

	@Test
	public void OwnedPurchasesAreConsumedAndCompleted() throws Exception {
		IabHelper.MarkOwned(m_Application, GEMS_PURCHASE, "sig1");
		IabHelper.MarkOwned(m_Application, COINS_PURCHASE, "sig2");
		YorkAndroidCommerceManager manager = Host.Launch().get().m_CommerceManager;
		List<String> owned = Arrays.asList(manager.GetPurchasedConsumableProductIDs());
		// Both owned purchases, and only those, must be listed as consumable after launch.
		assertTrue(owned.containsAll(Arrays.asList("gems", "coins")) && owned.size() == 2);
		Engine.Clear();
		manager.ConsumeItem("item", "gems");
		Host.Idle();
		// Completing coins as a failure still reports its receipt, with code 1.
		manager.CompleteTransaction("item", "coins", EPurchaseResult.kResultFailure);
		Host.Idle();
		// gems was consumed above, so this second consume reports an empty receipt with code 2.
		manager.ConsumeItem("item", "gems");
		Host.Idle();
		assertEquals(Arrays.asList("NativePurchaseComplete(sig1|" + GEMS_PURCHASE + ", 0)",
				"NativePurchaseComplete(sig2|" + COINS_PURCHASE + ", 1)", "NativeReceivedPendingPurchases()",
				"NativePurchaseComplete(, 2)", "NativeReceivedPendingPurchases()"), Engine.Calls());
		// Consuming and completing leave nothing owned.
		assertEquals(0, manager.GetPurchasedConsumableProductIDs().length);
	}

	@Test
	public void FailedSetupFailsQueuedRequestsInOrderThenStartsAgain() {
		IabHelper.FailSetup(m_Application, true);
		// The activity is only created, so the purchase below is queued before start-up has run.
		ActivityController<YorkAndroid> controller = Robolectric.buildActivity(YorkAndroid.class).create();
		YorkAndroidCommerceManager manager = controller.get().m_CommerceManager;
		Engine.Clear();
		// The purchase waits behind the start-up, the resumed refresh behind the purchase.
		manager.PurchaseItem("item", "gems");
		controller.start().resume();
		Host.Idle();
		// With setup failing, the queued purchase is the first to complete, with the network-error
		// result.
		assertEquals("NativePurchaseComplete(, " + EPurchaseResult.kResultNetworkError.ordinal() + ")", Engine.Calls().get(0));
		assertFalse(m_Broadcasts.isEmpty());
		// At least one broadcast must arrive, and none of them may carry the success code.
		assertFalse(m_Broadcasts.contains(EPurchaseResult.kResultSuccess.ordinal()));

		IabHelper.FailSetup(m_Application, false);
		// Once the failure is cleared, a new refresh must start setup again, and the last
		// broadcast carries the success code.
		manager.RefreshProductInfo();
		Host.Idle();
		assertEquals(EPurchaseResult.kResultSuccess.ordinal(), (int) m_Broadcasts.get(m_Broadcasts.size() - 1));
	}

	@Test
	public void DestroyLetsALaterCreateStartAgain() throws Exception {
		IabHelper.AddToCatalogue(m_Application, GEMS);
		ActivityController<YorkAndroid> controller = Host.Launch();
		YorkAndroidCommerceManager manager = controller.get().m_CommerceManager;
		controller.pause().stop().destroy();
		Host.Idle();
		// The same manager is created again after destroy, with a null saved state, and must still
		// deliver catalogue updates.
		manager.onCreate(controller.get(), null);
		manager.AddProductSku("gems");
		Engine.Clear();
		manager.RefreshProductInfo();
		Host.Idle();
		assertTrue(Engine.Calls().contains("NativeUpdateProduct(gems, Gems, A pile, $0.99)"));
	}

	@Test
	public void ShutdownSuppressesCompletionsUntilTheQueueDrains() {
		YorkAndroidCommerceManager manager = Host.Launch().get().m_CommerceManager;
		Engine.Clear();
		manager.PurchaseItem("item", "gems");
		manager.Shutdown();
		Host.Idle();
		// A purchase queued just before Shutdown reports no completion; only the pending-purchases
		// call is recorded.
		assertEquals(Arrays.asList("NativeReceivedPendingPurchases()"), Engine.Calls());
	}

	@Test
	public void ResponseCodesMapToPurchaseResults() {
		EPurchaseResult[] aExpected = { EPurchaseResult.kResultSuccess, EPurchaseResult.kResultCanceled,
				EPurchaseResult.kResultFailure, EPurchaseResult.kResultNotSignedInOnline,
				EPurchaseResult.kResultProductUnavailable, EPurchaseResult.kResultCantMakePayments,
				EPurchaseResult.kResultFailure, EPurchaseResult.kResultSuccess, EPurchaseResult.kResultItemNotOwned,
				EPurchaseResult.kResultFailure };
		for (int i = 0; i < aExpected.length; i++) {
			// Index i is the response code given to IabResult. For example, 0 and 7 both map to
			// success, 3 to not signed in online, 8 to item not owned, and 9 to failure.
			assertEquals("response " + i, aExpected[i], YorkAndroidGooglePlayCommerceManager.ToPurchaseResult(new IabResult(i, "")));
		}
	}
}
