package com.dormevo.api;

import java.io.Serializable;

/**
 * A product of the market catalog, by its SKU.
 */
public class Merchandise implements Serializable {

	private final String sku;

	public Merchandise(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
