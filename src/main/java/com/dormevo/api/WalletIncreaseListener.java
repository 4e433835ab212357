package com.dormevo.api;

/**
 * Learns the new balance when an increase has been processed.
 */
public interface WalletIncreaseListener {

	void onIncreaseProcessed(ReferenceCode reference, long balance);
}
