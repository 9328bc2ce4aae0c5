/*
 * Stores and reads strings in a private SharedPreferences file named by the caller.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * Values kept in the app's named SharedPreferences files.
 */
public class PrefUtil {

    public static void putString(Context context, String key, String value, String fileName) {
        // apply writes to disk in the background, but the in-memory value is updated at once, so a
        // getString that follows sees it.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
