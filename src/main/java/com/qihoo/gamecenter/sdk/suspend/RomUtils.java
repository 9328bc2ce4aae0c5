/*
 * Reads Android system property values by reflecting into android.os.SystemProperties. The class
 * and its get and getInt methods are resolved lazily and cached in static fields. getProperty runs
 * init before every lookup, turns any reflection failure into a null result, and logs both the
 * failure and the value it read.
 */
package com.qihoo.gamecenter.sdk.suspend;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads system properties through reflection on the hidden android.os.SystemProperties class.
 */
public class RomUtils {

    /**
     * Null until the class loads; init treats a non-null value as meaning setup is already done.
     */
    private static Class<?> propertiesClass = null;
    private static Method getMethod = null;
    private static Method getIntMethod = null;

    public static String getProperty(String key) {
        init();
        String value = null;
        try {
            // get is static, so the receiver argument is ignored; if init left getMethod null, the
            // resulting exception is caught below and null is returned.
            value = (String) getMethod.invoke(propertiesClass, key);
        } catch (Throwable e) {
            Log.d("RomUtils", "get error!", e);
            value = null;
        }
        Log.d("RomUtils", "get [" + key + "[ = " + value);
        return value;
    }

    private static void init() {
        try {
            // propertiesClass is assigned before the method lookups, so if a lookup throws, later
            // calls skip this block and getProperty keeps returning null.
            if (propertiesClass == null) {
                propertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = propertiesClass.getDeclaredMethod("get", String.class);
                getMethod.setAccessible(true);

                getIntMethod = propertiesClass.getDeclaredMethod("getInt", String.class, int.class);
                getIntMethod.setAccessible(true);
            }
        } catch (Throwable e) {
            Log.d("RomUtils", "init error!", e);
        }
    }
}
