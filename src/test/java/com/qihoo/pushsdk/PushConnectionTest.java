/*
 * Exercises the push client end to end under Robolectric, against a PushServer or raw sockets on
 * loopback: binding, pings, delivered messages and their acks, reconnect backoff, connect
 * timeouts, and the rule that an older PushService makes a newer one stop. The server port and
 * heartbeat reach the client through the push.server.port and push.heartbeat system properties,
 * which @After clears after stopping the service and the server. Robolectric starts no services on
 * its own, so runHost() plays Android: it idles the main looper and builds and starts each service
 * the app asked for. await() polls a condition while running the host, failing after about 30 s.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.qihoo.pushsdk.client.PushClient;
import com.qihoo.pushsdk.client.PushClientManager;
import com.qihoo.pushsdk.client.PushConfig;
import com.qihoo.pushsdk.client.PushLocalService;
import com.qihoo.pushsdk.client.PushService;
import com.qihoo.pushsdk.codec.PushMessageDecoder;
import com.qihoo.pushsdk.codec.PushMessageEncoder;
import com.qihoo.pushsdk.listener.PushStateListener;
import com.qihoo.pushsdk.message.PushMessageBatch;
import com.qihoo.pushsdk.server.PushServer;
import com.qihoo.pushsdk.util.ContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);
    /**
     * Callback notes: "connected", "disconnected" and "key:group" strings, which the tests wait
     * on.
     */
    private final List<String> events = new ArrayList<>();
    private ServiceController<PushService> pushService;
    private PushServer server;

    /** The app's callback, as SdkPushDelegate: a needed reconnect reports the uid again. */
    private final PushClientManager.Callback callback = new PushClientManager.Callback() {
        public void onConnected() { events.add("connected"); }
        public void onReconnect() { PushManager.getInstance().reportUid(); }
        public void onDisconnected() { events.add("disconnected"); }
        public void onEvent(String key, String group) { events.add(key + ":" + group); }
    };

    @After
    public void stopPush() throws Exception {
        if (pushService != null) {
            // Stops push with the service's own stop action before the server is closed.
            pushService.withIntent(new Intent(PushService.actionStopPush)).startCommand(0, 0);
        }
        if (server != null) {
            server.close();
        }
        System.clearProperty("push.server.port");
        System.clearProperty("push.heartbeat");
    }

    /** Android's part: run the main looper and start the services the app asked for. */
    private void runHost() {
        // Idles first, so work already posted to the main thread has queued its service starts.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(PushService.class.getName())) {
                // PushService is created once and reused; the other service kinds get a new
                // instance for each start.
                if (pushService == null) {
                    pushService = Robolectric.buildService(PushService.class, intent).create();
                }
                pushService.withIntent(intent).startCommand(0, 0);
            } else if (name.equals(PushLocalService.class.getName())) {
                Robolectric.buildService(PushLocalService.class, intent).create().startCommand(0, 0);
            } else {
                Robolectric.buildService(PushService.InnerService.class, intent).create().startCommand(0, 0);
            }
            // A start can post more work and request more starts, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 1500 rounds, about 30 s of sleep, running the host between
        // checks.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            runHost();
        }
        // Checked once more, so a timeout fails with an assertion instead of returning quietly.
        assertTrue(condition.call());
    }

    @Test
    public void initConnectsBindsAndDeliversPushedMessages() throws Exception {
        server = new PushServer(0);
        System.setProperty("push.server.port", String.valueOf(server.getPort()));
        System.setProperty("push.heartbeat", "5200");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        PushManager.init(app, callback);
        runHost();
        // Within 300 ms of init no bind reaches the server, because the client has not connected
        // yet.
        assertNull(server.next(PushMessageBatch.BIND, 300));
        // Multiplex detection waits 15 s (app code reads the real clock). The started service then
        // wakes PushWakeUpReceiver, whose check restarts push with the uid.
        await(() -> events.contains("connected"));
        PushMessageBatch bind = server.next(PushMessageBatch.BIND, 0);
        // The bind carries the device id as uid and the configured product id as client_id.
        assertEquals("device-7", bind.getValue("uid"));
        assertEquals("YOUR_PUSH_PRODUCT_ID", bind.getValue("client_id"));
        // The bind ack schedules the first ping.
        assertNotNull(server.next(PushMessageBatch.PING, 2000));

        // push() must report success for the bound uid; the callback then records key and group as
        // "42:你好 push".
        assertTrue(server.push("device-7", 42, "你好 push"));
        await(() -> events.contains("42:你好 push"));
        // The client acks the first message with "ack-1".
        assertEquals("ack-1", server.next(PushMessageBatch.MESSAGE_ACK, 2000).getValue("ack"));

        // The repeating wake-up finds the client working and restarts nothing.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm is the repeating wake-up; firing it and idling lets its
        // receiver ask for PushService with actionCheckConn.
        ShadowAlarmManager.ScheduledAlarm wakeUp = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(wakeUp);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushService.actionCheckConn, host.peekNextStartedService().getAction());
        runHost();
        // With the client connected, handling the check starts no further service.
        assertNull(host.peekNextStartedService());
    }

    @Test
    public void anOlderPushServiceMakesTheNewerOneStop() {
        pushService = Robolectric.buildService(PushService.class).create();
        // Creating the service broadcasts its start time; the last broadcast is that announcement.
        Intent announced = host.getBroadcastIntents().get(host.getBroadcastIntents().size() - 1);
        long startTime = announced.getLongExtra("360sdk_plugin_kill_push_service_param_time", 0);

        // A newer service hears this one's start time again and stops itself.
        app.sendBroadcast(new Intent(announced.getAction()).putExtra("360sdk_plugin_kill_push_service_param_time", startTime + 1));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = host.getBroadcastIntents().get(host.getBroadcastIntents().size() - 1);
        assertEquals(startTime, answer.getLongExtra("360sdk_plugin_kill_push_service_param_time", 0));
        assertFalse(shadowOf(pushService.get()).isStoppedBySelf());

        // An earlier time means an older service exists, so this one stops itself; nulling
        // pushService keeps @After from sending it a stop.
        app.sendBroadcast(new Intent(announced.getAction()).putExtra("360sdk_plugin_kill_push_service_param_time", startTime - 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(pushService.get()).isStoppedBySelf());
        pushService = null;
    }

    private final List<String> states = new ArrayList<>();
    private final PushStateListener stateListener = new PushStateListener() {
        public boolean onMessage(PushMessageBatch batch) { return true; }
        public void onBindSucceeded() { states.add("bound"); }
        public void onConnectCanceled() { states.add("canceled"); }
    };

    /**
     * Collects the text after the first colon of each PushClient log line that contains
     * pendingTime:, for example "1000" from "pendingTime:1000".
     */
    private List<String> reconnectDelays() {
        List<String> delays = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushClient")) {
            if (item.msg.contains("pendingTime:")) {
                delays.add(item.msg.substring(item.msg.indexOf(':') + 1));
            }
        }
        return delays;
    }

    @Test
    public void withoutServerTheClientRetriesWithGrowingDelay() throws Exception {
        // Binds a free port and closes it at once, so connects to that port are refused quickly.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("push.server.port", String.valueOf(closed.getLocalPort()));
        closed.close();
        ContextHolder.setContext(app);
        PushConfig.setDebug(true);
        PushClient client = new PushClient("device-7", stateListener);
        client.start();
        await(() -> reconnectDelays().size() >= 3);
        client.stop();
        // The delays double from 1000 ms, giving 1000, 2000 and 4000; no bind ever happened, so
        // the listener heard nothing.
        assertEquals("[1000, 2000, 4000]", reconnectDelays().subList(0, 3).toString());
        assertTrue(states.isEmpty());

        // Without a network the client tells its owner and waits for the next start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowLog.clear();
        client = new PushClient("device-7", stateListener);
        client.start();
        // start() reports canceled before it returns.
        assertEquals("[canceled]", states.toString());
        // 1.2 s is longer than the first 1000 ms delay, so a scheduled retry would have logged by
        // now.
        Thread.sleep(1200);
        assertTrue(reconnectDelays().isEmpty());
        client.stop();
    }

    /** The silent server's part: accepts the next link, reads its bind and acks it, then says nothing. */
    private PushMessageBatch ackBind(ServerSocket silent) throws Exception {
        Socket link = silent.accept();
        DataInputStream in = new DataInputStream(link.getInputStream());
        // Frames are a 4-byte big-endian length followed by the body; the decoder gets the frame
        // rebuilt with its length prefix.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        PushMessageBatch bind = PushMessageDecoder.next(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).flip());
        // The ack reuses the bind's message id, which ties it to that bind.
        link.getOutputStream().write(new PushMessageEncoder().encode(new PushMessageBatch(PushMessageBatch.BIND_ACK, bind.getMessageId())).array());
        return bind;
    }

    @Test
    public void withoutPongTheClientConnectsAndBindsAgain() throws Exception {
        ServerSocket silent = new ServerSocket(0);
        // accept waits at most 60 s, so a client that never comes back fails with
        // SocketTimeoutException instead of hanging.
        silent.setSoTimeout(60000);
        System.setProperty("push.server.port", String.valueOf(silent.getLocalPort()));
        // The first ping goes out right after the bind ack.
        System.setProperty("push.heartbeat", "5000");
        ContextHolder.setContext(app);
        PushClient client = new PushClient("device-7", stateListener);
        client.start();
        ackBind(silent);
        // The pong timeout ends the link; the backoff's 1 s later the client is back.
        assertEquals("device-7", ackBind(silent).getValue("uid"));
        client.stop();
        silent.close();
    }

    @Test
    public void aConnectThatHangsIsLostAfterTheConnectTimeoutAndRetried() throws Exception {
        // A backlog that never gets accepted: once it is full, further connects hang.
        ServerSocket full = new ServerSocket(0, 1);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), full.getLocalPort());
        try {
            while (true) {
                new Socket().connect(address, 1000);
            }
        } catch (SocketTimeoutException e) {
            // Full.
        }
        System.setProperty("push.server.port", String.valueOf(full.getLocalPort()));
        ContextHolder.setContext(app);
        PushConfig.setDebug(true);
        PushClient client = new PushClient("device-7", stateListener);
        long start = System.currentTimeMillis();
        client.start();
        await(() -> reconnectDelays().size() >= 1);
        // The first retry delay is logged only after at least 10 s, the time a hanging connect is
        // given.
        assertTrue(System.currentTimeMillis() - start >= 10000);
        // A second connect attempt must follow that retry.
        await(() -> ShadowLog.getLogsForTag("PushClient").stream().filter(item -> item.msg.contains("try connecting")).count() >= 2);
        client.stop();
        full.close();
    }
}
