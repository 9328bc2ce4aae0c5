/*
 * Drives the push path under Robolectric: a payload given to SdkPushDelegate.onEvent becomes a
 * posted notification. Its icon is fetched from a loopback HTTP server into the cache dir, and
 * sending its content intent starts a game activity or the web container. setUp resets the
 * notification manager's singleton and initialises PushManager and GamePushManager before every
 * test. Other tests cover a silent push with a sound, connection-state broadcasts, and a click
 * whose parameters are missing being reported through HostPluginBizCallback. tearDown stops the
 * server and clears that callback.
 */
package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.qihoo.gamecenter.gamepush.notification.PushNotificationManager;
import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.gamecenter.sdk.matrix.SdkPushDelegate;
import com.qihoo.hidegame.R;
import com.qihoo.pushsdk.PushManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Push events recorded by the tests' callbacks, as "eventId code" strings, with the errmsg
     * appended in clickWithMissingParametersIsReported.
     */
    private final List<String> stats = new ArrayList<>();
    private Application app;
    private HttpServer server;
    private String iconUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The notification manager keeps the context it was first made with: give it this test's.
        Field instance = PushNotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system pick a free port; iconUrl reads the chosen port back from
        // getAddress() once the server has started.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            // The body is only a few bytes; the tests count downloaded .png files and never check
            // their content.
            byte[] png = new byte[] {(byte) 0x89, 'P', 'N', 'G'};
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        iconUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/icon.png";
        // As MatrixSdk.initInApplication2 and PushService.start do.
        PushManager.init(app, SdkPushDelegate.getInstance(app));
        new GamePushManager().init(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Removes the host callback that clickWithMissingParametersIsReported installs, so it
        // cannot record events in a later test.
        HostPluginBizCallback.initBizCallback(app, null);
    }

    /**
     * Sends one push through the delegate, then polls up to 250 times at 20 ms (about 5 s), idling
     * the main looper each round so work posted there runs, until a notification exists. Exactly
     * one must be showing, so a test that posts twice cancels the first. The small icon stays the
     * app's drawable whether or not the icon download worked.
     */
    private Notification post(String pushId, JSONObject payload) throws Exception {
        // The title is sent as " Title p1 " and read back as "Title p1", so the shown title is
        // trimmed. The message id passed to onEvent is the push id with "sdk-" in front.
        payload.put("pushId", pushId).put("title", " Title " + pushId + " ").put("content", "Text");
        SdkPushDelegate.getInstance(app).onEvent("sdk-" + pushId, payload.toString());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 250 && notifications.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Title " + pushId, shadowOf(n).getContentTitle());
        assertEquals("Text", shadowOf(n).getContentText());
        assertEquals(R.drawable.qihoo360_a_orange_icon, n.icon);
        return n;
    }

    /**
     * Sends the content intent as a tap would, runs the main looper so the click handling
     * finishes, and returns the activity it started, or null when none started.
     */
    private Intent click(Notification n) throws Exception {
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Counts the icon files that downloads have left in the cache dir.
     */
    private File[] downloaded() {
        return app.getCacheDir().listFiles((dir, name) -> name.endsWith(".png"));
    }

    /**
     * A fake installed game with a launcher activity is registered first, so the click can resolve
     * both the named activity and the fallback.
     */
    @Test
    public void pushShowsNotificationWhoseClickLaunchesTheGame() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Notification n = post("p1", new JSONObject().put("iconUrl", iconUrl).put("action", 1)
                .put("packageName", "com.example.game").put("activity", "com.example.game.Main")
                .put("webviewUrl", "http://page.example/"));
        // The reachable icon is saved to the cache exactly once.
        assertEquals(1, downloaded().length);

        Intent started = click(n);
        assertEquals("com.example.game", started.getComponent().getPackageName());
        assertEquals("com.example.game.Main", started.getComponent().getClassName());
        // The activity is started from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An activity the game does not have: the game opens at its launcher activity instead.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        n = post("p4", new JSONObject().put("iconUrl", iconUrl).put("action", 1)
                .put("packageName", "com.example.game").put("activity", "com.example.game.Gone")
                .put("webviewUrl", "http://page.example/"));
        assertEquals("com.example.game.Main", click(n).getComponent().getClassName());
    }

    /**
     * The callback is handed straight to handleMessage instead of being installed with
     * initBizCallback. The sound uses the same URL as the icon, so both downloads succeed.
     */
    @Test
    public void silentPushWithSoundIsShownOnce() throws Exception {
        HostPluginBizCallback.HostCallback shows = new HostPluginBizCallback.HostCallback() {
            public void onStatEvent(Context context, String eventId, HashMap map) { }

            public void onPushEvent(Context context, String eventId, long code, HashMap map) {
                stats.add(eventId + " " + code);
            }

            public void onCallbackResult(Object callback, String retInfo) { }
        };
        // The icon is downloaded first, then the sound; the icon's download already shows it.
        new PushSdkWorker().handleMessage(app, "sdk-p5", new JSONObject().put("pushId", "p5").put("title", "T")
                .put("content", "Text").put("iconUrl", iconUrl).put("soundUrl", iconUrl).put("silent", true).toString(), true, shows);
        // Waits up to about 5 s for the sound file, the later of the two downloads, to reach the
        // cache.
        for (int i = 0; i < 250 && app.getCacheDir().listFiles((dir, name) -> name.endsWith(".mp3")).length == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The extra 300 ms and a final looper idle give a second show time to arrive, so the
        // one-entry list proves the notification was shown only once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[p5 3]", stats.toString());
    }

    /**
     * Nothing listens on port 1, so the download fails. The notification is still posted with the
     * default icon, and the cache holds no .png.
     */
    @Test
    public void unreachableIconKeepsDefaultAndClickOpensWebContainer() throws Exception {
        Notification n = post("p2", new JSONObject().put("iconUrl", "http://127.0.0.1:1/icon.png").put("action", 2)
                .put("packageName", "com.example.game").put("webviewUrl", "http://page.example/"));
        assertEquals(0, downloaded().length);

        // Action 2 opens ContainerActivity in this app, carrying the web URL, function code 2049
        // and the "sdk-"-prefixed push id as extras.
        Intent started = click(n);
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals("http://page.example/", started.getStringExtra("page_url"));
        assertEquals(2049, started.getIntExtra("function_code", 0));
        assertEquals("sdk-p2", started.getStringExtra("pushid"));
    }

    @Test
    public void connectionEventsBecomeTcpStatusBroadcasts() {
        SdkPushDelegate.getInstance(app).onConnected();
        SdkPushDelegate.getInstance(app).onDisconnected();
        // Read from the end because other broadcasts may come first: the last two are the
        // connected status, then the failed status, both under the tcp status action.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("360sdk_plugin_push_tcp_status", sent.get(sent.size() - 1).getAction());
        assertEquals("onConnectFailed 推送链接失败", sent.get(sent.size() - 1).getStringExtra("360sdk_plugin_push_tcp_status_str_key"));
        assertEquals("onConnected 推送链接成功", sent.get(sent.size() - 2).getStringExtra("360sdk_plugin_push_tcp_status_str_key"));
    }

    @Test
    public void clickWithMissingParametersIsReported() throws Exception {
        // This callback also records the map's errmsg, so the report can be checked word for word.
        HostPluginBizCallback.initBizCallback(app, new HostPluginBizCallback.HostCallback() {
            public void onStatEvent(Context context, String eventId, HashMap map) { }

            public void onPushEvent(Context context, String eventId, long code, HashMap map) {
                stats.add(eventId + " " + code + " " + (map == null ? null : map.get("errmsg")));
            }

            public void onCallbackResult(Object callback, String retInfo) { }
        });
        // Action 1 for a game that is not installed and no download page: nothing starts.
        Notification n = post("p3", new JSONObject().put("iconUrl", iconUrl).put("action", 1));
        // With action 1, no package name and no download page the click starts nothing, and
        // exactly one event with code 5 is reported.
        assertNull(click(n));
        assertEquals(1, stats.size());
        assertEquals("p3 5 push 点击事件参数异常", stats.get(0));
    }
}
