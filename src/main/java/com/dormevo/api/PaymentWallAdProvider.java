package com.dormevo.api;

import java.util.Map;

/**
 * Serves the payment wall ads currently active for a session, by ad key.
 */
public interface PaymentWallAdProvider {

	Map<String, PaymentWallAd> getCurrentAds();

	/**
	 * @param locale a locale string such as "en_US"
	 * @return the current ads whose payment wall has that locale
	 */
	Map<String, PaymentWallAd> getCurrentAds(String locale);

	void requestAdUpdates(PaymentWallAdListener listener);

	void removeAdUpdates(PaymentWallAdListener listener);
}
