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

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
