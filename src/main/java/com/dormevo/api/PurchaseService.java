package com.dormevo.api;

import android.content.Intent;

/**
 * A session's purchases from payment walls: the slots of a wall and the notices of a purchase flow.
 */
public interface PurchaseService {

	/** @return the ad's payment wall slots, by display position */
	PaymentWallSlot[] getPaymentWallSlots(PaymentWallAd ad);

	/** @return the slot whose base amount of the currency is the smallest not under minimum, or null */
	PaymentWallSlot getMinimumSlot(PaymentWallAd ad, String requiredCurrency, long minimum);

	/** @return the slot of the purchase started for that id, or null */
	PaymentWallSlot getPurchasedSlot(String purchaseId);

	void notifyPaymentWallDisplayed(PaymentWallAd ad, String context);

	void notifyPaymentWallClosed();

	SignedPaymentWall notifyPurchaseStart(String sku, PaymentWallAd ad);

	void notifyPurchaseSuccess(String sku, String purchaseToken, long localizedPrice, String currency, String orderId);

	void notifyPurchaseAborted(String sku);

	void handlePurchaseResult(int resultCode, Intent data);
}
