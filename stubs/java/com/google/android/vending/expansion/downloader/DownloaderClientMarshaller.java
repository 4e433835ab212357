/*
 * Unlike the library, connect binds no service: it hands the client the in-process service
 * messenger directly, and the client's handler passes on only state changes, so onDownloadProgress
 * and connection messages never arrive here.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader library (not rebuilt here): starts the download service
 * and connects a client to it, in this process.
 */
public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return DownloaderService.startDownloadServiceIfRequired(context, notificationClient, serviceClass);
	}

	/** From an alarm: the intent that the download's notification carried. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return DownloaderService.startDownloadServiceIfRequired(context, (PendingIntent) notificationClient.getParcelableExtra("EPI"), serviceClass);
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		return new IStub() {
			private final Messenger m_Messenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});

			@Override
			public Messenger getMessenger() {
				return m_Messenger;
			}

			@Override
			public void connect(Context c) {
				client.onServiceConnected(DownloaderService.GetMessenger(c));
			}

			@Override
			public void disconnect(Context c) {
				DownloaderServiceMarshaller.Send(DownloaderService.GetMessenger(c), DownloaderService.MSG_DISCONNECT, 0, m_Messenger);
			}
		};
	}
}
