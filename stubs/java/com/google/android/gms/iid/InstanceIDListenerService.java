package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google's instance ID service (not rebuilt here): told when this instance's tokens
 * must be requested again.
 */
public abstract class InstanceIDListenerService extends Service {
	public abstract void onTokenRefresh();

	/** Each start delivers one token refresh. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
