package com.dormevo.api;

/**
 * Learns the new balance when a decrease or a purchase has been processed.
 */
public interface WalletDecreaseListener {

	void onDecreaseProcessed(ReferenceCode reference, long balance);
}
