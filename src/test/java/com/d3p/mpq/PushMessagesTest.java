/*
 * Robolectric tests of push messages. GCM registration is stored in shared preferences and renewed
 * when the stored app version or the server expiration time no longer fits, and a refresh goes to
 * the listener service the manifest names. GCM broadcasts and listener messages show as
 * notifications, except messages of other types or from the AppsFlyer sender, and Amazon Device
 * Messaging passes its registration id to the engine with the user data. Engine.Calls() lists
 * native calls as text; Host runs the main looper and started services.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;

import engine.Engine;
import engine.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
	private final Context m_Application = RuntimeEnvironment.getApplication();

	@Before
	public void SetUp() {
		// Clearing before each test makes Engine.Calls() indices start at 0 for that test.
		Engine.Clear();
	}

	private List<Notification> Notifications() {
		// Running the looper and started services first lets pending broadcasts and services post
		// their notifications before the list is read.
		Host.Idle();
		Host.RunStartedServices();
		return shadowOf((NotificationManager) m_Application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String Text(Notification notification) {
		// setContentText stores the text under EXTRA_TEXT.
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private String Registered(SharedPreferences preferences, long pUserData) {
		// Builds the expected call from the stored id; for pUserData 42 and a stored id "t" it
		// gives "NativeOnRegisteredForRemoteNotifications(42, t)".
		return "NativeOnRegisteredForRemoteNotifications(" + pUserData + ", " + preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null) + ")";
	}

	@Test
	public void GcmRegistrationIsStoredAndRenewed() {
		Activity activity = Host.Launch().get();
		SharedPreferences preferences = activity.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		// Cleared again after launching, so index 0 is this registration's call.
		Engine.Clear();
		new YorkAndroidCloudMessaging(activity, preferences, 42);
		String sToken = preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null);
		assertTrue(sToken.length() > 0);
		assertEquals(1, preferences.getInt("gcm_app_version", 0));
		assertTrue(preferences.contains("gcm_on_server_expiration_time_ms"));
		assertEquals(Registered(preferences, 42), Engine.Calls().get(0));
		assertEquals("setGCMProjectNumber " + YorkAndroidCloudMessaging.ksAFSender, ShadowLog.getLogsForTag("AppsFlyer").get(0).msg);

		// Same app version and unexpired: the token is kept, but the engine is still told, now
		// with user data 43.
		new YorkAndroidCloudMessaging(activity, preferences, 43);
		assertEquals(sToken, preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null));
		assertEquals(Registered(preferences, 43), Engine.Calls().get(1));

		// A stored version that differs forces a new token.
		preferences.edit().putInt("gcm_app_version", 0).commit();
		new YorkAndroidCloudMessaging(activity, preferences, 44);
		String sNewVersionToken = preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null);
		assertNotEquals(sToken, sNewVersionToken);

		// An expiration time of 0 counts as expired and forces another new token.
		preferences.edit().putLong("gcm_on_server_expiration_time_ms", 0).commit();
		new YorkAndroidCloudMessaging(activity, preferences, 45);
		String sExpiredToken = preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null);
		assertNotEquals(sNewVersionToken, sExpiredToken);

		// The platform delivers a refresh to the listener service that the manifest names.
		Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(m_Application.getPackageName());
		// startService needs an explicit component, so the service resolved from the manifest
		// supplies the package and class name.
		ServiceInfo listener = m_Application.getPackageManager().resolveService(refresh, 0).serviceInfo;
		m_Application.startService(refresh.setClassName(listener.packageName, listener.name));
		Host.RunStartedServices();
		assertNotEquals(sExpiredToken, preferences.getString(YorkAndroidCloudMessaging.ksPropertyRegistrationId, null));
		// Index 4 because four constructions made calls 0 to 3; the refresh reports with the last
		// user data, 45.
		assertEquals(Registered(preferences, 45), Engine.Calls().get(4));
	}

	/** Delivers a GCM message as an ordered broadcast; the slot gets its result code. */
	private void DeliverGcm(Intent message, final int[] aResultCodes, final int iSlot) {
		// The final receiver runs after the app's receivers and reads the result code they left;
		// the initial code passed is 0.
		m_Application.sendOrderedBroadcast(message.setPackage(m_Application.getPackageName()), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				aResultCodes[iSlot] = getResultCode();
			}
		}, null, 0, null, null);
		Host.Idle();
	}

	@Test
	public void GcmDataMessageShowsANotificationOtherTypesNone() {
		int[] aResultCodes = new int[2];
		DeliverGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hello"), aResultCodes, 0);
		// A "deleted_messages" type shows nothing, even though it carries a message.
		DeliverGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("message", "Lost"), aResultCodes, 1);
		List<Notification> notifications = Notifications();
		assertEquals(1, notifications.size());
		assertEquals("Hello", Text(notifications.get(0)));
		assertEquals(com.ip2.NotificationIcons.R.drawable.small_push_notification, notifications.get(0).getSmallIcon().getResId());
		// Both codes are RESULT_OK while the initial code was 0, so the app's receiver set the
		// result for each message.
		assertEquals(Activity.RESULT_OK, aResultCodes[0]);
		assertEquals(Activity.RESULT_OK, aResultCodes[1]);
	}

	@Test
	public void GcmListenerShowsMessagesExceptAppsFlyers() {
		Intent listener = new Intent(m_Application, YorkAndroidCloudMessagingGcmListenerService.class);
		// A message from the AppsFlyer sender shows nothing.
		m_Application.startService(new Intent(listener).putExtra("from", YorkAndroidCloudMessaging.ksAFSender).putExtra("message", "Attribution"));
		assertEquals(0, Notifications().size());
		m_Application.startService(new Intent(listener).putExtra("message", "No sender"));
		// With one shared notification id each new message replaces the last, so get(0) is the
		// latest.
		assertEquals("No sender", Text(Notifications().get(0)));
		m_Application.startService(new Intent(listener).putExtra("from", "12345").putExtra("message", "Any sender"));
		assertEquals("Any sender", Text(Notifications().get(0)));
	}

	@Test
	public void AdmRegistrationReachesTheEngineAndMessagesShow() {
		// The constructor stores user data 7 for the registration handler to pass on.
		new YorkAndroidDeviceMessaging(7);
		Intent adm = new Intent().setPackage(m_Application.getPackageName());
		// The package restricts delivery to this app's receivers.
		m_Application.sendBroadcast(new Intent(adm).setAction("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "amzn1.id"));
		m_Application.sendBroadcast(new Intent(adm).setAction("com.amazon.device.messaging.intent.RECEIVE").putExtra("message", "From ADM"));
		assertEquals("From ADM", Text(Notifications().get(0)));
		assertEquals("NativeOnRegisteredForRemoteNotifications(7, amzn1.id)", Engine.Calls().get(0));
	}
}
