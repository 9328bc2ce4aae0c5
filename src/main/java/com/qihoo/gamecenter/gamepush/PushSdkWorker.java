/*
 * Builds a PushMessage from a JSON push payload and hands it, with the caller's callback, to
 * PushNotificationManager to be shown. A null context ends the call quietly, and any parse or
 * display error is only logged.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;

import com.qihoo.gamecenter.gamepush.notification.PushNotificationManager;
import com.qihoo.gamecenter.gamepush.notification.model.PushMessage;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.common.util.Logger2;

import org.json.JSONObject;

/**
 * Turns a push payload (JSON) into a notification; the callback receives its stats.
 */
public class PushSdkWorker {

    public void handleMessage(Context context, String eventId, String pushData, boolean fromHost,
                              HostPluginBizCallback.HostCallback callback) {
        Logger2.debug("PushSdkWorker", "handle push by ", fromHost ? "host" : "plugin", ": ", eventId);
        if (context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(pushData);
            // The opt getters never throw for a missing key: they give "" for text, 0 for numbers
            // and false for silent. The event id becomes the message's sdkPushId.
            PushMessage message = new PushMessage(eventId, json.optString("pushId"), json.optInt("pushType"),
                    json.optString("title"), json.optString("content"), json.optString("iconUrl"),
                    json.optString("soundUrl"), json.optBoolean("silent"), json.optInt("action"),
                    json.optString("packageName"), json.optString("activity"),
                    json.optString("webviewUrl"), json.optString("downloadUrl"));
            PushNotificationManager.getInstance(context).showNotification(message, callback);
        } catch (Exception e) {
            // Malformed JSON lands here, so no notification is shown and the callback is not told.
            Logger2.error("PushSdkWorker", e);
        }
    }
}
