package com.dormevo.api;

/**
 * The signed JSON of the payment wall a purchase started from, with its signature.
 */
public class SignedPaymentWall {

	private final String signedJson;
	private final String signature;

	public SignedPaymentWall(String signedJson, String signature) {
		this.signedJson = signedJson;
		this.signature = signature;
	}

	public String getSignedJson() {
		return signedJson;
	}

	public String getSignature() {
		return signature;
	}
}
