package com.qihoo.gamecenter.sdk.core.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * Checks that the game's manifest declares the services the SDK starts, and logs each one that is
 * missing.
 */
public class ServiceChecker {

    private static final String[] SERVICES = {
            "com.qihoo.pushsdk.client.PushService",
            "com.qihoo.pushsdk.client.PushService$InnerService",
            "com.qihoo.pushsdk.client.PushLocalService"};

    public static void check(Context context) {
        for (String name : SERVICES) {
            try {
                context.getPackageManager().getServiceInfo(new ComponentName(context, name), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error("ServiceChecker", "service not declared in the manifest: ", name);
            }
        }
    }
}
