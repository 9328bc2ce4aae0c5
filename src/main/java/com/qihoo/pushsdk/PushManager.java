/*
 * Holds one process-wide instance that, once given an Application and a push callback, configures
 * the push client and registers the device's uid. init stores both through attach, which calls
 * start. start initializes PushClientManager with the base context, installs the callback, sets
 * the push options and then reports the uid. getContext derives its result from the stored
 * Application, so until init succeeds it returns null and reportUid does nothing.
 */
package com.qihoo.pushsdk;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.Toaster;
import com.qihoo.pushsdk.client.PushClientManager;
import com.qihoo.pushsdk.client.PushClientManager.Callback;
import com.qihoo.pushsdk.client.PushConfig;
import com.qihoo.pushsdk.multiplex.MultiplexPushStateListener;

public class PushManager implements MultiplexPushStateListener {

    /**
     * The nested holder creates the instance on the first call to getInstance, and class
     * initialization makes that creation happen once.
     */
    private static class Holder {
        static final PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return PushManager.Holder.instance;
    }

    private Application application = null;
    private Callback listener = null;

    public static Context getContext() {
        return getInstance().application == null ? null : getInstance().application.getApplicationContext();
    }

    public static void init(Application application, Callback listener) {
        getInstance().attach(application, listener);
    }

    private void attach(Application application, Callback listener) {
        // If either argument is null, the manager stays unattached and nothing is started.
        if (null == application || null == listener) {
            return;
        }
        this.application = application;
        this.listener = listener;
        start();
    }

    @Override
    public void stop() {

    }

    @Override
    public void start() {

        // start is also reachable as a listener method, so it repeats the null check in case it
        // runs before attach.
        if (null == application || null == listener) {
            return;
        }

        PushClientManager.init(application.getBaseContext());
        PushClientManager.setCallback(listener);

        PushConfig.setDebug(Toaster.DEBUG);
        PushConfig.setLogToFile(Toaster.DEBUG);
        PushConfig.setKeepAlive(false);
        PushConfig.setBindDisabled(true);
        reportUid();
    }

    /**
     * 上报 uid
     */
    public void reportUid() {
        if (getContext() == null) {
            return;
        }
        // The uid comes from ChannelUtil for this context and is registered with PushClientManager
        // under a fixed product id.
        String uid = ChannelUtil.getUid(getContext());
        Logger.debug("MultiplexingManager", "++++++++ 准备发起链接的包名(" + ChannelUtil.getPackageName(getContext()) + ")" + " PUSH连接的 UID：", uid);
        PushClientManager.register(getContext(), "YOUR_PUSH_PRODUCT_ID", uid);
    }

}
