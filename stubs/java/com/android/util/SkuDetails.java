package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper (billing is a service not rebuilt here): a product's
 * details, read from the store's JSON.
 */
public class SkuDetails {
	private final JSONObject m_Json;

	public SkuDetails(String sJson) throws JSONException {
		m_Json = new JSONObject(sJson);
	}

	public String getSku() {
		return m_Json.optString("productId");
	}

	public String getTitle() {
		return m_Json.optString("title");
	}

	public String getDescription() {
		return m_Json.optString("description");
	}

	public String getPrice() {
		return m_Json.optString("price");
	}

	public String getPriceAmountMicros() {
		return m_Json.optString("price_amount_micros");
	}

	public String getCurrencyCode() {
		return m_Json.optString("price_currency_code");
	}
}
