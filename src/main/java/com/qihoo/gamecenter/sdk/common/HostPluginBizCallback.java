package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.util.HashMap;

/**
 * Holds the host's business callback: the push click and show stats and the plugin's events reach
 * the host through it.
 */
public class HostPluginBizCallback {

    public interface HostCallback {
        void onStatEvent(Context context, String eventId, HashMap map);

        void onPushEvent(Context context, String eventId, long misTime, HashMap map);

        void onCallbackResult(Object callback, String retInfo);
    }

    private static HostCallback callback = null;

    public static void initBizCallback(Context context, HostCallback hostCallback) {
        callback = hostCallback;
    }

    public static HostCallback getCallback() {
        return callback;
    }
}
