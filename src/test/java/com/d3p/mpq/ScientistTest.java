/*
 * Robolectric tests of the Scientist that the activity owns, checked through the pricing session,
 * Engine.Calls() and Walls' recorded session events. Tests cover one session per player,
 * describing each published wall, laying out a wall's slots when viewed, suggesting a slot,
 * purchase outcomes and activity results, local broadcasts that feed the wallet and profiles, and
 * pausing. Broadcasts for sku_include and the product list are captured as text in
 * m_Announcements.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dormevo.api.PaymentWallAd;
import com.dormevo.api.PricingSession;
import com.dormevo.api.Walls;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScientistTest {
	/**
	 * The slots are given out of display order, and the second has a non-JSON extra and two
	 * currencies.
	 */
	private final PaymentWallAd m_Sale = Walls.Ad("sale", "en_US", Walls.Slot(1, "pack.large", "{\"ImageName\":\"chest\"}", "gems=500"),
			Walls.Slot(0, "pack.small", "not json", "gems=100", "coins=10"));
	private ActivityController<YorkAndroid> m_Controller;
	private Scientist m_Scientist;
	private final List<String> m_Announcements = new ArrayList<String>();

	@Before
	public void SetUp() {
		m_Controller = Host.Launch();
		m_Scientist = m_Controller.get().m_Scientist;
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Records the action without its package prefix, then the sku and the code, with
				// -1 when there is none; for example "YorkAndroid.sku_include pack.small-1".
				m_Announcements.add(intent.getAction().replace("com.d3p.mpq.", "") + " " + intent.getStringExtra("sku") + intent.getIntExtra("code", -1));
			}
		};
		LocalBroadcastManager.getInstance(m_Controller.get()).registerReceiver(receiver, new IntentFilter("com.d3p.mpq.YorkAndroid.sku_include"));
		LocalBroadcastManager.getInstance(m_Controller.get()).registerReceiver(receiver, new IntentFilter(YorkAndroidCommerceManager.ACTION_BROADCAST_PRODUCTS));
		// Clearing after launch and reading the events here leave later assertions with only what
		// the test itself caused.
		Engine.Clear();
		Walls.Events(m_Controller.get());
	}

	private PricingSession Session() {
		return m_Scientist.m_Session;
	}

	private void Send(String sAction, String sKey, Object value) {
		Intent intent = new Intent("com.d3p.mpq.YorkAndroid." + sAction);
		// The key's extra name carries its type, ".0.int" for an Integer and ".0.string"
		// otherwise, the same scheme GenerateStringAnnouncement uses.
		intent.putExtra(value instanceof Integer ? ".0.int" : ".0.string", sKey);
		if (value instanceof Integer) {
			intent.putExtra(sKey, (Integer) value);
		} else {
			intent.putExtra(sKey, (String) value);
		}
		// sendBroadcastSync delivers before returning, so the next assertion already sees the
		// effect.
		LocalBroadcastManager.getInstance(m_Controller.get()).sendBroadcastSync(intent);
	}

	@Test
	public void PlayersGetTheirOwnSessions() {
		// Before any player is assigned, a session with a null player is started.
		assertEquals("Session{null, started, new=false, qa=false, locale=en_US}", Session().toString());
		m_Scientist.AssignPlayer("ann", Scientist.USER_NEW | Scientist.USER_QA);
		assertEquals("Session{ann, started, new=true, qa=true, locale=en_US}", Session().toString());
		// Assigning the same player again keeps the flags from the first assignment.
		m_Scientist.AssignPlayer("ann", Scientist.USER_NORMAL);
		assertEquals("Session{ann, started, new=true, qa=true, locale=en_US}", Session().toString());
		m_Scientist.AssignPlayer("bob", Scientist.USER_QA);
		assertEquals("Session{bob, started, new=false, qa=true, locale=en_US}", Session().toString());
		// The previous player's session is stopped but can still be looked up.
		assertEquals("Session{ann, stopped, new=true, qa=true, locale=en_US}", com.dormevo.api.Pricing.getSession("ann").toString());
		m_Scientist.AssignPlayer("cid", Scientist.USER_NEW);
		assertEquals("Session{cid, started, new=true, qa=false, locale=en_US}", Session().toString());
		// A null player returns to a session without flags.
		m_Scientist.AssignPlayer(null, Scientist.USER_NORMAL);
		assertEquals("Session{null, started, new=false, qa=false, locale=en_US}", Session().toString());
	}

	@Test
	public void PricingUpdateDescribesEachWall() {
		Walls.Publish(m_Controller.get(), m_Sale, Walls.Ad("offer", "fr_FR"));
		// Each wall is described whatever its locale, including the fr_FR offer.
		assertEquals(Arrays.asList("NativeDescribeWall(sale, Heading sale, Short sale, 2)", "NativeDescribeWall(offer, Heading offer, Short offer, 2)"), Engine.Calls());
		// One product broadcast, with no sku and no code.
		assertEquals(Arrays.asList("BROADCAST_PRODUCTS null0"), m_Announcements);
	}

	@Test
	public void WallViewDescribesItsSlotsOnceUntilDismissed() {
		Walls.Publish(m_Controller.get(), m_Sale);
		Engine.Clear();
		m_Announcements.clear();
		Scientist.Wall wall = m_Scientist.new Wall();
		// An unknown ad describes nothing and the second view adds nothing; slots come in display
		// order, and only the slot with a JSON ImageName is decorated.
		wall.View("none").View("sale").View("sale");
		assertEquals(Arrays.asList("NativeInitializeWall(sale, 2)",
				"NativeDescribePack(sale, 0, pack.small, Title pack.small, Sub pack.small, $1.50)",
				"NativeApplyCurrency(sale, 0, gems, 100)", "NativeApplyCurrency(sale, 0, coins, 10)", "NativeApplySale(sale, 0, Badge, +10%, gems, 5)",
				"NativeDescribePack(sale, 1, pack.large, Title pack.large, Sub pack.large, $1.50)",
				"NativeApplyCurrency(sale, 1, gems, 500)", "NativeApplySale(sale, 1, Badge, +10%, gems, 5)", "NativeDecorateSlot(sale, 1, chest)"), Engine.Calls());
		assertEquals(Arrays.asList("YorkAndroid.sku_include pack.small-1", "YorkAndroid.sku_include pack.large-1"), m_Announcements);

		Engine.Clear();
		// At least 200 gems: pack.small has 100, under the minimum, so pack.large with 500 is
		// chosen and its slot is described again.
		assertEquals("pack.large", wall.Suggest("sale", "gems", 200).getMerchandise().getSku());
		assertEquals("NativeDescribePack(sale, 1, pack.large, Title pack.large, Sub pack.large, $1.50)", Engine.Calls().get(0));
		wall.Initiate("pack.large");
		assertEquals("pack.large", Session().getPurchaseService().getPurchasedSlot("pack.large").getMerchandise().getSku());
		wall.Dismiss();
		// The second Dismiss adds no "closed" event.
		wall.Dismiss();
		assertEquals(Arrays.asList("displayed sale Show sale", "closed"), Walls.Events(m_Controller.get()));
	}

	@Test
	public void PurchaseOutcomesReachThePurchaseService() {
		m_Scientist.Complete("pack.small", "token", 199, "USD", "order");
		m_Scientist.Abandon("pack.large");
		assertEquals(Arrays.asList("success pack.small", "aborted pack.large"), Walls.Events(m_Controller.get()));
		// Results of activities the game started: another request code is not a purchase.
		for (int iRequestCode : new int[] { 7, Scientist.REQUEST_PURCHASE }) {
			Intent screen = new Intent("screen" + iRequestCode);
			m_Controller.get().startActivityForResult(screen, iRequestCode);
			// Request code 7 is not claimed; only REQUEST_PURCHASE gives the "result" event.
			shadowOf(m_Controller.get()).receiveResult(screen, Activity.RESULT_OK, null);
		}
		assertEquals(Arrays.asList("result"), Walls.Events(m_Controller.get()));
	}

	@Test
	public void LocalBroadcastsReachTheWalletAndProfiles() {
		Send("wallet", "gems", 100);
		Send("change", "gems", 20);
		Send("change", "gems", -30);
		// 100 + 20 - 30 = 90.
		assertEquals("{gems=90}", Session().getWallet().toString());
		Send("player_value", "level", 5);
		Send("player_value", "experience", 70);
		// "experience" is shown as xp, and health is 0 because it was never set.
		assertEquals("level=5 health=0 xp=70", Session().getCharacterProfile().toString());
		Send("player_tag", "assign", "alliance_red");
		Send("player_tag", "assign", "vip");
		Send("player_tag", "assign", "alliance_blue");
		Send("player_tag", "remove", "vip");
		// alliance_red is gone although it was never removed, and vip was removed, leaving only
		// alliance_blue.
		assertEquals("[alliance_blue]", Session().getUserProfile().getTags().toString());
	}

	@Test
	public void PauseStopsListeningUntilResume() {
		m_Controller.pause();
		assertEquals("Session{null, paused, new=false, qa=false, locale=en_US}", Session().toString());
		Send("wallet", "gems", 100);
		Walls.Publish(m_Controller.get(), m_Sale);
		// While paused, neither the wallet broadcast nor the publish makes an engine call.
		assertEquals(Arrays.asList(), Engine.Calls());
		m_Controller.resume();
		assertEquals("Session{null, started, new=false, qa=false, locale=en_US}", Session().toString());
		// Resuming describes the wall that was published during the pause.
		assertEquals(Arrays.asList("NativeDescribeWall(sale, Heading sale, Short sale, 2)"), Engine.Calls());
		Send("wallet", "gems", 100);
		// 100 rather than 200, so the wallet broadcast sent during the pause was dropped.
		assertEquals("{gems=100}", Session().getWallet().toString());
	}
}
