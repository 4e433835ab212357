package com.dormevo.api;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mutable builder for SessionOptions. Boolean and Float options that are never set stay null, and
 * qaUser defaults to false.
 */
public class ConfigurationBuilder {

	private Boolean newUserFlag;
	private Locale uiLocale;
	private Boolean allowLocation;
	private Float rmtLifetimeValue;
	private boolean qaUser;

	public ConfigurationBuilder withNewUserFlag(boolean newUserFlag) {
		this.newUserFlag = newUserFlag;
		return this;
	}

	public ConfigurationBuilder withUiLocale(Locale uiLocale) {
		if(uiLocale != null) {
			String s = uiLocale.toString();
			// normalize "lang<sep>country" to a locale with an upper-case country
			Matcher matcher = Pattern.compile("([^-_\\s\\|]*)[-_\\s\\|]([^-_\\s\\|]*)").matcher(s);
			// The first two parts are taken, and a script or variant after them is dropped. For
			// example, a locale built from the single tag "en-us" becomes language "en" and country
			// "US", and "zh_TW_#Hant" becomes "zh_TW". A string with no separator passes through
			// unchanged.
			if(matcher.find()) {
				String lang = matcher.group(1);
				String cntry = matcher.group(2).toUpperCase(Locale.ENGLISH);
				uiLocale = new Locale(lang, cntry);
			}
		}
		this.uiLocale = uiLocale;
		return this;
	}

	public ConfigurationBuilder withAllowLocation(boolean allowLocation) {
		this.allowLocation = allowLocation;
		return this;
	}

	public ConfigurationBuilder withRmtLifetimeValue(Float rmtLifetimeValue) {
		this.rmtLifetimeValue = rmtLifetimeValue;
		return this;
	}

	public ConfigurationBuilder withQaUser(boolean qaUser) {
		this.qaUser = qaUser;
		return this;
	}

	/**
	 * Each call makes a new SessionOptions from the current fields, so later with calls do not
	 * change options already built.
	 */
	public SessionOptions build() {
		return new SessionOptions(newUserFlag, uiLocale, allowLocation, rmtLifetimeValue, qaUser);
	}

	@Override
	public String toString() {
		return "ConfigurationBuilder{" +
				"newUserFlag=" + newUserFlag +
				", uiLocale=" + uiLocale +
				", allowLocation=" + allowLocation +
				", rmtLifetimeValue=" + rmtLifetimeValue +
				", qaUser=" + qaUser +
				'}';
	}
}
