/*
 * On each connectivity broadcast, asks the ConnectionManager to connect the push stack when the
 * device reports a connected network. The connect is skipped if the previous connected
 * notification came less than 10 seconds earlier.
 */
package com.qihoo.pushsdk.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.qihoo.pushsdk.core.ConnectionManager;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.util.NetworkUtil;
import com.qihoo.pushsdk.util.PushLog;

/**
 * 网络变化通知器：接收到网络连接变化的广播且网络已连接时，尝试开始网络连接；
 * 为避免频繁连接，10 秒内的重复通知会被忽略。
 */
public class RemoteNetReceiver extends BroadcastReceiver {

	private ConnectionManager connectionManager;
	private PushStack pushStack;
	
	/**
	 * Static, so every receiver instance in the process shares one throttle window.
	 */
	private static long lastConnectTime = 0;
	
	public RemoteNetReceiver(PushStack pushStack,
			ConnectionManager connectionManager) {
		super();
		this.connectionManager = connectionManager;
		this.pushStack = pushStack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtil.isConnected(context)) {
			PushLog.debug("RemoteNetReceiver", "onReceive network is connected");
			
			// elapsedRealtime counts from boot, so changes to the wall clock do not affect the
			// throttle.
			long nowTime = SystemClock.elapsedRealtime();
			if (nowTime - lastConnectTime > 10 * 1000) {
				connectionManager.connect(pushStack, true);
			} else {
				PushLog.debug("RemoteNetReceiver",
						"onReceive network is connected so frequency,ignore this action");
			}
			
			// Updated even when the connect is skipped, so steady notifications keep putting it
			// off. Example: a connect runs at 100 s, 106 s and 112 s are skipped, and 125 s
			// connects again.
			lastConnectTime = nowTime;
		}
	}

}
