package com.dormevo.api;

import java.util.Map;

/**
 * Told when the current payment wall ads change.
 */
public interface PaymentWallAdListener {

	void onCurrentAdChanged(Map<String, PaymentWallAd> ads);
}
