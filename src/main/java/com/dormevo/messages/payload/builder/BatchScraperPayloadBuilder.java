/*
 * Collects the values of a batch scraper payload through chained setters and hands them, in one
 * constructor call, to a new BatchScraperPayload when build() runs. Each setter stores its
 * argument as given and returns the same builder, so calls can be chained in any order, and a
 * later call to the same setter replaces the earlier value. Fields never set reach the payload as
 * null, or as false for the boolean flags. build() reads the current state and can be called more
 * than once, each time making a new payload from the same stored references.
 */
package com.dormevo.messages.payload.builder;

import com.dormevo.messages.payload.AppId;
import com.dormevo.messages.payload.ApplicationAction;
import com.dormevo.messages.payload.BatchScraperPayload;
import com.dormevo.messages.payload.DeviceInfo;
import com.dormevo.messages.payload.GooglePurchasePayload;
import com.dormevo.messages.payload.IntegrationInfo;
import com.dormevo.messages.payload.LocaleInfo;
import com.dormevo.messages.payload.LocationInfo;
import com.dormevo.messages.payload.PlayerStatsPayload;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BatchScraperPayloadBuilder {
	private Set<ApplicationAction> applicationActions;
	private Set<AppId> runningApplications;
	private DeviceInfo deviceInfo;
	private LocaleInfo localeInfo;
	private LocationInfo locationInfo;
	private IntegrationInfo integrationInfo;
	private String clientSha;
	private List<String> scraperErrors;
	/**
	 * newUser, qaUser and resumedSession are primitive flags, so a builder that never calls their
	 * setters reports false rather than an absent value.
	 */
	private boolean newUser;
	private Locale uiLocale;

	/**
	 * Price and micros are held as strings and passed through unparsed; nothing here checks that
	 * they agree with each other or with the currency code.
	 */
	private String billingCountryPrice;
	private String billingCountryPriceMicros;
	private String billingCountryCurrencyCode;
	private String billingCountryTitle;
	private Locale billingCountry;
	private boolean qaUser;
	private List<GooglePurchasePayload> subscriptions;
	private PlayerStatsPayload playerStatsPayload;
    private boolean resumedSession;
    /**
     * Boxed Float, so an unset value stays null and remains distinct from an explicit 0.0f.
     */
    private Float rmtLifetimeValue;

	/**
	 * Stores the caller's set reference itself, so changes made to that set before build() is
	 * called are seen by the payload's constructor.
	 */
	public BatchScraperPayloadBuilder setApplicationActions(Set<ApplicationAction> applicationActions) {
		this.applicationActions = applicationActions;
		return this;
	}
	
	public BatchScraperPayloadBuilder setRunningApplications(Set<AppId> runningApplications) {
		this.runningApplications = runningApplications;
		return this;
	}


	public BatchScraperPayloadBuilder setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
		return this;
	}
	
	public BatchScraperPayloadBuilder setLocaleInfo(LocaleInfo localeInfo) {
		this.localeInfo = localeInfo;
		return this;
	}
	
	public BatchScraperPayloadBuilder setLocationInfo(LocationInfo locationInfo){
		this.locationInfo = locationInfo;
		return this;
	}
	
	public BatchScraperPayloadBuilder setIntegrationInfo(IntegrationInfo integrationInfo) {
		this.integrationInfo = integrationInfo;
		return this;
	}
	
	public BatchScraperPayloadBuilder setClientSha(String clientSha) {
        this.clientSha = clientSha;
        return this;
    }
	
	public BatchScraperPayloadBuilder setScraperErrors(List<String> scraperErrors) {
		this.scraperErrors = scraperErrors;
		return this;
	}

	public BatchScraperPayloadBuilder setNewUser(boolean newUser) {
		this.newUser = newUser;
		return this;
	}

	public BatchScraperPayloadBuilder setUiLocale(Locale uiLocale) {
		this.uiLocale = uiLocale;
		return this;
	}

	public BatchScraperPayloadBuilder setBillingCountry(Locale billingCountry) {
		this.billingCountry = billingCountry;
		return this;
	}

	public BatchScraperPayloadBuilder setBillingCountryPrice(String billingCountryPrice) {
		this.billingCountryPrice = billingCountryPrice;
		return this;
    }

    public BatchScraperPayloadBuilder setBillingCountryPriceMicros(String billingCountryPriceMicros) {
        this.billingCountryPriceMicros = billingCountryPriceMicros;
        return this;
    }

	public BatchScraperPayloadBuilder setBillingCountryCurrencyCode(String billingCountryCurrencyCode) {
		this.billingCountryCurrencyCode = billingCountryCurrencyCode;
		return this;
	}

	public BatchScraperPayloadBuilder setBillingCountryTitle(String billingCountryTitle) {
		this.billingCountryTitle = billingCountryTitle;
		return this;
	}
	
	public BatchScraperPayloadBuilder setQaUser(boolean qaUser) {
		this.qaUser = qaUser;
		return this;
	}
	
	public BatchScraperPayloadBuilder setSubscriptions(List<GooglePurchasePayload> subscriptions) {
		this.subscriptions = subscriptions;
		return this;
	}	

	public BatchScraperPayloadBuilder setPlayerStatsPayload(PlayerStatsPayload playerStatsPayload) {
		this.playerStatsPayload = playerStatsPayload;
		return this;
	}

    public BatchScraperPayloadBuilder setResumedSession(boolean resumedSession) {
    	this.resumedSession = resumedSession;
    	return this;
    }	
    
    public BatchScraperPayloadBuilder setRmtLifetimeValue(Float rmtLifetimeValue) {
    	this.rmtLifetimeValue = rmtLifetimeValue;
    	return this;
    }
    
	/**
	 * Arguments are positional and must follow the BatchScraperPayload constructor's parameter
	 * order, which is not the field declaration order here: qaUser goes right after newUser and
	 * before uiLocale, and billingCountry follows the three billing strings and the title.
	 * Swapping two adjacent String arguments would still compile and silently mix up values.
	 */
	public BatchScraperPayload build() {
		return new BatchScraperPayload(applicationActions, runningApplications,				
				deviceInfo, 
				localeInfo, 
				locationInfo,
				integrationInfo,
				clientSha, 
				scraperErrors, 
				newUser,
				qaUser,
				uiLocale,
        			billingCountryPrice,
        			billingCountryPriceMicros,
        			billingCountryCurrencyCode,
				billingCountryTitle,
				billingCountry,
				subscriptions,
				playerStatsPayload,
                resumedSession,
                rmtLifetimeValue
        );
	}

}
