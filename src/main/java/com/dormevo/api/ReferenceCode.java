package com.dormevo.api;

import java.io.Serializable;

/**
 * A developer's identifier, such as a currency's name; equal when the values are.
 */
public class ReferenceCode implements Serializable {

	private final String value;

	public ReferenceCode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ReferenceCode && (value != null ? value.equals(((ReferenceCode) o).value) : ((ReferenceCode) o).value == null);
	}

	@Override
	public int hashCode() {
		return value != null ? value.hashCode() : 0;
	}

	@Override
	public String toString() {
		return value;
	}
}
