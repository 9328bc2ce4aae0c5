/*
 * Keeps a single push service running among several that may start in different processes or apps.
 * Each instance broadcasts its start time and package name on the kill action and listens on that
 * same action. When it hears an earlier start time it stops itself through the listener, and it
 * answers a later one by broadcasting its own again. startDetection registers both receivers,
 * sends the first broadcast and starts a watchdog thread; if nothing stops the instance within 15
 * seconds of construction, the watchdog posts listener.start() back to the thread that called
 * startDetection. A second receiver stores the latest TCP status text in the static tcpLog, which
 * each kill broadcast carries as an extra when it is non-empty.
 */
package com.qihoo.pushsdk.multiplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemUtil;

/**
 * 多路复用检测：同一时间只保留启动时间最早的 push service。
 */
public class MultiplexingManager extends BroadcastReceiver {

	/**
	 * Shared by every instance in the process: tcpStatusReceiver writes it, and sendKillBroadcast
	 * attaches it only when it is non-empty.
	 */
	public static String tcpLog = null;

	private Context context = null;

	private MultiplexPushStateListener listener = null;
	private String packageName = null;
	/**
	 * Wall-clock milliseconds at construction. onReceive compares it against other senders, and
	 * the 15-second watchdog window is measured from it.
	 */
	private long startTime = 0;

	/**
	 * Volatile because the watchdog thread polls it while broadcast callbacks on the main thread
	 * set it.
	 */
	private volatile boolean stopped = false;
	private boolean available = true;

	private String killAction = null;
	private String logPrefix = null;

	/**
	 * With a null context every field keeps its default, so startDetection later marks the
	 * instance stopped without calling any listener, and the watchdog never starts.
	 */
	public MultiplexingManager(Context context, MultiplexPushStateListener listener,
			String killAction, String logPrefix) {
		super();
		if (context != null) {
			this.context = context;
			this.killAction = killAction;
			this.logPrefix = logPrefix + "-"
					+ "(" + SystemUtil.getProcessName(context) + ")：";
			this.listener = listener;
			this.startTime = System.currentTimeMillis();
			this.stopped = false;
			this.available = true;
			this.packageName = this.context.getPackageName();
		}
	}

	public boolean isAvailable() {
		return this.available;
	}

	/**
	 * @Description：外部调用，开始进行多路复用检测
	 */
	public void startDetection() {

		// The receivers are registered before the first broadcast because a service that started
		// earlier answers with its own broadcast, and that reply would otherwise be missed. The
		// watchdog starts last and times from startTime, not from this call.
		LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
				+ this.packageName + ", ST:" + this.startTime + ")："
				+ "------------ PUSH 推送多路复用检测开始 ------------");

		// 注册push 推送service
		// 发送的广播，为自己注册一个接受广播的接受器
		registerKillReceiver();
		// 注册tcp 状态广播
		registerTcpStatusReceiver();
		// 发送push 推送服务的启动通知 广播
		sendKillBroadcast();
		// 开始看门狗
		startWatchdog();

	}

	/**
	 * @Description：外部调用，立即取消检测流程 并回收相关状态
	 */
	public void release() {
		unregisterKillReceiver();

		// 注销tcp 广播
		unregisterTcpStatusReceiver();

		// 清除引用
		this.context = null;
		this.listener = null;
		this.startTime = 0;
		this.packageName = null;
		// stopped goes back to false, but startTime is 0 and listener is null. A watchdog still
		// running from startDetection therefore breaks out of its loop at once and posts nothing.
		this.stopped = false;
		this.available = true;
	}

	/**
	 * @Description：注册PUSH自杀广播
	 */
	private void registerKillReceiver() {
		if (this.context == null) {
			markStopped();
			return;
		}

		try {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "注册【push service 自杀广播】接收器 ");
			IntentFilter filter = new IntentFilter();
			filter.addAction(this.killAction);
			// The manager itself receives the kill action, so it also hears its own broadcasts;
			// onReceive sorts those out by start time.
			this.context.registerReceiver(this, filter);

		} catch (Throwable e) {
			LogUtil.error("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "多路复用检测异常 " + "registKillPushServiceReceiver , error："
					+ e.toString());
			// A failed registration ends detection at once and tells the listener to stop.
			markStopped();
		}
	}

	/**
	 * @Description：注销PUSH自杀广播
	 */
	private void unregisterKillReceiver() {
		if (this.context == null) {
			return;
		}
		try {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "注销 XXX【push service 自杀广播】接收器");
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// for example after a failed registration; the catch only logs it.
			this.context.unregisterReceiver(this);
		} catch (Throwable e) {
			LogUtil.error("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "多路复用检测异常 " + "unregistKillPushServiceReceiver , error："
					+ e.toString());
		}
	}

	/**
	 * @Description：注册TCP状态广播接收器
	 */
	private void registerTcpStatusReceiver() {
		if (this.context == null) {
			LogUtil.debug("MultiplexingManager", "registTCPIsSuccReceiver "
					+ " , mContext is null.");
			unregisterTcpStatusReceiver();
			return;
		}

		try {
			LogUtil.debug("MultiplexingManager", "" + "：注册【TCP状态通知】接收器 ");
			IntentFilter filter = new IntentFilter();
			filter.addAction("360sdk_plugin_push_tcp_status");
			this.context.registerReceiver(this.tcpStatusReceiver, filter);

		} catch (Throwable e) {
			LogUtil.error("MultiplexingManager", "TCP检测异常 "
					+ "registTCPIsSuccReceiver , error：", e);
			unregisterTcpStatusReceiver();
		}
	}

	/**
	 * @Description：注销TCP状态广播接收器
	 */
	private void unregisterTcpStatusReceiver() {
		if (this.context == null) {
			return;
		}

		try {
			LogUtil.debug("MultiplexingManager", "注销 XXX【TCP 状态】接收器");
			this.context.unregisterReceiver(this.tcpStatusReceiver);
		} catch (Throwable e) {
			LogUtil.error("MultiplexingManager", e);
		}
	}

	/**
	 * @Description：更新标志为：服务已经停止
	 */
	private void markStopped() {
		// Set first so that both the watchdog loop and its posted runnable see the stop and never
		// call start.
		stopped = true;
		if (this.listener != null) {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")：" + "===== 退出 =====");
			this.listener.stop();
		}
		this.available = false;
	}

	/**
	 * @Description：更新标志为：服务已启动
	 */
	private void markStarted() {
		stopped = false;
		if (this.listener != null) {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")：" + "===== 启动 =====");
			this.listener.start();
		}
		this.available = false;
	}

	/**
	 * @Description：发送PUSH自杀通知
	 */
	private void sendKillBroadcast() {
		if (this.context == null) {
			markStopped();
			return;
		}
		try {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "发送【push service 自杀广播】 ");
			Intent current = new Intent(this.killAction);
			// The receiver compares this value with its own startTime and treats 0 as a malformed
			// broadcast.
			current.putExtra(
					"360sdk_plugin_kill_push_service_param_time",
					startTime);
			current.putExtra(
					"360sdk_plugin_kill_push_service_param_service_pname",
					packageName);

			if (!TextUtils.isEmpty(tcpLog)) {
				current.putExtra("360sdk_plugin_kill_push_service_param_tcp_log",
						tcpLog);
			}

			this.context.sendBroadcast(current);
		} catch (Exception e) {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "多路复用检测异常 " + "sendKillPushServiceBroadcast, error："
					+ e.toString());
			// A send failure also ends detection through the listener.
			markStopped();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		String pname = null;
		try {
			pname = intent
					.getStringExtra("360sdk_plugin_kill_push_service_param_service_pname");
		} catch (Exception e1) {
		}

		// A sender that omits the package name gets a fixed placeholder, which is used only in the
		// log lines below.
		if (TextUtils.isEmpty(pname))
			pname = "544以下发送的广播无来源";

		String tcpLog = null;
		try {
			tcpLog = intent
					.getStringExtra("360sdk_plugin_kill_push_service_param_tcp_log");
		} catch (Exception e1) {
		}

		if (TextUtils.isEmpty(tcpLog))
			tcpLog = "tcp链接状态未知";

		// A missing time extra reads as 0, which takes the first branch and changes nothing.
		long comTime = 0;
		try {
			comTime = intent.getLongExtra(
					"360sdk_plugin_kill_push_service_param_time",
					0);
		} catch (Exception e) {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "解析【push service 自杀广播】参数发生异常, error：" + e.toString());
			return;
		}
		// A time equal to this instance's startTime counts as its own broadcast and is ignored.
		if (comTime == 0) {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "接收到【push service 自杀广播】参数异常 （comTime == 0）");
		} else if (comTime == this.startTime) {
			// 广播来自于自己发送的
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "接收到【push service 自杀广播】启动参数为自己的启动时间，广播来源：" + pname + "("
					+ tcpLog + ")");

		} else {
			LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
					+ this.packageName + ", ST:" + this.startTime + ")："
					+ "接收到【push service 自杀广播】参数为 comTime：" + comTime + "，广播来源："
					+ pname + "(" + tcpLog + ")");

			// Example: with startTime 1000 and comTime 2000 the sender started later, so this
			// instance announces itself again and the sender, seeing 1000 < 2000, stops. With
			// comTime 500 this instance stops instead.
			if (comTime > this.startTime) {
				LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
						+ this.packageName + ", ST:" + this.startTime + ")："
						+ "发送【push service 自杀广播】的 service 启动时间较晚， "
						+ "需要关闭发送广播的service。广播来源：" + pname + "(" + tcpLog
						+ ")");
				// 在收到广播的时候 发送 自己的存在广播
				sendKillBroadcast();

			} else {
				LogUtil.debug("MultiplexingManager", this.logPrefix + "(TID:"
						+ this.packageName + ", ST:" + this.startTime + ")："
						+ "发送【push service 自杀广播】的 service 启动时间较早， "
						+ "需要关闭当前的service。广播来源：" + pname + "(" + tcpLog + ")");
				markStopped();
			}
		}
	}

	/**
	 * @Description：使用单独的看门狗线程等待 15 秒，期间未被停止则在创建线程上通知启动
	 */
	private void startWatchdog() {

		if (this.context == null || listener == null) {
			return;
		}

		// new Handler() binds to the calling thread's Looper, so startDetection must run on a
		// thread that has one, such as the main thread. The start callback is delivered on that
		// thread.
		final Handler handler = new Handler();
		Thread watchdogThread = new Thread(new Runnable() {
			@Override
			public void run() {

				// Polls once a second until 15000 ms have passed since startTime. An instance
				// built at time T leaves the loop at about T+15000 unless stopped is set first.
				while (!stopped) {
					if (System.currentTimeMillis() - startTime < 15000L) {
						// 规定时间内 不停的进行睡眠 等待
						try {
							// An interruption is only logged, and the loop keeps waiting.
							Thread.sleep(1000);

						} catch (Exception e) {
							// 异常，只记录，不退出
							LogUtil.debug("MultiplexingManager", MultiplexingManager.this.logPrefix + "(TID:"
									+ packageName + ", ST:"
									+ startTime + ")："
									+ "等待【push service 自杀广播】发生异常, error："
									+ e.toString());
						}
					} else {
						break;
					}
				}

				// 统一退出
				if (!stopped && listener != null) {
					// 在创建 Handler 的线程内，通知listener 现在需要启动
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the handler thread because a kill broadcast may
							// have stopped the instance between the post and this run.
							if (!stopped) {
								markStarted();
							}
						}
					});
				}

			}
		});

		watchdogThread.start();
	}

	/**
	 * TCP网络状态广播接收器
	 */
	private BroadcastReceiver tcpStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			final String action = intent.getAction();
			if ("360sdk_plugin_push_tcp_status".equals(action)) {
				String pname = intent
						.getStringExtra("360sdk_plugin_push_tcp_status_pkname_key");
				String str = intent
						.getStringExtra("360sdk_plugin_push_tcp_status_str_key");

				LogUtil.debug("MultiplexingManager", "mTCPStatusReceiver-pname:",
						TextUtils.isEmpty(pname) ? "null" : pname,
						" , statuc: ",
						TextUtils.isEmpty(str) ? "null" : str);

				// Rebuilt on every status broadcast: the package prefix comes first if a package
				// name is present, then the status text. If both are missing the value is left
				// empty.
				tcpLog = "";
				if (!TextUtils.isEmpty(pname)) {
					tcpLog = "TCP消息来自：【" + pname + "】";
				}
				if (!TextUtils.isEmpty(str)) {
					tcpLog = tcpLog + str;
				}
			}
		}
	};
}
