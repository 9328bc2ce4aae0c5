package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;

/**
 * Runs an SDK function by its code. The functions live in the plugin; without a working plugin
 * the callback is answered with PLUGIN_UNAVAILABLE.
 */
public class FunctionDispatcher {

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        LogUtil.debug("FunctionDispatcher", "function ", functionCode, ": plugin not available");
        if (callback != null) {
            callback.onFinished(ResultCodes.PLUGIN_UNAVAILABLE);
        }
    }
}
