/*
 * Handles Google Cloud Messaging broadcasts: only intents whose message type is a regular message
 * are forwarded, as their extras, to LocalNotificationReceiver, and any other type is dropped.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

public class YorkAndroidCloudMessagingBroadcastReceiver 
	extends BroadcastReceiver
{

	//_____________________________________________________________________________
	// Public Methods
	
	public void onReceive( 
		Context context, 
		Intent intent 
		)
	{
        final GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance( context );
        final String sMessageType = googleCloudMessaging.getMessageType( intent );
        
        if( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( sMessageType ) )
        {
			LocalNotificationReceiver.BroadcastIntent(context, intent.getExtras());
        }
									
		// The result is set to OK for every intent, whether it was forwarded or not.
		setResultCode(Activity.RESULT_OK);
	}
	
}
