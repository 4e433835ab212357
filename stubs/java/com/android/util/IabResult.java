package com.android.util;

/**
 * Stand-in for the in-app billing helper (billing is a service not rebuilt here): the outcome of a
 * billing operation, as a billing response code and a message.
 */
public class IabResult {
	private final int m_iResponse;
	private final String m_sMessage;

	public IabResult(int iResponse, String sMessage) {
		m_iResponse = iResponse;
		m_sMessage = sMessage;
	}

	public int getResponse() {
		return m_iResponse;
	}

	public boolean isSuccess() {
		return m_iResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + m_sMessage + " (response " + m_iResponse + ")";
	}
}
