/*
 * Carries the settings that ConfigurationBuilder.build() collects, fixed once built;
 * DormeVo.startSession reads its UI locale and hands the whole object to the active session.
 */
package com.dormevo.api;

import java.util.Locale;

public class SessionOptions {

	/**
	 * The boxed fields stay null when the builder never set them, while qaUser is primitive, so it
	 * is false when unset.
	 */
	private final Boolean newUserFlag;
	private final Locale uiLocale;
	private final Boolean allowLocation;
	private final Float rmtLifetimeValue;
	private final boolean qaUser;

	public SessionOptions(Boolean newUserFlag, Locale uiLocale, Boolean allowLocation, Float rmtLifetimeValue, boolean qaUser) {
		this.newUserFlag = newUserFlag;
		this.uiLocale = uiLocale;
		this.allowLocation = allowLocation;
		this.rmtLifetimeValue = rmtLifetimeValue;
		this.qaUser = qaUser;
	}

	public Boolean getNewUserFlag() {
		return newUserFlag;
	}

	public Locale getUiLocale() {
		return uiLocale;
	}

	public Boolean getAllowLocation() {
		return allowLocation;
	}

	public Float getRmtLifetimeValue() {
		return rmtLifetimeValue;
	}

	public boolean getQaUser() {
		return qaUser;
	}

}
