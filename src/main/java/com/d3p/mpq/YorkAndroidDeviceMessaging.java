package com.d3p.mpq;

//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________
//_____________________________________________________________________________

/**
 * Amazon Device Messaging for the engine: the engine creates it with its user data, and the
 * registration id that the handler receives goes to the engine with that user data.
 */
public class YorkAndroidDeviceMessaging
{
	//_____________________________________________________________________________
	// Construction

	public YorkAndroidDeviceMessaging( long pUserData )
	{
		s_pUserData = pUserData;
	}

	//_____________________________________________________________________________
	// Public Methods

	public static void OnRegisteredForRemoteNotifications( String sRegistrationId )
	{
		YorkAndroid.NativeOnRegisteredForRemoteNotifications( s_pUserData, sRegistrationId );
	}

	//_____________________________________________________________________________
	// Private data

	private static long s_pUserData = 0;
}
