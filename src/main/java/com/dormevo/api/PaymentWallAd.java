/*
 * Immutable value holding one ad's key, heading, short title, urgency and the payment wall it
 * offers; the constructor stores each argument as given and each getter returns it unchanged.
 * Urgency is a boxed Integer, so it can be null and must be checked before unboxing.
 */
package com.dormevo.api;

import java.io.Serializable;

/**
 * An ad for a payment wall: its key, texts and urgency, and the wall it offers.
 */
public class PaymentWallAd implements Serializable {

	private final String paymentWallAdKey;
	private final String paymentWallHeading;
	private final String shortTitle;
	private final Integer urgency;
	private final PaymentWall paymentWall;

	public PaymentWallAd(String paymentWallAdKey, String paymentWallHeading, String shortTitle, Integer urgency, PaymentWall paymentWall) {
		this.paymentWallAdKey = paymentWallAdKey;
		this.paymentWallHeading = paymentWallHeading;
		this.shortTitle = shortTitle;
		this.urgency = urgency;
		this.paymentWall = paymentWall;
	}

	public String getPaymentWallAdKey() {
		return paymentWallAdKey;
	}

	public String getPaymentWallHeading() {
		return paymentWallHeading;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public Integer getUrgency() {
		return urgency;
	}

	public PaymentWall getPaymentWall() {
		return paymentWall;
	}
}
