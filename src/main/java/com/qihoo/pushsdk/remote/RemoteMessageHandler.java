/*
 * Handles messages that arrive through the remote service's Messenger: what 0 registers a client
 * and what 1 unregisters it. Both use the packageName, appId and registerId strings in the message
 * data. Registration looks up an existing entry by appId and refreshes it; otherwise it creates a
 * new entry that holds the caller's replyTo Messenger.
 */
package com.qihoo.pushsdk.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.pushsdk.core.StackConfig;
import com.qihoo.pushsdk.registration.PushRegistration;
import com.qihoo.pushsdk.registration.RegistrationManager;
import com.qihoo.pushsdk.util.PushLog;

/**
 * Push 远程服务的注册 / 注销消息处理器。
 */
public class RemoteMessageHandler extends Handler {

	private final RegistrationManager engine;
	
	public RemoteMessageHandler(RegistrationManager engine) {
		super();
		this.engine = engine;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) 
		{
			case 0:
				handleRegister(msg);
				break;
			case 1:
				handleUnRegister(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
		}
	}
	
	private void handleRegister(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// The class loader must be set before getParcelable; without it the Bundle cannot
			// unmarshal the custom StackConfig Parcelable.
			msg.getData().setClassLoader(getClass().getClassLoader());
			String packageName = data.getString("packageName");
			String appId = data.getString("appId");
			String registerId = data.getString("registerId");
			StackConfig config = data
					.getParcelable("StackConfig");
			// Only a non-empty custom value from the caller overwrites the process-wide
			// StackConfig.
			if (config != null && !TextUtils.isEmpty(config.getCustomValue())) {
				StackConfig.getInstance().setCustomValue(config.getCustomValue());
			}
			PushLog.debug("TermHandler", String.format(
					"onRegister packagename:%s,appId:%s,registerId:%s",
					packageName, appId, registerId));
			PushRegistration registration = engine
					.find(appId);
			// For a known appId the stored entry is refreshed as it is, so the replyTo and
			// registerId from this message are not passed on.
			if (registration != null) {
				engine.refresh(registration);
			} else {
				registration = new PushRegistration(appId,
						packageName, registerId, msg.replyTo);
				if (msg.replyTo == null) {
					PushLog.warn("TermHandler", "msg.replyTo == null");
				}
				engine.register(registration);
			}
		} else {
			PushLog.warn("TermHandler", "onRegister data == null!!!");
		}
	}

	private void handleUnRegister(Message msg) {
		PushLog.warn("TermHandler", "onUnRegister");
		Bundle data = msg.getData();
		if (data != null) {
			String packageName = data.getString("packageName");
			String appId = data.getString("appId");
			String registerId = data.getString("registerId");
			// Built without a replyTo, so the manager gets only the three identifiers to match
			// against.
			PushRegistration registration = new PushRegistration(
					appId, packageName, registerId);
			engine.unregister(registration);
		} else {
			PushLog.warn("TermHandler", "onUnRegister data == null!!!");
		}
	}
}
