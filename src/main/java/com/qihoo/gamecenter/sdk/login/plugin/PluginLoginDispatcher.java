/*
 * Handles only the logout code, 265. It clears LoginInfo and reports error_code 0 to the callback.
 * Any other code does nothing and never calls the callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

/**
 * Runs the login functions the host does itself: 265 logs the user out.
 */
public class PluginLoginDispatcher {

    public static final int FUNCTION_LOGOUT = 265;

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        if (functionCode == FUNCTION_LOGOUT) {
            LoginInfo.clear();
            LogUtil.debug("PluginLoginDispatcher", "logged out");
            // A null callback still lets the logout take effect.
            if (callback != null) {
                callback.onFinished("{\"error_code\":0}");
            }
        }
    }
}
