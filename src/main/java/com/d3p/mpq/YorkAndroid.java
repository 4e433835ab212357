/*
 * Main activity that creates a downloader, a commerce manager, a Chartboost latch and a Scientist,
 * and hands each lifecycle step to them. On the way up, the base class call comes first; on the
 * way down (pause, stop, destroy) the parts are told first and the base class last. Activity
 * results go first to the Scientist, then to the commerce manager, and reach the base class only
 * if neither claims them. The static native methods are bound by the native engine, which
 * YorkAndroidDeviceMessaging calls through.
 */
package com.d3p.mpq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: the start. It owns the parts that run beside the native engine and
 * forwards its lifecycle to them.
 */
public class YorkAndroid extends Activity
{
	//_____________________________________________________________________________
	// Engine calls (implemented by the native engine)

	public static native void NativeOnRegisteredForRemoteNotifications( long pUserData, String sRegistrationId );
	public static native boolean NativeRunCrc32CheckOnSarFile( String sSarFilePath );
	public static native void NativeDoAnalyticsForStartDownload();
	public static native void NativeDoAnalyticsForFinishDownload();
	public static native void NativeStartupDownloadChecksComplete();

	//_____________________________________________________________________________
	// Public methods

	/**
	 * An announcement of a string: ".0.string" names the extra that holds the value.
	 */
	public static Intent GenerateStringAnnouncement( String sAction, String sKey, String sValue )
	{
		// The ".0.string" extra names the extra that holds the value and marks it as a string; for
		// example action "a", key "sku" and value "x" give the extras .0.string=sku and sku=x.
		Intent announcement = new Intent( sAction );
		announcement.putExtra( ".0.string", sKey );
		announcement.putExtra( sKey, sValue );
		return announcement;
	}

	//_____________________________________________________________________________
	// Activity lifecycle

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The downloader and the Scientist are only created here, so every later callback depends
		// on onCreate having run first.
		m_Downloader = new YorkAndroidDownloader();
		m_Downloader.onCreate( this, savedInstanceState );

		m_CommerceManager.onCreate( this, savedInstanceState );

		m_Scientist = new Scientist( this );
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_Downloader.onStart( this );
		m_ChartboostLatch.ChartboostStart( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_CommerceManager.onResume();
		m_ChartboostLatch.ChartboostResume();
		m_Scientist.Resume();
	}

	@Override
	protected void onPause()
	{
		m_CommerceManager.onPause();
		m_ChartboostLatch.ChartboostPause();
		m_Scientist.Pause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		m_Downloader.onStop( this );
		m_ChartboostLatch.ChartboostStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		m_Downloader.onDestroy();
		m_CommerceManager.onDestroy();
		m_ChartboostLatch.ChartboostDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		m_ChartboostLatch.ChartboostBackPressed();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult( int iRequestCode, int iResultCode, Intent data )
	{
		// Short-circuit order: the commerce manager is asked only when the Scientist returns
		// false, and the base class runs only when both decline.
		if( !m_Scientist.Resolve( iRequestCode, iResultCode, data ) && !m_CommerceManager.onActivityResult( iRequestCode, iResultCode, data ) )
		{
			super.onActivityResult( iRequestCode, iResultCode, data );
		}
	}

	//_____________________________________________________________________________
	// Private data

	YorkAndroidDownloader m_Downloader;
	/**
	 * These two are built with the activity object, before onCreate runs; the latch is given
	 * "this" while the activity is not yet set up.
	 */
	final YorkAndroidCommerceManager m_CommerceManager = new YorkAndroidGooglePlayCommerceManager();
	final ChartboostLatch m_ChartboostLatch = new ChartboostLatch( this );
	Scientist m_Scientist;
}
