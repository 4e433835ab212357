package com.dormevo.api;

import java.io.Serializable;
import java.util.Map;

/**
 * The texts of a payment wall slot, with its base amount of each currency as an integer string.
 */
public class PaymentWallSlotLabels implements Serializable {

	private final String title;
	private final String subTitle;
	private final String badge;
	private final String adjustment;
	private final Map<ReferenceCode, String> baseAmount;

	public PaymentWallSlotLabels(String title, String subTitle, String badge, String adjustment, Map<ReferenceCode, String> baseAmount) {
		this.title = title;
		this.subTitle = subTitle;
		this.badge = badge;
		this.adjustment = adjustment;
		this.baseAmount = baseAmount;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getBadge() {
		return badge;
	}

	public String getAdjustment() {
		return adjustment;
	}

	public Map<ReferenceCode, String> getBaseAmount() {
		return baseAmount;
	}
}
