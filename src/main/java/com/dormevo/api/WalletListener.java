package com.dormevo.api;

/**
 * Learns a wallet balance when a balance is set or requested.
 */
public interface WalletListener {

	void onBalanceUpdated(ReferenceCode reference, long balance);
}
