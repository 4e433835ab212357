package com.dormevo.api;

/**
 * Why a wallet's balance shrank.
 */
public enum WalletDecreaseReason {
	SPEND,
}
