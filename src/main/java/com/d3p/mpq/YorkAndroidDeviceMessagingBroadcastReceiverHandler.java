/*
 * Handles Amazon Device Messaging callbacks: a new registration ID is passed to
 * YorkAndroidDeviceMessaging, and each incoming message's extras are broadcast through
 * LocalNotificationReceiver, the same path the Cloud Messaging receiver uses. The nested receiver
 * ties ADM broadcasts to this handler class, while the unregistration and registration-error
 * callbacks have empty bodies.
 */
package com.d3p.mpq;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

public class YorkAndroidDeviceMessagingBroadcastReceiverHandler extends ADMMessageHandlerBase 
{

    public static class YorkAndroidDeviceMessagingBroadcastReceiver
    	extends ADMMessageReceiver 
    {
        //_____________________________________________________________________________
        // Construction
    	
        public YorkAndroidDeviceMessagingBroadcastReceiver()
        {
            // Passing the handler class lets ADMMessageReceiver hand the intents it receives to
            // this handler.
            super( YorkAndroidDeviceMessagingBroadcastReceiverHandler.class );
        }
    }

	//_____________________________________________________________________________
	// Construction
	
    public YorkAndroidDeviceMessagingBroadcastReceiverHandler()
    {
        // The handler's class name is passed to the base class as its name.
        super( YorkAndroidDeviceMessagingBroadcastReceiverHandler.class.getName() );
    }    

	//_____________________________________________________________________________
	// Implementation
	
    @Override
    protected void onRegistered(final String sNewRegistrationId) 
    {
    	YorkAndroidDeviceMessaging.OnRegisteredForRemoteNotifications( sNewRegistrationId );
    }

    @Override
    protected void onUnregistered(final String sRegistrationId) 
    {
    }

    @Override
    protected void onRegistrationError(final String sErrorId) 
    {
    }
	
    @Override
    protected void onMessage(final Intent intent)
    {
        // The application context is used for the broadcast, since the handler runs without an
        // activity.
        Context context = this.getApplicationContext();
        
		LocalNotificationReceiver.BroadcastIntent( context, intent.getExtras() );
    }			    
}
