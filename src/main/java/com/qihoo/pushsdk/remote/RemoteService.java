/*
 * Bound service that hosts the push stack in its own process. Binding applies any StackConfig
 * carried in the intent, creates the static PushStack once, registers a connectivity receiver and
 * returns a Messenger whose handler processes register and unregister requests. Unbinding removes
 * the receiver. Started intents can carry a RemoteCommand with string arguments, and only
 * ToggleFileLog has an effect.
 */
package com.qihoo.pushsdk.remote;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Messenger;

import com.qihoo.pushsdk.core.ConnectionManager;
import com.qihoo.pushsdk.core.StackConfig;
import com.qihoo.pushsdk.local.command.RemoteCommand;
import com.qihoo.pushsdk.registration.RegistrationManager;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.stack.StackEventHandler;
import com.qihoo.pushsdk.util.PushLog;

/**
 * Push 远程服务，通过 Messenger 接收注册请求。
 */
public class RemoteService extends Service {
	private Messenger messenger;
	/**
	 * Static, so one stack lasts for the life of the process no matter how many times the service
	 * is bound or recreated.
	 */
	private static PushStack stack = null;
	private RemoteNetReceiver netReceiver;
	
	@Override
	public void onCreate() {
		PushLog.init(getApplicationContext());
		
		PushLog.debug("PushRemoteService", "onCreate");
		super.onCreate();
		// The handler is created in onCreate, which runs on the main thread, so client messages
		// are handled there.
		messenger = new Messenger(new RemoteMessageHandler(RegistrationManager.getInstance(getApplicationContext())));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (null != intent) {
				if (intent.hasExtra("cmd") && intent.hasExtra("args")) {
					RemoteCommand cmd = (RemoteCommand) intent
							.getSerializableExtra("cmd");
					String[] args = intent.getStringArrayExtra("args");

					switch (cmd) {
					case ToggleFileLog:
						// Boolean.valueOf gives true only for the text "true", ignoring case; any
						// other value, including null, turns file logging off. An empty args array
						// throws, and the catch below handles it.
						PushLog.setFileLogEnabled(Boolean.valueOf(args[0]));
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Not sticky: if the process is killed, the system does not restart the service to
		// redeliver this command.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		PushLog.debug("PushRemoteService", "RemoteService onBind");
		StackConfig config = intent
				.getParcelableExtra("StackConfig");
		if (config != null) {
			PushLog.debug("PushRemoteService", "onBind setValues :" + config.toString());
			StackConfig.setValues(config);
		}
		// Runs before registerNetReceiver so that the receiver is built with a non-null stack.
		startStack(getApplication(), StackConfig.getInstance());
		
		registerNetReceiver();
		return messenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PushLog.debug("PushRemoteService", "onUnbind");
		unregisterNetReceiver();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		PushLog.debug("PushRemoteService", "onDestroy");
		super.onDestroy();
	}
	
	private void registerNetReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (netReceiver == null) {
			netReceiver = new RemoteNetReceiver(stack, ConnectionManager
					.getInstance(getApplicationContext()));
		}
		// The same receiver object is reused on later binds and keeps the stack it was given when
		// it was first created.
		registerReceiver(netReceiver, mFilter);
	}
	
	private void unregisterNetReceiver() {
		if (netReceiver != null) {
			PushLog.debug("PushRemoteService", "unregisterNetRecevier");
			unregisterReceiver(netReceiver);
		}
	}
	
	private static void startStack(Application application, StackConfig config) {
		PushLog.debug("PushRemoteService", "startStack");
		if (null == stack) {
			stack = PushStack.create(application, config);
			stack.setEventHandler(new StackEventHandler(application));
		}
	}
}
