package com.dormevo.api;

/**
 * Why a wallet's balance grew.
 */
public enum WalletIncreaseReason {
	GRANT,
}
