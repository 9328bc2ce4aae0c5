package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;

import java.util.HashMap;

/**
 * The SDK's stat events: each is recorded in the log under this class's tag, with its params.
 */
public class StatAgent {

    private static final String TAG = "StatAgent";

    public static void onEventWithParams(Context context, String event, HashMap params) {
        LogUtil.debug(TAG, event, " ", params);
    }

    public static void init(Application app) {
        LogUtil.debug(TAG, "init ", app.getPackageName());
    }

    public static void onEvent(Context context, String event) {
        onEventWithParams(context, event, null);
    }
}
