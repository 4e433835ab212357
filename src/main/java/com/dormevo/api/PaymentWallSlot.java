/*
 * Immutable record of one payment wall slot, kept as given: display position, market catalog entry
 * and merchandise, labels, base price, adjustment currency amounts and a free-form extra string.
 * The list is stored by reference, so changes its creator makes later show through
 * getAdjustmentVirtualCurrencyMerchandise.
 */
package com.dormevo.api;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A slot of a payment wall: the market product it sells, its texts, price and currency amounts.
 */
public class PaymentWallSlot implements Serializable {

	/**
	 * Order on the wall; ScientistTest expects slots to be described by this value, not by their
	 * order in the ad.
	 */
	private final int displayPosition;
	private final Merchandise marketCatalogEntry;
	private final Merchandise merchandise;
	private final PaymentWallSlotLabels labels;
	private final BigDecimal baseCurrencyPrice;
	private final List<VirtualCurrencyMerchandise> adjustmentVirtualCurrencyMerchandise;
	/**
	 * Not always JSON: ScientistTest gives one slot "not json" and expects no decoration for it.
	 */
	private final String extra;

	public PaymentWallSlot(int displayPosition, Merchandise marketCatalogEntry, Merchandise merchandise,
			PaymentWallSlotLabels labels, BigDecimal baseCurrencyPrice,
			List<VirtualCurrencyMerchandise> adjustmentVirtualCurrencyMerchandise, String extra) {
		this.displayPosition = displayPosition;
		this.marketCatalogEntry = marketCatalogEntry;
		this.merchandise = merchandise;
		this.labels = labels;
		this.baseCurrencyPrice = baseCurrencyPrice;
		this.adjustmentVirtualCurrencyMerchandise = adjustmentVirtualCurrencyMerchandise;
		this.extra = extra;
	}

	public int getDisplayPosition() {
		return displayPosition;
	}

	public Merchandise getMarketCatalogEntry() {
		return marketCatalogEntry;
	}

	public Merchandise getMerchandise() {
		return merchandise;
	}

	public PaymentWallSlotLabels getLabels() {
		return labels;
	}

	public BigDecimal getBaseCurrencyPrice() {
		return baseCurrencyPrice;
	}

	public List<VirtualCurrencyMerchandise> getAdjustmentVirtualCurrencyMerchandise() {
		return adjustmentVirtualCurrencyMerchandise;
	}

	/** @return the slot's JSON extra, such as {"ImageName":"..."} */
	public String getExtra() {
		return extra;
	}
}
