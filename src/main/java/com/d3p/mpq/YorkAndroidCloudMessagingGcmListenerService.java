/*
 * Receives cloud messages and passes each data bundle to
 * LocalNotificationReceiver.BroadcastIntent, except messages whose sender equals the AppsFlyer
 * sender id.
 */
package com.d3p.mpq;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class YorkAndroidCloudMessagingGcmListenerService extends GcmListenerService { 

	@Override
	public void onMessageReceived(String from, Bundle data)
	{
		Log.i("Seoul", "YorkAndroidCloudMessagingGcmListenerService.onMessageReceived from " + (from != null ? from : "NULL") );

		// A null sender is forwarded, not dropped.
		if( from == null || from.compareTo(YorkAndroidCloudMessaging.ksAFSender) != 0 )
		{
			Context context = getBaseContext();
			LocalNotificationReceiver.BroadcastIntent(context, data);
		}
	}
}
