/*
 * Routes a notification-click broadcast either to the plugin or to handling in this process. If
 * the plugin manager reports that the plugin can work, the context and intent are packed into a
 * list and forwarded as a host-handler command. Otherwise a new PushClickHandler processes the
 * click here.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.Logger2;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent drops the broadcast silently.
        if (context == null || intent == null) {
            return;
        }
        Logger2.debug("NotificationReceiver", "received mesg.");
        if (ApkPluggingManager.getInstance().isPluginCanWork()) { // 插件可用
            Logger2.debug("NotificationReceiver", "点击了通知栏，发送给插件进行处理");
            ArrayList<Object> innerArgs = new ArrayList<Object>();
            innerArgs.add(context);
            innerArgs.add(intent);
            // The argument list holds the context first and the intent second.
            ApkPluggingManager.getInstance().sendCommandToHostHandler(1, 31, 50008, innerArgs);
        } else {
            Logger2.debug("NotificationReceiver", "点击了通知栏，发送给母体进行处理");
            new PushClickHandler().handleClick(context, intent, true);
        }
    }
}
