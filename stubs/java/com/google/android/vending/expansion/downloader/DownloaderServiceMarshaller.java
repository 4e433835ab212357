/*
 * Requests travel as plain what, arg1 and obj messages to the in-process service messenger, not as
 * the library's Bundle-carried parameters.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Stand-in for the expansion downloader library (not rebuilt here): a client's proxy that sends its
 * requests to the download service's messenger.
 */
public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void requestPauseDownload() {
				Send(service, DownloaderService.MSG_REQUEST_PAUSE, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				Send(service, DownloaderService.MSG_REQUEST_CONTINUE, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				Send(service, DownloaderService.MSG_SET_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Send(service, DownloaderService.MSG_CLIENT_UPDATED, 0, clientMessenger);
			}
		};
	}

	static void Send(Messenger service, int what, int arg1, Object obj) {
		try {
			service.send(Message.obtain(null, what, arg1, 0, obj));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
