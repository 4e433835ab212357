package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

/**
 * Stand-in for Amazon Device Messaging (a push service, not rebuilt here): the handler service
 * dispatches a registration intent (its id, or an error, or an unregistration) or a message.
 */
public abstract class ADMMessageHandlerBase extends IntentService {
	public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";

	protected ADMMessageHandlerBase(String sName) {
		super(sName);
	}

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onMessage(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (!ACTION_REGISTRATION.equals(intent.getAction())) {
			onMessage(intent);
		} else if (intent.hasExtra("error")) {
			onRegistrationError(intent.getStringExtra("error"));
		} else if (intent.hasExtra("unregistered")) {
			onUnregistered(intent.getStringExtra("unregistered"));
		} else {
			onRegistered(intent.getStringExtra("registration_id"));
		}
	}
}
