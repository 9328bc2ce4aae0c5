package com.qihoo.gamecenter.gamepush;

import android.content.Context;

import com.qihoo.gamecenter.gamepush.notification.NotificationReceiverManager;

/**
 * The push service's side of game push: notification clicks reach NotificationReceiver.
 */
public class GamePushManager {

    public void init(Context context) {
        NotificationReceiverManager.register(context);
    }
}
