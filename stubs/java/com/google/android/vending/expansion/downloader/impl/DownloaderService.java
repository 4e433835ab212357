package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the expansion downloader library's download service (not rebuilt here). A download
 * starts with the licence check, and the licence server behind it always refuses: every started
 * download ends in STATE_FAILED_UNLICENSED, reported to the connected clients. The service side
 * lives in this process: clients reach it through GetMessenger, as a bound service would hand it.
 */
public abstract class DownloaderService extends Service {
	public static final int MSG_REQUEST_PAUSE = 1;
	public static final int MSG_REQUEST_CONTINUE = 2;
	public static final int MSG_SET_FLAGS = 3;
	public static final int MSG_CLIENT_UPDATED = 4;
	public static final int MSG_DISCONNECT = 5;

	private static Context s_Application;
	private static Messenger s_Messenger;
	private static final List<Messenger> s_Clients = new ArrayList<Messenger>();
	private static int s_iState;
	private static int s_iFlags;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GetMessenger(this);
		CheckLicence();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return GetMessenger(this).getBinder();
	}

	/** The stand-in never completes a download, so one is always required: the service is started. */
	public static int startDownloadServiceIfRequired(Context c, PendingIntent notificationClient, Class<?> serviceClass) {
		c.startService(new Intent(c, serviceClass).putExtra("EPI", notificationClient));
		return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
	}

	/** The flags a client set, such as FLAGS_DOWNLOAD_OVER_CELLULAR. */
	public static int GetDownloadFlags() {
		return s_iFlags;
	}

	/** The service's end of the connection, for this app's process. */
	public static synchronized Messenger GetMessenger(Context c) {
		Context application = c.getApplicationContext();
		if (application != s_Application) {
			s_Application = application;
			s_Clients.clear();
			s_iState = 0;
			s_iFlags = 0;
			s_Messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_REQUEST_PAUSE:
						SetState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
						break;
					case MSG_REQUEST_CONTINUE:
						CheckLicence();
						break;
					case MSG_SET_FLAGS:
						s_iFlags = msg.arg1;
						break;
					case MSG_CLIENT_UPDATED:
						s_Clients.add((Messenger) msg.obj);
						if (s_iState != 0) {
							Send((Messenger) msg.obj, s_iState);
						}
						break;
					case MSG_DISCONNECT:
						s_Clients.remove(msg.obj);
						break;
					}
				}
			});
		}
		return s_Messenger;
	}

	/** The licence server always refuses. */
	private static void CheckLicence() {
		SetState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private static void SetState(int state) {
		s_iState = state;
		for (Messenger client : s_Clients) {
			Send(client, state);
		}
	}

	private static void Send(Messenger client, int state) {
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			s_Clients.remove(client);
		}
	}
}
