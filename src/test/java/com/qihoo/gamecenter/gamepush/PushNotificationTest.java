package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.HostPluginBizCallback;
import com.qihoo.hidegame.R;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private HttpServer server;
    private int iconRequests;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            iconRequests++;
            byte[] png = new byte[] {1, 2, 3};
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Notification post(String pushId, JSONObject payload) throws Exception {
        payload.put("pushId", pushId).put("title", " Title " + pushId).put("content", "Text");
        new PushSdkWorker().handleMessage(app, "sdk-" + pushId, payload.toString(), true, null);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 250 && notifications.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Notification> all = notifications.getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void pushBecomesNotification() throws Exception {
        String icon = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/icon.png";
        Notification n = post("p1", new JSONObject().put("iconUrl", icon).put("action", 2).put("webviewUrl", "http://page.example/"));
        assertEquals(R.drawable.qihoo360_a_orange_icon, n.icon);
        assertEquals("Title p1", shadowOf(n).getContentTitle());
        assertEquals(1, iconRequests);
    }
}
