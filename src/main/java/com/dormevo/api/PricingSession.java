package com.dormevo.api;

/**
 * A pricing session for one player: its options, payment walls, purchases, wallet and profiles.
 */
public interface PricingSession {

	void startSession(SessionOptions options);

	void stopSession();

	void pauseSession(boolean ignorableScreen);

	void resumeSession();

	PaymentWallAdProvider getPaymentWallAdProvider();

	PurchaseService getPurchaseService();

	Wallet getWallet();

	UserProfile getUserProfile();

	CharacterProfile getCharacterProfile();

	/**
	 * @param sku the market's product id
	 * @return the market's localized price of the product, or null when it is not known
	 */
	String getLocalizedPrice(String sku);
}
