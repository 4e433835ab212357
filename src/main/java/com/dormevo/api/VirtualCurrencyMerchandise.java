/*
 * Immutable pairing of a currency's reference code with an amount; the amount is a boxed Long, so
 * it can be null and must be checked before unboxing.
 */
package com.dormevo.api;

import java.io.Serializable;

/**
 * An amount of an in-game currency.
 */
public class VirtualCurrencyMerchandise implements Serializable {

	private final ReferenceCode referenceCode;
	private final Long amount;

	public VirtualCurrencyMerchandise(ReferenceCode referenceCode, Long amount) {
		this.referenceCode = referenceCode;
		this.amount = amount;
	}

	public ReferenceCode getReferenceCode() {
		return referenceCode;
	}

	public Long getAmount() {
		return amount;
	}
}
