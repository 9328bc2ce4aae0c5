/*
 * Stand-in for the live-video SDK's device id tool (the SDK is on no registry): the IMEI where the
 * system gives it to the app, otherwise the Android id.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIDUtils {

    public static String getIMEI2(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            // no READ_PHONE_STATE, or a system that gives apps no IMEI (API 29 on)
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
