/*
 * Registers one shared NotificationReceiver for the notification-click broadcast. The receiver is
 * created on the first register call and reused by later calls.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.common.util.Logger2;

public class NotificationReceiverManager {
    /**
     * Once created, the receiver stays set; nothing in this class clears or unregisters it.
     */
    private static NotificationReceiver receiver = null;

    public static void register(Context context) {
        if (context == null) {
            return;
        }
        if (null == receiver) {
            receiver = new NotificationReceiver();
        }
        // Only this app's own notification clicks: the sender must hold the app's signature permission.
        context.registerReceiver(receiver, new IntentFilter("com.qihoo.sdk.push.clicked"),
                context.getPackageName() + ".permission.PUSH_CLICKED", null);
        Logger2.debug("NotiReceiverMgr", "registed NotificationReceiver");
    }
}
