package com.d3p.mpq;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service supplying the licensing public key, the salt and the alarm receiver.
 */
public class YorkAndroidDownloaderService extends DownloaderService {
  
    @Override
    public String getPublicKey() {
        return "YOUR_BASE64_PUBLIC_KEY";
    }
  
    // used by the preference obfuscater
    @Override
    public byte[] getSALT() {
        // Returns a new array on each call, so callers cannot change a shared copy.
        return new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
    }
   
    @Override
    public String getAlarmReceiverClassName() {
        // The service needs this class name to schedule its alarm for this receiver.
        return YorkAndroidDownloaderAlarmReceiver.class.getName();
    }
}
