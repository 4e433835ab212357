package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper (billing is a service not rebuilt here): an owned
 * purchase, as the store's signed JSON.
 */
public class Purchase {
	private final String m_sOriginalJson;
	private final String m_sSignature;
	private final String m_sSku;

	public Purchase(String sJson, String sSignature) throws JSONException {
		m_sOriginalJson = sJson;
		m_sSignature = sSignature;
		m_sSku = new JSONObject(sJson).getString("productId");
	}

	public String getSku() {
		return m_sSku;
	}

	public String getOriginalJson() {
		return m_sOriginalJson;
	}

	public String getSignature() {
		return m_sSignature;
	}
}
