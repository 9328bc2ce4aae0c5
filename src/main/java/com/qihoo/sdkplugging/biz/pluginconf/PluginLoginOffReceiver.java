package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.common.ReceiverManager;
import com.qihoo.gamecenter.sdk.login.plugin.PluginLoginDispatcher;

/**
 * Logs the user out when the plugin broadcasts that the login went off.
 */
public class PluginLoginOffReceiver extends BroadcastReceiver {

    public static final String ACTION = "360sdk_plugin_login_off";

    /** Registered through ReceiverManager, so destroy unregisters it. */
    public static void register(Context context, PluginLoginOffReceiver receiver) {
        ReceiverManager.getInstance().register(context, receiver, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new PluginLoginDispatcher().dispatch(context, PluginLoginDispatcher.FUNCTION_LOGOUT, intent, null);
    }
}
