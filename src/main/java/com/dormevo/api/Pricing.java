package com.dormevo.api;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import unnamed.ao;

/**
 * <code>Pricing</code> is a utility class for the Science Revenue Pricing service.
 *
 * <p>It initializes the service and hands out <code>PricingSession</code>s via <code>getSession()</code>
 * or <code>getSession(String)</code>.</p>
 *
 * <p>Call <code>offScreen(boolean)</code> when the application's screen is not interactive and
 * <code>onScreen()</code> when it is interactive again.</p>
 *
 * @see PricingSession
 */
public class Pricing {

	/**
	 * Initialize using the Locale from the specified Context.
	 *
	 * @param ctx context used for initialization. The locale is taken from the configuration of the context.
	 * @see #init(Context, java.util.Locale)
	 */
	public static void init(Context ctx) {
		// The locale comes from the primary locale of the context's resource configuration.
		init(ctx, ctx.getResources().getConfiguration().locale);
	}

	/**
	 * Initialize with the supplied context and locale.
	 *
	 * @param ctx context used for initialization.
	 * @param locale locale supplied by the game.
	 */
	public static void init(Context ctx, Locale locale) {
		// getSession does not check for a missing instance. offScreen and onScreen check for one
		// and only log when it is absent.
		ao.a(ctx, locale);
	}

	/**
	 * Gets an object representing a Science Revenue IAP session.
	 */
	public static PricingSession getSession() {
		// The no-argument form gets the default session, and getSession(String) gets the session
		// for a developer-supplied id.
		return ao.a().f.a();
	}

	/**
	 * Gets an object representing a Science Revenue IAP session for the given session id.
	 *
	 * @param sessionId the session id provided by the developer.
	 **/
	public static PricingSession getSession(String sessionId) {
		return ao.a().f.a(sessionId);
	}


	/**
	 * Requests that Science Revenue not show payment walls. Should be called when the application's screen is not interactive.
	 * Whenever the interface is in the foreground again, call {@link #onScreen()}.
	 *
	 * @param ignorableScreen true if the screen is a loading or otherwise non-interactive screen.
	 */
	public static void offScreen(boolean ignorableScreen) {
		// Without an instance the request is dropped after logging, and no exception reaches the
		// caller.
		if (ao.a() == null) {
			Log.e(ao.a, "PricingSingleton instance is null");
		} else {
			ao.a().e.a(ignorableScreen);
		}
	}

	/**
	 * Requests that Science Revenue show payment walls when appropriate. Should be called when the application's screen is interactive.
	 *
	 * @see #offScreen(boolean)
	 */
	public static void onScreen() {
		// As in offScreen, a missing instance only logs.
		if (ao.a() == null) {
			Log.e(ao.a, "PricingSingleton instance is null");
		} else {
			ao.a().e.a();
		}
	}

}
