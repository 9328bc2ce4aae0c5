package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * Runs an SDK function by its code. The functions live in the plugin: a working plugin gets the
 * function as a command with {context, intent, callback}; without one the callback is answered
 * with PLUGIN_UNAVAILABLE.
 */
public class FunctionDispatcher {

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (ApkPluggingManager.getInstance().isPluginCanWork()) {
            ArrayList<Object> args = new ArrayList<Object>();
            args.add(context);
            args.add(intent);
            args.add(callback);
            ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(functionCode, args);
            return;
        }
        LogUtil.debug("FunctionDispatcher", "function ", functionCode, ": plugin not available");
        if (callback != null) {
            callback.onFinished(ResultCodes.PLUGIN_UNAVAILABLE);
        }
    }
}
