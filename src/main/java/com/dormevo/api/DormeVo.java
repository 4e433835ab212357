package com.dormevo.api;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.dormevo.service.config.SessionCountersHelper;

import java.util.Locale;
import java.util.Map;

import unnamed.ao;

/**
 * Process-wide facade over one active PricingSession. It tracks at most one open payment-wall flow
 * (flowStarted, lastDisplayedAdKey), so display and close notifications stay paired.
 */
public class DormeVo {

	private static DormeVo instance;

	private PricingSession activePricingSession = null;
	private SessionOptions sessionOptions;
	private boolean flowStarted;
	private String lastDisplayedAdKey;

	public static DormeVo getInstance() {
		if (instance == null) {
			instance = new DormeVo();
		}
		return instance;
	}

	private DormeVo() {
	}

	/**
	 * Starts a new pricing session. If the configuration has no UI locale, the locale of the
	 * given context is used.
	 *
	 * @param context       application context
	 * @param sessionName   the session id, or null to use the default session
	 * @param configuration session configuration
	 */
	public void startSession(Context context, String sessionName, ConfigurationBuilder configuration) {
		// The options are built first to see whether a UI locale was given. If none was, the
		// context locale is written into the caller's builder and the options are rebuilt. The
		// builder therefore keeps that normalized locale afterwards.
		sessionOptions = configuration.build();
		if (sessionOptions.getUiLocale() == null) {
			Configuration config = context.getResources().getConfiguration();
			Locale locale = config.locale;
			configuration.withUiLocale(locale);
			sessionOptions = configuration.build();
		}
		// The pricing service is initialized on every call, with the locale chosen above.
		Pricing.init(context, sessionOptions.getUiLocale());
		if (sessionName != null) {
			activePricingSession = Pricing.getSession(sessionName);
		} else {
			activePricingSession = Pricing.getSession();
		}
		// A failed lookup still replaces any earlier session with null. From then on,
		// session-dependent calls log and do nothing.
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in startSession");
		} else {
			// The API counter is increased only when a session was obtained.
			SessionCountersHelper.getInstance().increaseApiCount();
			activePricingSession.startSession(sessionOptions);
		}
	}

	/**
	 * Explicitly stops the game session.
	 */
	public void stopSession() {
		// This only sends offScreen(false). The session reference and the flow state are kept.
		Pricing.offScreen(false);
	}

	/**
	 * Returns the current session
	 *
	 * @return current session
	 */
	public PricingSession getCurrentSession() {
		// Null until startSession obtains a session, and null again after a later startSession
		// fails to get one.
		return activePricingSession;
	}

	/**
	 * Returns all ads currently active for the app.
	 *
	 * @return payment wall ads for the session's UI locale, or null without an active session
	 */
	public Map<String, PaymentWallAd> getCurrentAds() {
		Map<String, PaymentWallAd> ads = null;
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in getCurrentAds");
		} else {
			// Ads are requested by the locale string, for example "en_US". The no-argument
			// overload is used only when no locale was set.
			if(sessionOptions.getUiLocale() != null) {
				ads = activePricingSession.getPaymentWallAdProvider().getCurrentAds(sessionOptions.getUiLocale().toString());
			} else {
				ads = activePricingSession.getPaymentWallAdProvider().getCurrentAds();
			}
		}
		return ads;
	}

	/**
	 * Return payment wall related to ad key requested.
	 *
	 * @param adKey key of the payment wall ad
	 * @return the payment wall ad, or null if it cannot be found
	 */
	public PaymentWallAd getPaymentWallAd(String adKey) {
		PaymentWallAd paymentWallAd = null;
		Map<String, PaymentWallAd> ads = getCurrentAds();
		if (ads != null) {
			// A key mapped to null is treated and logged the same as a missing key.
			if (ads.get(adKey) != null) {
				paymentWallAd = ads.get(adKey);
			} else {
				Log.e(ao.a, "PaymentWallAd with Key: " + adKey +" not found");
			}
		} else {
			Log.e(ao.a, "Empty current ads");
		}
		return paymentWallAd;
	}

	/**
	 * Registers for new payment wall ads informing a changes.
	 *
	 * @param paymentWallAdListener an ad listener.
	 */
	public void setAdListener(PaymentWallAdListener paymentWallAdListener) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in requestAdUpdates");
		} else {
			activePricingSession.getPaymentWallAdProvider().requestAdUpdates(paymentWallAdListener);
		}
	}

	/**
	 * Removes a registered listener.
	 *
	 * @param paymentWallAdListener the listener to remove
	 */
	public void removeAdListener(PaymentWallAdListener paymentWallAdListener) {
		if (activePricingSession== null) {
			Log.e(ao.a, "activePricingSession in removeAdUpdates");
		} else {
			activePricingSession.getPaymentWallAdProvider().removeAdUpdates(paymentWallAdListener);
		}
	}

	/**
	 * Get payment wall slots for the given payment wall ad.
	 *
	 * @param paymentWallAd payment wall ad.
	 * @return payment wall slots, or null without an active session
	 */
	public PaymentWallSlot[] getPaymentWallSlots(PaymentWallAd paymentWallAd) {
		PaymentWallSlot[] slots = null;
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in getPaymentWallSlots");
		} else {
			slots = activePricingSession.getPurchaseService().getPaymentWallSlots(paymentWallAd);
		}
		return slots;
	}

	/**
	 * returns the slot of a certain purchase
	 *
	 * @param purchaseId purchase id
	 * @return the slot of the given purchase, or null without an active session
	 */
	public PaymentWallSlot getPurchasedSlot(String purchaseId) {
		PaymentWallSlot slot = null;
		if (activePricingSession== null) {
			Log.e(ao.a, "activePricingSession in getPurchasedSlot");
		} else {
			slot =  activePricingSession.getPurchaseService().getPurchasedSlot(purchaseId);
		}
		return slot;
	}

	/**
	 * Notifies that a payment wall is being displayed for the given {@link PaymentWallAd} with {@code context}.
	 * This notification is sent automatically when a purchase starts without one.
	 *
	 * @param ad Payment wall ad
	 * @param context Context on which the payment wall is displayed.
	 */
	public void notifyPaymentWallDisplayed(PaymentWallAd ad, String context) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyPaymentWallDisplayed");
		} else {
			// Displaying a different ad while a flow is open closes that flow first. Re-displaying
			// the same key leaves the flow open.
			if(flowStarted && !ad.getPaymentWallAdKey().equals(lastDisplayedAdKey)) {
				notifyPaymentWallClosed();
			}
			activePricingSession.getPurchaseService().notifyPaymentWallDisplayed(ad, context);
			// The flow state is updated only after the purchase service has been notified.
			flowStarted = true;
			lastDisplayedAdKey = ad.getPaymentWallAdKey();
		}
	}

	/**
	 * Notifies that a purchase was initiated and starts a purchase flow
	 *
	 * @param sku sku of the in-app product being purchased
	 * @param ad the payment wall ad the purchase comes from
	 * @return a SignedPaymentWall object, or null without an active session
	 */
	public SignedPaymentWall notifyPurchaseStarted(String sku, PaymentWallAd ad) {
		SignedPaymentWall signedPaymentWall = null;
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyPurchaseStarted");
		} else {
			// A purchase with no display notification before it gets an automatic one with context
			// "SR_AUTO_CONTEXT". A purchase from a different ad closes the open flow and then
			// displays. Closing resets flowStarted, so the display call does not close a second
			// time.
			if(!flowStarted) {
				notifyPaymentWallDisplayed(ad, "SR_AUTO_CONTEXT");
			} else if(!ad.getPaymentWallAdKey().equals(lastDisplayedAdKey)){
				notifyPaymentWallClosed();
				notifyPaymentWallDisplayed(ad, "SR_AUTO_CONTEXT");
			}
			signedPaymentWall = activePricingSession.getPurchaseService().notifyPurchaseStart(sku, ad);
		}
		return signedPaymentWall;
	}

	/**
	 * Notifies that a purchase was confirmed
	 *
	 * @param sku            sku of the item being purchased
	 * @param purchaseToken  purchase token of the purchase
	 * @param localizedPrice price of the purchase
	 * @param currency       price currency
	 * @param orderId        order id of the purchase
	 */
	public void notifyPurchaseSucceded(String sku, String purchaseToken, long localizedPrice, String currency, String orderId) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyPurchaseSucceded");
		} else {
			activePricingSession.getPurchaseService().notifyPurchaseSuccess(sku, purchaseToken, localizedPrice, currency, orderId);
		}
	}

	/**
	 * Notifies that a purchase was aborted
	 *
	 * @param sku purchase being aborted
	 */
	public void notifyPurchaseAborted(String sku) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyPurchaseAborted");
		} else {
			activePricingSession.getPurchaseService().notifyPurchaseAborted(sku);
		}
	}

	/**
	 * Notifies that the payment wall closed
	 */
	public void notifyPaymentWallClosed() {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyPaymentWallClosed");
		} else {
			activePricingSession.getPurchaseService().notifyPaymentWallClosed();
			// Clearing the flow state makes the next display or purchase start a new flow.
			lastDisplayedAdKey = null;
			flowStarted = false;
		}

	}

	/**
	 * Sets the user balance to a specific number with a given reference code.
	 *
	 * @param referenceId a custom identifier to attach to the wallet receipt
	 * @param balance     the user balance to be set
	 */
	public void notifyBalance(String referenceId, long balance) {
		// Without an active session, this and the two wallet methods below log and skip. Each call
		// wraps referenceId in a new ReferenceCode.
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyBalance");
		} else {
			activePricingSession.getWallet().setBalance(new ReferenceCode(referenceId), balance);
		}
	}

	/**
	 * Notifies that the user's balance has become larger by an {@code amount}.
	 *
	 * @param referenceId  a custom identifier to attach to the wallet receipt
	 * @param amount       the amount to increase the wallet by
	 * @param reason       a reason for the balance increase
	 */
	public void notifyBalanceIncrease(String referenceId, long amount, WalletIncreaseReason reason) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyBalanceIncrease");
		} else {
			activePricingSession.getWallet().increase(new ReferenceCode(referenceId), amount, reason);
		}
	}

	/**
	 * Notifies that the user's balance has become smaller by an {@code amount}.
	 *
	 * @param referenceId  a custom identifier to attach to the wallet receipt
	 * @param amount       the amount to decrease the wallet by
	 * @param reason       a reason for the balance decrease
	 */
	public void notifyBalanceDecrease(String referenceId, long amount, WalletDecreaseReason reason) {
		if (activePricingSession == null) {
			Log.e(ao.a, "activePricingSession in notifyBalanceDecrease");
		} else {
			activePricingSession.getWallet().decrease(new ReferenceCode(referenceId), amount, reason);
		}
	}

	/**
	 * The character setters forward to the session's CharacterProfile, and each is dropped with a
	 * log when no session is active.
	 */
	public void setCharacterLevel(long level) {
		if (activePricingSession == null) {
			Log.e(ao.a, "no activePricingSession in setCharacterLevel");
		} else {
			activePricingSession.getCharacterProfile().setLevel(level);
		}
	}

	public void setCharacterHealth(long health) {
		if (activePricingSession == null) {
			Log.e(ao.a, "no activePricingSession in setCharacterHealth");
		} else {
			activePricingSession.getCharacterProfile().setHealth(health);
		}
	}

	public void setCharacterXP(long xp) {
		if (activePricingSession == null) {
			Log.e(ao.a, "no activePricingSession in setCharacterXP");
		} else {
			activePricingSession.getCharacterProfile().setXP(xp);
		}
	}

	/**
	 * Delegates to the purchase service unchanged, and returns null when no session is active.
	 */
	public PaymentWallSlot getMinimumSlot(PaymentWallAd paymentWallAd, String requiredCurrency, long minimum) {
		PaymentWallSlot slot = null;
		if (activePricingSession == null) {
			Log.e(ao.a, "no activePricingSession in getMinimumSlot");
		} else {
			slot = activePricingSession.getPurchaseService().getMinimumSlot(paymentWallAd, requiredCurrency, minimum);
		}
		return slot;
	}
}
