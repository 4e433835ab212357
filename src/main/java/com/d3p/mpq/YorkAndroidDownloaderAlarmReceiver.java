/*
 * Restarts the expansion-file download service when the downloader's alarm broadcast arrives,
 * handing the received intent to the marshaller.
 */
package com.d3p.mpq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the download service, if required, when its alarm fires.
 */
public class YorkAndroidDownloaderAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context inContext, Intent inIntent )
    {
        try {
            // The marshaller starts the service only if a download is still needed; its result
            // code is ignored here.
            DownloaderClientMarshaller.startDownloadServiceIfRequired( inContext, inIntent, YorkAndroidDownloaderService.class );
        } catch ( PackageManager.NameNotFoundException e ) {
            // The failure is only printed, so this alarm restarts nothing.
            e.printStackTrace();
        }
    }
}
