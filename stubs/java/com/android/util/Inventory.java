package com.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper (billing is a service not rebuilt here): the details of
 * the products asked for and the purchases owned.
 */
public class Inventory {
	final Map<String, SkuDetails> m_SkuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> m_Purchases = new HashMap<String, Purchase>();

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(m_Purchases.keySet());
	}

	public Purchase getPurchase(String sSku) {
		return m_Purchases.get(sSku);
	}

	public SkuDetails getSkuDetails(String sSku) {
		return m_SkuDetails.get(sSku);
	}
}
