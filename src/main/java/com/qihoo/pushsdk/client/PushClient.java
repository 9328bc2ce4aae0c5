/*
 * Keeps one push connection alive for a user id: it loads the server config, opens the socket,
 * binds the uid, then sends periodic pings and acks incoming messages. start() asks the config
 * loader for a config, and the result arrives in onConfigLoad, which connects on a single-thread
 * scheduler. onConnected then sends the bind, onRecvBindAck starts the ping cycle, and each pong
 * schedules the next ping. Failures in config loading, connecting, binding or waiting for a pong
 * go through reconnect() or onDisconnected(), which tear down and retry after a growing delay.
 * Response timeouts are tracked by the current PushConnection, which also serves as the timeout
 * manager, and the closed flag set by stop() blocks starting, reconnecting and sending.
 */
package com.qihoo.pushsdk.client;

import com.qihoo.pushsdk.codec.PushMessageDecoder;
import com.qihoo.pushsdk.codec.PushMessageEncoder;
import com.qihoo.pushsdk.config.ConfigSource;
import com.qihoo.pushsdk.config.ConnectionManager;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.event.ErrorCallback;
import com.qihoo.pushsdk.event.ResponseTimeOutEvent;
import com.qihoo.pushsdk.event.ResponseTimeOutEventManager;
import com.qihoo.pushsdk.listener.ConnectionListener;
import com.qihoo.pushsdk.listener.PushStateListener;
import com.qihoo.pushsdk.message.MessageFactory;
import com.qihoo.pushsdk.message.PushMessageBatch;
import com.qihoo.pushsdk.request.BindRequest;
import com.qihoo.pushsdk.util.ContextHolder;
import com.qihoo.pushsdk.util.Logger2;
import com.qihoo.pushsdk.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PushClient implements ConnectionManager.ConfigLoadListener, ConnectionListener<PushMessageBatch> {

	private SocketChannel socketChannel;
	public String uid;

	private PushStateListener pushListener;

	/**
	 * Set to the current time whenever a pong, bind ack or pushed message arrives; isConnected()
	 * uses it to decide whether the link is still alive.
	 */
	private long lastActiveTime;
	/**
	 * After startConnect() this is the same object as connection, so clearing it also drops
	 * pending timeouts of the current connection.
	 */
	private ResponseTimeOutEventManager responseTimeOutEventManager;
	private boolean closed = false;

	private ConnectionManager configLoader;
	private ScheduledFuture reconnectFuture;
	private PushConnection connection;
	private final StackConfig clientInfo;

	/**
	 * True from the moment a config load is requested until the connect attempt succeeds or fails;
	 * while true, isWorking() blocks both start() and reconnect().
	 */
	private boolean connecting;
	private PushConfig pushConfig;

	private ScheduledExecutorService scheduler;
	/**
	 * Exponent for the reconnect back-off; it is reset to zero by start() and by a successful bind
	 * ack.
	 */
	private int failedCount;
	/**
	 * Holds the last scheduled send of a message whose id is 0, so schedulePing() can avoid
	 * queuing a second ping while one is still pending.
	 */
	private ScheduledFuture pingFuture;


	public PushClient(String uid, PushStateListener pushListener) {
		Logger2.debug("PushClient", "PushClient create");
		this.uid = uid;

		// A single thread runs connects, reconnects and every send, so these tasks run one at a
		// time in the order they were scheduled.
		scheduler = Executors.newScheduledThreadPool(1);
		configLoader = ConnectionManager.getInstance(ContextHolder.getContext());
		clientInfo = StackConfig.getInstance();
		this.pushListener = pushListener;
	}

	/**
	 * Returns true in every case, including when the client is closed or already working; after
	 * stop() it does nothing, so a stopped instance cannot be restarted.
	 */
	public boolean start() {
		Logger2.debug("PushClient", "PushClient start");
		if (!closed) {
			if (!isWorking()) {
				setConnecting(true);
				// A pending back-off task is cancelled so it cannot fire a second config load on
				// top of the one requested below.
				if (reconnectFuture != null && !reconnectFuture.isDone()) {
					reconnectFuture.cancel(true);
				}
				disconnect();
				// A manual start begins the back-off again at one second.
				failedCount = 0;
				configLoader.loadConfig(this, true);
			}
		}
		return true;
	}

	public void stop() {
		if (!closed) {
			Logger2.debug("PushClient", "stop");
			closed = true;
			if (responseTimeOutEventManager != null) {
				responseTimeOutEventManager.clear();
				responseTimeOutEventManager = null;
			}
			if (scheduler != null) {
				scheduler.shutdownNow();
				scheduler = null;
			}
			configLoader = null;
			pushListener = null;
			uid = null;
			// responseTimeOutEventManager is already null here, so disconnect() does not clear it a
			// second time.
			disconnect();
		}
	}

	/**
	 * Counts an attempt in progress as working, so callers do not start a second attempt while one
	 * is still pending.
	 */
	public boolean isWorking() {
		boolean working = isConnected() || connecting;
		Logger2.debug("PushClient", "isWorking:" + working);
		return working;
	}

	private void setConnecting(boolean connecting) {
		Logger2.debug("PushClient", "setConnecting:" + connecting);
		this.connecting = connecting;
	}

	public boolean isConnected() {
		// Liveness needs recent traffic as well as an open socket: with a heartbeat rate of 60000
		// ms, the link counts as connected only while less than 70000 ms have passed since the
		// last activity.
		boolean connected = socketChannel != null && socketChannel.isConnected() && pushConfig != null
				&& System.currentTimeMillis() - lastActiveTime < (pushConfig.getHeartbeatRate() + 10000);
		Logger2.debug("PushClient", "isConnected:" + connected);
		return connected;
	}

	public String getUid() {
		return uid;
	}

	@Override
	public void onConfigLoad(ConfigSource source, PushConfig config, boolean isSuccess, int connectivityStatus, boolean nextLoadStrategy) {
		if (!closed) {
			if (!isSuccess || config == null || source == null) {
				// connecting is cleared before reconnect() is called, because reconnect() returns
				// early while isWorking() is true.
				setConnecting(false);
				Logger2.debug("PushClient", "onConfigLoad failed ,try again reason:" + connectivityStatus);
				this.pushConfig = null;
				// 1: network is not connected
				if (connectivityStatus != 1) {
					Logger2.debug("PushClient", "onConfigLoad failed!!!");
					reconnect();
				}
				else {
					Logger2.debug("PushClient", "onConfigLoad failed!!! network is not connected!!!,don't try to reconnect");
					if (pushListener != null) {
						pushListener.onConnectCanceled();
					}
				}
				return;
			}
			Logger2.debug("PushClient", String.format("onConfigLoad config:%s", config));
			this.pushConfig = config;
			Logger2.debug("PushClient", String.format("[onConfigLoad finished ip:%s,port:%d,heartbeatRate:%d]", pushConfig.getIp(), pushConfig.getPort(), pushConfig.getHeartbeatRate()));
			startConnect();
		}
	}

	private void startConnect() {
		if (!closed) {
			if (pushConfig == null) {
				Logger2.debug("PushClient", "startConnect mUsedPushConfig is null");
				return;
			}
			Logger2.debug("PushClient", String.format("[startConnect ip:%s,port:%s]", pushConfig.getIp(), pushConfig.getPort()));
			// Each attempt builds a new connection whose decoder reports back to this client
			// through the ConnectionListener callbacks.
			connection = new PushConnection(new PushMessageDecoder(this), new PushMessageEncoder());
			responseTimeOutEventManager =  connection;
			final InetSocketAddress address = new InetSocketAddress(pushConfig.getIp(), pushConfig.getPort());

			scheduler.schedule(new Runnable() {

				@Override
				public void run() {
					try {
						Logger2.debug("PushClient", "[PushStackAgent try connecting remote]");
						connection.connect(address);
						// The connect timeout is registered under the fixed CONNECT_EVENT_ID
						// string; onConnected() removes it by building the same string.
						responseTimeOutEventManager.addResponseTimeOutEvent(new ResponseTimeOutEvent(
								"" + ResponseTimeOutEvent.CONNECT_EVENT_ID, clientInfo.getConnectTimeout(), new ResponseTimeOutEvent.Callback() {
							
							@Override
							public void onEvent(String eventId,
									boolean responseStatus) {
								// Only a callback that reports true for responseStatus starts a
								// reconnect; a false report is ignored.
								if (responseStatus) {
									Logger2.debug("PushClient", "onEvent connecting timeout");
									reconnect();
								}
							}
						}));
					} catch (IOException e) {
						Logger2.verbose("PushClient", e.toString(), e);
						onDisconnected();
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Synchronized together with disconnect() so that two failure paths cannot both tear down and
	 * schedule a retry at the same time.
	 */
	private synchronized void reconnect() {
		if (closed || isWorking()) {
			return;
		}
		if (reconnectFuture != null && !reconnectFuture.isDone()) {
			Logger2.debug("PushClient", String.format("mReconnectingFuture reconnect is exist task,ignore this action"));
			return;
		}
		// The old connection is closed and its timeout events are cleared before the wait, so
		// stale timeouts cannot fire during the back-off.
		disconnect();
		long pendingTime = getReconnectDelay();
		Logger2.debug("PushClient", "[======= reconncet =======] pendingTime:" + pendingTime);
		// The delay is computed before the increment, so the first retry waits 1000 ms, the second
		// 2000 ms and the third 4000 ms.
		failedCount++;
		reconnectFuture = scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				// Checked again at run time because stop() or a new start() may have happened
				// during the wait.
				if (closed || isWorking()) {
					return;
				}
				setConnecting(true);
				configLoader.loadConfig(PushClient.this, true);
			}
		}, pendingTime, TimeUnit.MILLISECONDS);
	}

	private long getReconnectDelay() {
		Logger2.debug("PushClient", "getNextLoadConfigPending mGetDispachListFailedCount:" + failedCount);
		// 1000 * 2^failedCount milliseconds, for example 8000 ms when failedCount is 3.
		return (long) (1 * 1000 * Math.pow(2, failedCount));
	}


	private void bind() {
		if (closed) {
			return;
		}
		// A bind needs an open socket and a loaded config; if either is missing, the client falls
		// back to a full reconnect.
		if (socketChannel == null || !socketChannel.isConnected()) {
			Logger2.debug("PushClient", "onTermNeedBind mSocketChannel is not connected,so need to connect to server");
			reconnect();
			return;
		}

		if (pushConfig == null) {
			Logger2.debug("PushClient", "bind mUsedPushConfig is null");
			reconnect();
			return;
		}

		Logger2.debug("PushClient", "bind mUid:" + uid);
		BindRequest request = new BindRequest();
		request.setClientId(clientInfo.getClientId());
		request.setUid(uid);
		final PushMessageBatch message = MessageFactory.createBindMessage(request, pushConfig);
		try {
			// Sent right away; if no bind ack removes the timeout event in time, the callback
			// tears the connection down through onDisconnected().
			sendMessage(
					message,
					0L,
					new ResponseTimeOutEvent(message, clientInfo.getBindTimeout(), new ResponseTimeOutEvent.Callback() {

						@Override
						public void onEvent(String eventId,
								boolean responseStatus) {
							Logger2.debug("PushClient", "bind ack timeout eventId:" + eventId);
							onDisconnected();
						}
					}), null);
		} catch (Exception e) {
			Logger2.debug("PushClient", e.getLocalizedMessage(), e);
		}
	}


	/**
	 * Clears connecting first so that the reconnect() reached through onDisconnected() or bind()
	 * is not blocked by isWorking().
	 */
	@Override
	public void onConnected(SocketChannel socketChannel) {
		setConnecting(false);
		Logger2.debug("PushClient", "onConnected ");
		
		if (socketChannel == null) {
			onDisconnected();
			return;
		}
		this.socketChannel = socketChannel;
		// Removing the connect timeout here stops its callback from starting a reconnect after the
		// connection has already succeeded.
		if (responseTimeOutEventManager != null) {
			responseTimeOutEventManager.removeEventById("" + ResponseTimeOutEvent.CONNECT_EVENT_ID);
		}

		bind();
	}


	/**
	 * Clears connecting before reconnecting for the same reason as onConfigLoad: otherwise
	 * isWorking() would make reconnect() return without retrying.
	 */
	@Override
	public void onDisconnected() {
		setConnecting(false);
		Logger2.debug("PushClient", "onDisconnected ");
		disconnect();
		reconnect();
	}

	private synchronized void disconnect() {
		Logger2.debug("PushClient", "[disconnect]");
		if (connection != null) {
			connection.close();
		}
		if (socketChannel != null) {
			try {
				Logger2.debug("PushClient", "mSocketChannel!=null,try to close");
				socketChannel.close();
			} catch (Exception e) {
				Logger2.verbose("PushClient", e.getLocalizedMessage(), e);
			}
			socketChannel = null;
		}
		// Pending timeouts of the closed link are dropped so they cannot fire later and disturb a
		// new attempt.
		if (responseTimeOutEventManager != null) {
			responseTimeOutEventManager.clear();
		}
	}

	/**
	 * 收到心跳
	 */
	@Override
	public void onRecvPong(PushMessageBatch message) {
		if (pushConfig == null) {
			Logger2.verbose("PushClient", "onRecvPong mUsedPushConfig is null");
			return;
		}
		Logger2.verbose("PushClient", "onRecvPong HeartBeatTimeOut:" + pushConfig.getHeartbeatRate());
		// Refreshing lastActiveTime here is what keeps isConnected() true between heartbeats.
		lastActiveTime = System.currentTimeMillis();
		try {
			// 清理心跳超时事件
			if (responseTimeOutEventManager != null) {
				responseTimeOutEventManager.removeEventByResponse(message);
			}
			// 再次调度下一次心跳消息
			schedulePing();
		} catch (Exception e) {
			Logger2.debug("PushClient", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 收到绑定
	 */
	@Override
	public void onRecvBindAck(PushMessageBatch message) {
		if (pushConfig == null) {
			Logger2.verbose("PushClient", "onRecvBindAck mUsedPushConfig is null");
			return;
		}
		Logger2.debug("PushClient", "onRecvBindAck " + message.toString());
		// A completed bind counts as a successful connection, so the next failure starts the
		// back-off from one second again.
		failedCount = 0;
		lastActiveTime = System.currentTimeMillis();
		try {
			if (pushListener != null) {
				pushListener.onBindSucceeded();
			}
			if (responseTimeOutEventManager != null) {
				responseTimeOutEventManager.removeEventByResponse(message);
			}
			// 发送完绑定之后需要立即schedule一次ping
			schedulePing();
		} catch (Exception e) {
			Logger2.debug("PushClient", "onRecvBindAck exception ", e);
		}

	}

	/**
	 * 心跳调度
	 */
	private void schedulePing() {
		Logger2.debug("PushClient", "Schedule to send ping ...HeartBeatTime:" + pushConfig.getHeartbeatRate());

		// Bind acks and pongs can both call this; the pending-future check keeps only one ping
		// queued at a time.
		if (pingFuture != null && !pingFuture.isDone()) {
			Logger2.debug("PushClient", "Schedule to send ping, but has ping in schedule already！");
			return;
		}
		final PushMessageBatch message = MessageFactory.createPingMessage();
		// The ping goes out 5000 ms before one heartbeat period has passed, for example after
		// 55000 ms with a rate of 60000 ms, which leaves room inside the isConnected() window of
		// rate plus 10000 ms.
		sendMessage(
				message,
				pushConfig.getHeartbeatRate() - 5000,
				new ResponseTimeOutEvent(message, clientInfo.getPingTimeout(), new ResponseTimeOutEvent.Callback() {

					@Override
					public void onEvent(String eventId,
							boolean responseStatus) {
						Logger2.debug("PushClient", "pong timeout eventId:" + eventId);
						reconnect();
					}
				}), null);
	}

	/**
	 * 收到取消绑定
	 */
	@Override
	public void onRecvUnbindAck(PushMessageBatch message) {
		Logger2.debug("PushClient", "onRecvUnbindAck " + message.toString());
		if (responseTimeOutEventManager != null) {
			responseTimeOutEventManager.removeEventByResponse(message);
		}
	}

	/**
	 * 收到消息
	 */
	@Override
	public void onRecvMessage(final PushMessageBatch message) {
		Logger2.debug("PushClient", "onRecvMessage message:" + message.toString());
		lastActiveTime = System.currentTimeMillis();
		final String ack = message.getValue("ack");
		boolean isSendOK =(pushListener!=null) && pushListener.onMessage(message);
		// An ack is sent back only when the message carries a non-empty "ack" value and the
		// listener reports that it handled the message; otherwise the server gets no ack.
		if (StringUtil.isEmpty(ack) || !isSendOK) {
			Logger2.warn("PushClient", String.format("the ack is null and isSendMessageToApp:%b,please check", isSendOK));
			return;
		}

		final PushMessageBatch pushResponseMessage = MessageFactory.createAckMessage(ack);
		try {
			// Acks are sent with no timeout event, so a lost ack is not retried or noticed here.
			sendMessage(pushResponseMessage, 0L, null, null);
		} catch (Exception e) {
			Logger2.debug("PushClient", e.getLocalizedMessage(), e);
		}
	}

	/**
	 * ping消息发送成功、失败回调
	 */
	@Override
	public void onSendPing(PushMessageBatch message, boolean isSuccess) {
		Logger2.verbose("PushClient", "onSendPing " + message.toString());
	}

	/**
	 * bind消息发送成功、失败回调
	 */
	@Override
	public void onSendBind(PushMessageBatch message, boolean isSuccess) {
		Logger2.debug("PushClient", String.format("onSendBind isSuccess:%b,message:%s", isSuccess, message.toString()));
	}

	@Override
	public void onSendMsgAck(PushMessageBatch message, boolean isSuccess) {
		Logger2.debug("PushClient", "onSenddMsgAck " + message.toString());
	}

	@Override
	public void onSendUnBind(PushMessageBatch message, boolean isSuccess) {
		Logger2.debug("PushClient", String.format("onSendUnBind isSuccess:%b,message:%s", isSuccess, message.toString()));
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 *            要发送的信息
	 * @param delay
	 *            延迟再发送消息
	 * @param responseTimeOutEvent
	 *            响应超时处理
	 * @param errorCallback
	 *            执行异常回调
	 */
	public void sendMessage(final PushMessageBatch message, long delay, final ResponseTimeOutEvent responseTimeOutEvent,
			final ErrorCallback errorCallback) {
		// This check comes before the scheduler is used because stop() sets the scheduler to null.
		if (closed) {
			return;
		}
		ScheduledFuture future = scheduler.schedule(new Runnable() {
			public void run() {
				// Checked again because stop() may run between scheduling and execution.
				if (closed) {
					return;
				}
				// With no live socket, the message is dropped without calling errorCallback.
				if (connection == null || socketChannel == null) {
					Logger2.verbose("PushClient", "sendMessage mConnection:" + connection + " mSocketChannel:" + socketChannel);
					return;
				}
				try {
					Logger2.verbose("PushClient", "sendMessage " + message.toString());
					connection.send(socketChannel, message);
					// The timeout event is registered only after send() returns without error, so
					// a failed send never leaves a timeout behind; the failure goes to
					// errorCallback instead.
					if (responseTimeOutEvent != null) {
						Logger2.debug("PushClient", "=== >mResponseTimeOutEventManager.addResponseTimeOutEvent ==== >");
						if (responseTimeOutEventManager != null) {
							responseTimeOutEventManager.addResponseTimeOutEvent(responseTimeOutEvent);
						}
					} else {
						Logger2.debug("PushClient", String.format("sendMessage responseTimeOutEvent == null message:%s", message.toString()));
					}
				} catch (Exception e) {
					Logger2.debug("PushClient", e.getMessage(), e);
					if (null != errorCallback) {
						errorCallback.onError(e);
					}
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
		
		// remember the pending ping task
		if (message.getMessageId() == 0) {
			pingFuture = future;
		}
	}
}
