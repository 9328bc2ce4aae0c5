package com.qihoo.pushsdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo.pushsdk.util.ContextHolder;
import com.qihoo.pushsdk.util.ContextUtils;

/**
 * 对上层的接口
 */
public class PushClientManager {

	private static Callback callback;
	private static String uid;

	/**
	 * 设置回调
	 */
	public static void setCallback(Callback callback) {
		// The callback is stored only when the held context is valid, so init() must run first;
		// otherwise the call is ignored.
		if(ContextUtils.isValid(ContextHolder.getContext())) {
			PushClientManager.callback = callback;
		}
	}

	/**
	 * 获取回调
	 */
	public static Callback getCallback() {
		return callback;
	}

	/**
	 * 初始化
	 * @param context
	 *			context
	 */
	public static void init(Context context) {
		ContextHolder.setContext(context);
		// The sync provider authority is derived from the app package; for "com.example" it is
		// "com.example.cx.accounts.syncprovider".
		SyncProvider.authority = context.getPackageName() + ".cx.accounts.syncprovider";
	}

	/**
	 * 注册
	 * @param context 
	 * 			context
	 * @param productName
	 * 			产品名
	 * @param uid
	 * 			用户ID
	 */
	public static void register(Context context, String productName, String uid) {
		// An empty or null uid is ignored and push is not started. productName is passed on
		// unchecked.
		if (!TextUtils.isEmpty(uid)) {
			PushClientManager.uid = uid;
			PushService.startPush(context, productName, uid);
		}
	}

	/**
	 * 主动探测连接
	 * @param context
	 * 			context
	 */
	public static void checkConnection(Context context) {
		// This only forwards to the callback; nothing happens when none is set.
		if (callback != null) {
			callback.onReconnect();
		} 
	}

	/**
	 * 回调接口
	 */
	public interface Callback {

		/**
		 * 连接到服务器
		 */
		public void onConnected();

		/**
		 * 需要尝试主动重连
		 */
		public void onReconnect();

		/**
		 * 跟服务器断开连接
		 */
		public void onDisconnected();

		/**
		 * 事件推送
		 * @param key
		 * 			事件名
		 * @param group
		 * 			分组
		 */
		public void onEvent(String key, String group);
	}
}
