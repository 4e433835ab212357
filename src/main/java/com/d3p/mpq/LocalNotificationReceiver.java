/*
 * Turns push message data into a system notification. BroadcastIntent packs the data into an
 * explicit broadcast aimed at this receiver, and onReceive builds an auto-cancelling notification
 * whose text is the "message" extra and posts it. Every notification uses the same id, so a newer
 * message replaces the one still shown rather than stacking beside it.
 */
package com.d3p.mpq;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

/**
 * Shows a push message's text ("message" in its data) as a notification.
 */
public class LocalNotificationReceiver
	extends BroadcastReceiver
{
	//_____________________________________________________________________________
	// Public Methods

	/**
	 * Sends the push data to this receiver.
	 */
	public static void BroadcastIntent(
		Context context,
		Bundle data
		)
	{
		// Naming the receiver's class makes the broadcast explicit, so it reaches only this
		// receiver and needs no action string.
		Intent intent = new Intent( context, LocalNotificationReceiver.class );
		// With null data the broadcast is still sent; onReceive then reads a null "message" and
		// shows a notification without text.
		if( data != null )
		{
			intent.putExtras( data );
		}
		context.sendBroadcast( intent );
	}

	@Override
	public void onReceive(
		Context context,
		Intent intent
		)
	{
		// setAutoCancel makes the notification go away when the user taps it.
		Notification notification = new Notification.Builder( context )
			.setSmallIcon( com.ip2.NotificationIcons.R.drawable.small_push_notification )
			.setContentText( intent.getStringExtra( "message" ) )
			.setAutoCancel( true )
			.build();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		// The id is always 1, so posting again updates the notification already shown.
		notificationManager.notify( kNotificationId, notification );
	}

	//_____________________________________________________________________________
	// Private data

	private static final int kNotificationId = 1;
}
