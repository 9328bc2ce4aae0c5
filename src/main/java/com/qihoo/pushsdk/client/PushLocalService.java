/*
 * Runs on the app side and turns intents sent by PushService into calls on the callback installed
 * in PushClientManager. An extra key chosen by the sender selects the event: a message with its
 * id, a restart request, a bind success or a cancelled connect. The service is started rather than
 * bound, and it asks to be recreated after being killed.
 */
package com.qihoo.pushsdk.client;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.qihoo.pushsdk.util.Logger2;

/**
 * Push Service相关的本地Service
 * 
 */
public class PushLocalService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system recreates this sticky service, and then nothing is
		// delivered.
		if(intent == null)
		    return START_STICKY;
		String action = intent.getAction();
        Logger2.info("PushLocalService", "action: " + action);
        if (intent != null) {
        	Bundle extras = intent.getExtras();
        	if (extras != null) {
        
        		// The keys are tested in this order, so an intent carrying several of them
        		// triggers only the first match.
        		if (extras.containsKey("message")) {
        			String message = extras.getString("message");
        			// A missing id becomes 0, and the callback then receives it as the string "0".
        			long messageId = extras.getLong("message_id", 0);
        			Logger2.info("PushLocalService", "收到push消息: " + message);
        			if(PushClientManager.getCallback() != null) {
        			    PushClientManager.getCallback().onEvent(String.valueOf(messageId), message);
        			}
        		} else if (extras.containsKey("restart")) {
        			Logger2.info("PushLocalService", "The PushService is restarted ,the PushClient need to restart...");
        			// Here the callback is only a gate. checkConnection itself is given the
        			// application context.
        			if(PushClientManager.getCallback() != null) {
        			    PushClientManager.checkConnection(getApplicationContext());
        			}
        		} else if (extras.containsKey("bindSucessed")) {
        			Logger2.info("PushLocalService", "bindSuccessed");
        			if (PushClientManager.getCallback() != null)
                        PushClientManager.getCallback().onConnected();
        		} else if(extras.containsKey("connectCanceled")) {
        			Logger2.info("PushLocalService", "Connect canceled!");
        			if (PushClientManager.getCallback() != null)
                        PushClientManager.getCallback().onDisconnected();
        		}
        	}
        }
		return START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
