/*
 * Gets a cloud-messaging token and reports it to native code through
 * YorkAndroid.NativeOnRegisteredForRemoteNotifications. The four-argument constructor reuses a
 * token cached in the shared preferences only if it was saved under the current app version and
 * has not expired. Otherwise Register fetches a token on a background task and
 * UpdateRegistrationId caches it. The constructor also stores itself in s_Instance, so
 * onTokenRefresh on the platform-created instance reruns Register with that instance's fields.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

public class YorkAndroidCloudMessaging extends InstanceIDListenerService {
	
	public final static String 		ksSendId 			= "YOUR_GCM_SENDER_ID";
	public final static String		ksAFSender			= "YOUR_APPSFLYER_GCM_SENDER_ID";
	public static final String 		ksPropertyRegistrationId = "gcm_registration_id";
	private static final String 	ksPropertyAppVersion = "gcm_app_version";
	private static final String 	ksPropertyOnServerExpirationTime = "gcm_on_server_expiration_time_ms";
	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000, which still fits in an int before it becomes a long.
	 */
	public static final long 		kRegistrationExpiryTimeInMilliseconds = 1000 * 60 * 60 * 24 * 7;   //7 Days
    final SharedPreferences 		m_Preferences;
	Activity 						m_Activity;
	GoogleCloudMessaging 			m_GoogleCloudMessaging;
	/**
	 * Passed back unchanged in each native callback.
	 */
	long							m_pUserData;
	String 							m_sRegistrationId;
	// The activity's instance, through which a refresh delivered to the platform's instance registers.
	static YorkAndroidCloudMessaging	s_Instance;

	/**
	 * Returns 0 when the package lookup fails.
	 */
	private int GetAppVersion() {
		int _versionCode = 0;
		try {
			PackageInfo _packageInfo = m_Activity.getPackageManager().getPackageInfo(
					m_Activity.getPackageName(), 0);
			_versionCode = _packageInfo.versionCode;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			Log.e("Seoul", "Failed getting version info");
		}
		return _versionCode;
	}

	/**
	 * Returns "" to force a new registration when no token is stored, when the stored version
	 * differs from GetAppVersion (a missing version reads as Integer.MIN_VALUE), when the token
	 * has expired, or when a preference holds the wrong type.
	 */
	private String QueryRegistrationId() {

		String _registrationId = "";
		try {
			_registrationId = m_Preferences.getString(ksPropertyRegistrationId,
					"");
			if (_registrationId.length() == 0) {
				Log.v("Seoul", "Google Cloud Messaging, no existing registration id.");
				return "";
			}

			int _registeredVersion = m_Preferences.getInt(ksPropertyAppVersion,
					Integer.MIN_VALUE);
			int _currentVersion = GetAppVersion();
			if (_registeredVersion != _currentVersion) {
				Log.v("Seoul", "Google Cloud Messaging, new app version, requesting new registration id.");
				return "";
			}
			if (IsRegistrationExpired()) {
				Log.v("Seoul", "Google Cloud Messaging, registration has expired.");
				return "";
			}
		} catch (ClassCastException e) {
			Log.e("Seoul", "Google Cloud Messaging " + e.getMessage());
			return "";
		}
		return _registrationId;
	}

	private boolean IsRegistrationExpired() {
        try {
            // A missing expiry reads as -1, so it always counts as expired; a token saved at time
            // T expires once the clock passes T + 604,800,000.
            final long _expirationTime = m_Preferences.getLong(ksPropertyOnServerExpirationTime, -1);
            return System.currentTimeMillis() > _expirationTime;
        } catch(ClassCastException e) {
			Log.e("Seoul", "Error checking expiration time " + e.getMessage());
            return true;
        }
    }

	// Requests a new token in the background and reports it to native code.
	private void Register(Activity activity) {

		// The AsyncTask is created and executed from the UI thread, including when Register is
		// reached through onTokenRefresh.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {

						try {

							InstanceID instanceID = InstanceID.getInstance(m_Activity);
							// The comma-joined list requests one token for both sender ids.
							String senderId = ksSendId + "," + ksAFSender;
							m_sRegistrationId = instanceID.getToken(senderId,
									GoogleCloudMessaging.INSTANCE_ID_SCOPE);

					    	// Cached before the native callback, so the token is already saved
					    	// when native code receives it.
					    	UpdateRegistrationId(m_sRegistrationId);


						} catch (IOException e) {
							Log.e("Seoul", "Registration failed: " + e);
							// On failure native code still gets a callback, with an empty token.
							YorkAndroid.NativeOnRegisteredForRemoteNotifications(m_pUserData, "");
							return false;
						}
						Log.v("Seoul", "GCM registration ID: " + m_sRegistrationId);
						YorkAndroid.NativeOnRegisteredForRemoteNotifications(m_pUserData, m_sRegistrationId);

						return true;
					}

				}.execute(null, null, null);
			}

		});
	}

    /**
     * The token, app version and an expiry of now plus seven days are written in one commit; on an
     * exception the new token is not cached.
     */
    private void UpdateRegistrationId(String registrationId) {
        try {
            final int _appVersion = GetAppVersion();
            Log.v("Seoul", "Saving regId on app version " + _appVersion);
            SharedPreferences.Editor editor = m_Preferences.edit();
			editor.putString(ksPropertyRegistrationId, registrationId);
			editor.putInt(ksPropertyAppVersion, _appVersion);
            long _expirationTime =
                    System.currentTimeMillis() + kRegistrationExpiryTimeInMilliseconds;
			editor.putLong(ksPropertyOnServerExpirationTime, _expirationTime);
            editor.commit();
        } catch(Exception e) {
        	Log.e("Seoul", "Error updating registration id: " + e.getMessage());
        }
    }
	
	// The platform creates the listener service through this constructor.
	public YorkAndroidCloudMessaging() {
		// Preferences stay null here; onTokenRefresh works through s_Instance instead.
		m_Preferences = null;
	}

	public YorkAndroidCloudMessaging(Activity activity, SharedPreferences appPreferences, long pUserData) {

		m_Activity 				= activity;
		m_Preferences 			= appPreferences;
		m_sRegistrationId 		= QueryRegistrationId();
		m_GoogleCloudMessaging 	= GoogleCloudMessaging.getInstance(m_Activity);
		m_pUserData 			= pUserData;
		// A valid cached token is reported at once, with no network request.
		if (m_sRegistrationId.length() == 0) {
			Register(activity);
		} else {
			Log.v("Seoul", "GCM registration ID: " + m_sRegistrationId);
			YorkAndroid.NativeOnRegisteredForRemoteNotifications(m_pUserData, m_sRegistrationId);
		}
		AppsFlyerLib.getInstance().setGCMProjectNumber(ksAFSender);
		// Assigned last, so onTokenRefresh only reaches an instance whose fields are all set.
		s_Instance = this;
	}

	@Override
	public void onTokenRefresh() {
		if (s_Instance != null)
			s_Instance.Register(s_Instance.m_Activity);
	}


}
