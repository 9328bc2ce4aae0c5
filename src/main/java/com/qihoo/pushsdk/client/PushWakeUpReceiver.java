/*
 * Answers any broadcast it receives by asking PushService to check its connection, which sends a
 * restart request when the client is not working. Any exception is printed.
 */
package com.qihoo.pushsdk.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.util.Logger2;

public class PushWakeUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger2.info("PushWakeUpReceiver", "PushWakeUpReceiver ");
			PushService.checkConnection(context);
			if(intent != null) {
				Logger2.info("PushWakeUpReceiver", "PushWakeUpReceiver action:" + intent.getAction());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
