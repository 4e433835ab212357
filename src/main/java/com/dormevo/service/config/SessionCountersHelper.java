package com.dormevo.service.config;

/**
 * Process-wide counters of the session: how many times the API started one.
 */
public class SessionCountersHelper {

	private static SessionCountersHelper instance;

	private long apiCount;

	public static synchronized SessionCountersHelper getInstance() {
		if (instance == null) {
			instance = new SessionCountersHelper();
		}
		return instance;
	}

	public synchronized void increaseApiCount() {
		apiCount++;
	}
}
