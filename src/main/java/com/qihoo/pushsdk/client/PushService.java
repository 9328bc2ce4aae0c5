/*
 * Hosts the push client connection in a service and forwards what it receives to PushLocalService
 * as separate start intents. onCreate builds a MultiplexingManager, whose detection later calls
 * start or stop. start sets up the game push manager, the foreground helper InnerService, screen
 * on/off receivers and AssistPush scheduling. onStartCommand acts only when ContextHolder has a
 * context and multiplexingManager reports not available; it then starts, replaces or stops the
 * static PushClient, applies commands and checks the connection. The static stopped flag decides
 * in onDestroy whether the service restarts itself or ends the process.
 */
package com.qihoo.pushsdk.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.GamePushManager;
import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.cx.assist.AssistPush;
import com.qihoo.pushsdk.listener.PushStateListener;
import com.qihoo.pushsdk.local.command.CommandType;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.message.PushMessageBatch;
import com.qihoo.pushsdk.multiplex.MultiplexPushStateListener;
import com.qihoo.pushsdk.multiplex.MultiplexingManager;
import com.qihoo.pushsdk.util.ContextHolder;
import com.qihoo.pushsdk.util.Logger2;

/**
 * 描述：PushClient的服务端，将收到的push消息转发给PushLocalService.
 *
 */
public class PushService extends Service implements PushStateListener, MultiplexPushStateListener {

    /**
     * These action strings are matched in onStartCommand, and startPush and checkConnection build
     * their intents with them.
     */
    public static String tag = "PushService";
    public static String actionStartPush = "action_start_push";
    public static String actionStopPush = "action_stop_push";
    public static String actionCmd = "action_cmd";
    public static String actionCheckConn = "action_check_conn";
    /**
     * These fields are static, so the client and the stopped flag are shared by every instance of
     * this service in the process.
     */
    private static PushClient client;
    /**
     * It starts as true. Only actionStartPush sets it to false, and both stop and actionStopPush
     * set it back to true.
     */
    private static boolean stopped = true;
    /**
     * It is set in onCreate and cleared in onDestroy. InnerService reads it to reach the running
     * service.
     */
    private static PushService instance;
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On each screen on or off broadcast, a client that is missing or not working leads to
            // a restart request being sent to PushLocalService.
            if (client != null && client.isWorking()) {
                Logger2.debug(tag, "SCREEN_ON/OFF,but push client is still working");
            } else {
                Logger2.debug(tag, "SCREEN_ON/OFF,but push client is not working");
                Intent restartIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
                restartIntent.putExtra("restart", true);
                startService(restartIntent);
            }
            if (intent != null && intent.getAction() != null) {
            }
        }
    };
    private MultiplexingManager multiplexingManager = null;
    private GamePushManager gamePushManager = null;

    /**
     * 启动push服务.
     *
     * @param context context
     * @param caller  caller
     * @param uid     uid
     */
    public static void startPush(Context context, String caller, String uid) {

        try {

            Intent intent = new Intent(context, PushService.class);
            intent.setAction(actionStartPush);
            intent.putExtra("uid", uid);
            intent.putExtra("productName", caller);
            context.startService(intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkConnection(Context context) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction(actionCheckConn);
        context.startService(intent);
    }

    /**
     * Puts service into the foreground with notification id 1 and the default app icon. Below API
     * 18 it does this alone and then stops serviceToStop if one is given. From API 18 on it does
     * nothing unless serviceToStop is given; in that case both services take the same id 1 before
     * serviceToStop stops itself.
     */
    public void promoteToForeground(Service service, Service serviceToStop) {
        if (service == null)
            return;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                service.startForeground(1, new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.sym_def_app_icon).build());

                if (serviceToStop != null) {
                    serviceToStop.stopSelf();
                }

            } else if (serviceToStop != null) {

                service.startForeground(1, new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.sym_def_app_icon).build());
                serviceToStop.startForeground(1, new NotificationCompat.Builder(this).setSmallIcon(android.R.drawable.sym_def_app_icon).build());
                serviceToStop.stopSelf();

            }
        } catch (Exception e) {
            Logger.error(tag, e);
        } catch (Throwable e) {
            Logger.error(tag, e);
        }
    }

    @Override
    public void onCreate() {
        Logger2.debug(tag, "onCreate");
        super.onCreate();
        instance = this;

        // 为本服务创建一个的MultiplexingManager
        multiplexingManager = new MultiplexingManager(this, this, "360sdk_plugin_kill_push_service_tag", "Service");
        // 开始工作
        multiplexingManager.startDetection();
    }

    /* MultiplexingManager 认为可以开启服务时，本接口方法会被调用 */
    @Override
    public void start() {

        Logger.debug("MultiplexingManager", "可以启动 push service" + "， service：" + this);

        // Each call to start creates a new GamePushManager and gives it this service as its
        // context.
        gamePushManager = new GamePushManager();
        //提供context
        gamePushManager.init(this);


        //注册前台进度服务
        try {
            Intent intent = new Intent(this, InnerService.class);
            // When InnerService receives its start command, it calls promoteToForeground on this
            // service.
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //注册Screen监听广播，重新启动push服务
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        AssistPush.getInstance(this).start(AssistPush.DEFAULT_MODE);
        AssistPush.getInstance(this).schedule(AssistPush.DEFAULT_INTERVAL);
    }

    /* MultiplexingManager 认为必须关闭服务时，本接口方法会被调用 */
    @Override
    public void stop() {
        Logger.debug("MultiplexingManager", "(" + ChannelUtil.getPackageName(this) + ") " + "必须关闭 push service" + "， service：" + this);
        // Setting stopped before stopSelf makes onDestroy skip the self-restart and end the
        // process instead.
        stopped = true;
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug(tag, "onStartCommand");
        // Unless ContextHolder has a context and multiplexingManager exists and reports not
        // available, the intent is ignored and only the sticky result is returned.
        if (ContextHolder.getContext() != null && multiplexingManager != null && !multiplexingManager.isAvailable()) {
            // A null intent means the system recreated this sticky service. If the client is
            // missing or not working, PushLocalService is told to restart.
            if (intent == null) {
                if (client != null && client.isWorking()) {
                    Logger2.debug(tag, "Service is restarted,but push client is still working");
                } else {
                    Logger2.debug(tag, "Service is restarted,but push client is not working");
                    Intent restartIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
                    restartIntent.putExtra("restart", true);
                    startService(restartIntent);
                }
            } else {
                String action = intent.getAction();
                Logger2.debug(tag, "onStartCommand，action：" + action);
                if (actionStartPush.equals(action)) {
                    stopped = false;
                    String productName = intent.getStringExtra("productName");
                    // The product name is stored in StackConfig before any client is created or
                    // replaced.
                    StackConfig.getInstance().setProductName(productName);
                    String uid = intent.getStringExtra("uid");
                    Logger2.debug(tag, "onStartCommand，uid：" + uid + " productName:" + productName);
                    // A new client is created when none exists, when the uid differs, or when the
                    // existing client is not working. TextUtils.equals treats two nulls as equal.
                    // For example, a working client for uid A stays in place, while a request for
                    // uid B stops it and starts a client for B.
                    if (client == null) {
                        client = new PushClient(uid, this);
                        client.start();
                    } else {
                        if (!TextUtils.equals(uid, client.getUid())) {
                            Logger2.debug(tag, "onStartCommand，uid：" + uid + " old uid:" + client.getUid() + " isWorking:" + client.isWorking());
                            client.stop();
                            client = new PushClient(uid, this);
                            client.start();
                        } else {
                            if (!client.isWorking()) {
                                client.stop();
                                client = new PushClient(uid, this);
                                client.start();
                            }
                        }
                    }

                } else if (actionStopPush.equals(action)) {
                    // With stopped set here, a later onDestroy ends the process instead of
                    // restarting the service.
                    stopped = true;
                    if (client != null) {
                        client.stop();
                        client = null;
                    }
                } else if (actionCmd.equals(action)) {
                    // ToggleFileLog reads only args[0]. Boolean.valueOf gives true only for the
                    // text "true" in any letter case, so any other value turns file logging off.
                    // Other commands are ignored.
                    CommandType cmd = (CommandType) intent.getSerializableExtra("cmd");
                    String[] args = intent.getStringArrayExtra("args");
                    switch (cmd) {
                        case ToggleFileLog:
                            Logger2.setFileLogEnabled(Boolean.valueOf(args[0]));
                            break;
                        default:
                            break;
                    }
                } else if (actionCheckConn.equals(action)) {
                    // This is the same check used for a recreated service: only a missing or idle
                    // client triggers a restart request to PushLocalService.
                    if (client != null && client.isWorking()) {
                        Logger2.debug(tag, action + " check: push client is still working");
                    } else {
                        Logger2.debug(tag, action + " check: push client is not working");
                        Intent restartIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
                        restartIntent.putExtra("restart", true);
                        startService(restartIntent);
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger2.debug(tag, "onDestroy，sStoped：" + stopped);
        try {

            // If release throws, unregisterReceiver is skipped and the exception is printed.
            if (multiplexingManager != null) {
                multiplexingManager.release();
            }
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the service is destroyed while stopped is still false, it starts itself again with an
        // intent that has no action.
        if (!stopped) {
            startService(new Intent(this, PushService.class));
        }
        instance = null;
        super.onDestroy();
        try{
            if(stopped) {
                Logger.debug("MultiplexingManager", "(" + ChannelUtil.getPackageName(this) + ") onDestroy " + "强制退出 push service" + "， service：" + this);
                // A stopped service ends its whole process with exit status 10 after
                // super.onDestroy has run.
                System.exit(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onMessage(PushMessageBatch batchData) {
        // Messages are forwarded only under the same availability condition as in onStartCommand.
        // Otherwise the batch is not delivered and true is still returned.
        if (multiplexingManager != null && !multiplexingManager.isAvailable()) {
            Logger2.debug(tag, "Send broadcast with message");
            try {
                for (PushMessage msg : batchData.getMessages()) {
                    Logger2.debug(tag, "PushMessageObserver.PUSH_MESSAGE_RECV");
                    Intent messageIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
                    // The content bytes are decoded with the platform default charset, and each
                    // message gets its own start intent to PushLocalService.
                    messageIntent.putExtra("message", new String(msg.getContent()));
                    messageIntent.putExtra("message_id", msg.getId());
                    startService(messageIntent);
                }
                return true;
            } catch (Exception e) {
                Logger2.debug(tag, e.toString(), e);
                // An exception stops forwarding partway through the batch. Messages already sent
                // stay sent, and false is returned.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindSucceeded() {
        // Bind success and cancelled connects are relayed under the same condition, as boolean
        // extras whose key alone selects the event in PushLocalService.
        if (multiplexingManager != null && !multiplexingManager.isAvailable()) {
            Logger2.debug(tag, "onBindSuccessed");
            Intent messageIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
            messageIntent.putExtra("bindSucessed", true);
            startService(messageIntent);
        }
    }

    @Override
    public void onConnectCanceled() {
        if (multiplexingManager != null && !multiplexingManager.isAvailable()) {
            Logger2.debug(tag, "onConnectCanceled");
            Intent messageIntent = new Intent(ContextHolder.getContext(), PushLocalService.class);
            messageIntent.putExtra("connectCanceled", true);
            startService(messageIntent);
        }
    }

    /**
     * Apart from lifecycle logging, InnerService acts only when started. It then asks the running
     * PushService to promote itself to the foreground and passes itself as the service to stop.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate() {
            Logger2.debug(tag, "InnerService onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            Logger2.debug(tag, "InnerService onDestroy");
            super.onDestroy();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // If no PushService instance is alive, only the default start handling runs.
            if (instance != null) {
                instance.promoteToForeground(PushService.instance, this);
            }
            return super.onStartCommand(intent, flags, startId);
        }

    }

}
