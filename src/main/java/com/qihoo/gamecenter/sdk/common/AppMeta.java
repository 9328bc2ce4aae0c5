package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's identity as its manifest declares it: version code, package and the SDK's
 * meta-data entries.
 */
public class AppMeta {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "matrix_app_key");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPlatformId(Context context) {
        return getMetaData(context, "matrix_platform_id");
    }

    /** A meta-data value of the application element as text, or null when it is missing. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
