package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper (billing is a service not rebuilt here). Setup succeeds;
 * product details come from the store's catalogue; a purchase flow is never paid; an owned purchase
 * can be consumed. Answers arrive later on the main looper, as the real helper's do. The store
 * (catalogue, owned purchases, a failing setup) is kept in the app's preferences and only a test's
 * own call fills it: AddToCatalogue, MarkOwned, FailSetup.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final SharedPreferences m_Store;
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private boolean m_bDisposed = false;
	private String m_sDebugTag = null;

	private static SharedPreferences Store(Context c) {
		return c.getSharedPreferences("IabHelper.store", Context.MODE_PRIVATE);
	}

	/** A test's call: the store sells this product (its details as the store's JSON). */
	public static void AddToCatalogue(Context c, String sSkuDetailsJson) throws JSONException {
		Store(c).edit().putString("sku:" + new SkuDetails(sSkuDetailsJson).getSku(), sSkuDetailsJson).commit();
	}

	/** A test's call: this app's user owns this purchase (its JSON and signature). */
	public static void MarkOwned(Context c, String sPurchaseJson, String sSignature) throws JSONException {
		String sSku = new Purchase(sPurchaseJson, sSignature).getSku();
		Store(c).edit().putString("owned:" + sSku, sPurchaseJson).putString("signature:" + sSku, sSignature).commit();
	}

	/** A test's call: billing is unavailable, so setup fails (or available again). */
	public static void FailSetup(Context c, boolean bFails) {
		Store(c).edit().putBoolean("setup_fails", bFails).commit();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		m_Store = Store(ctx.getApplicationContext());
	}

	public void enableDebugLogging(boolean enable, String tag) {
		m_sDebugTag = enable ? tag : null;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		final IabResult result = m_Store.getBoolean("setup_fails", false)
				? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
		Answer(result, () -> listener.onIabSetupFinished(result));
	}

	/** No purchase screen is ever started, so no activity result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The purchase is never paid: it ends as cancelled by the user. */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku);
		Answer(result, () -> listener.onIabPurchaseFinished(result, null));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		try {
			for (Map.Entry<String, ?> entry : m_Store.getAll().entrySet()) {
				if (entry.getKey().startsWith("owned:")) {
					String sSku = entry.getKey().substring("owned:".length());
					inventory.m_Purchases.put(sSku, new Purchase((String) entry.getValue(), m_Store.getString("signature:" + sSku, "")));
				}
			}
			for (String sSku : querySkuDetails ? moreSkus : Collections.<String>emptyList()) {
				String sJson = m_Store.getString("sku:" + sSku, null);
				if (sJson != null) {
					inventory.m_SkuDetails.put(sSku, new SkuDetails(sJson));
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
		Answer(result, () -> listener.onQueryInventoryFinished(result, inventory));
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean bOwned = m_Store.contains("owned:" + purchase.getSku());
		m_Store.edit().remove("owned:" + purchase.getSku()).remove("signature:" + purchase.getSku()).commit();
		final IabResult result = bOwned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku());
		Answer(result, () -> listener.onConsumeFinished(purchase, result));
	}

	/** Answers not yet delivered are dropped. */
	public void dispose() {
		m_bDisposed = true;
	}

	private void Answer(final IabResult result, final Runnable answer) {
		m_Handler.post(() -> {
			if (!m_bDisposed) {
				if (m_sDebugTag != null) {
					Log.d(m_sDebugTag, result.toString());
				}
				answer.run();
			}
		});
	}
}
