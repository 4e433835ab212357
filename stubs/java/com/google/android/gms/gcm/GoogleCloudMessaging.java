package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Cloud Messaging (a push service, not rebuilt here): the type of a delivered
 * message, as its intent says it.
 */
public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/** A message's intent names its type in "message_type"; a plain data message names none. */
	public String getMessageType(Intent intent) {
		String sType = intent.getStringExtra("message_type");
		return sType != null ? sType : MESSAGE_TYPE_MESSAGE;
	}
}
