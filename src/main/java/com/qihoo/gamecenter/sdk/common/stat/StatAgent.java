package com.qihoo.gamecenter.sdk.common.stat;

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
}
