package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

public class ChannelUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The device's uid, under which the push connection binds: the device's ANDROID_ID.
     */
    public static String getUid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Where the pay server notifies the game's server of a payment (placeholder address). */
    public static String getPayNotifyUrl() {
        return "http://pay.example/notify";
    }

    /** Where the pay pages return after a payment (placeholder address). */
    public static String getPayCallbackUrl() {
        return "http://pay.example/callback";
    }

    /**
     * Undoes the user's font scale, so text keeps its size in views of a fixed dp size.
     */
    public static float adjustTextSize(Context context, float sp) {
        return sp / context.getResources().getConfiguration().fontScale;
    }
}
