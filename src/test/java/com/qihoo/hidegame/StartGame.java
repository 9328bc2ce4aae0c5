package com.qihoo.hidegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.qihoo.pushsdk.client.PushService;
import com.qihoo.pushsdk.server.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (not part of the test suite): Robolectric plays Android. The Application is
 * created when the game's activity is launched (after the log and the device id are set up); then
 * for 25 s, of its clock and of real time (push waits 15 s of each), it does the host's part:
 * starts the services the app asks for and runs the main looper, with the stand-in push server
 * listening on loopback. The app's log goes to stdout.
 *
 *     mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartGame {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The device's id, which the push client binds as its uid.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "device-1");
        PushServer server = new PushServer(0);
        System.setProperty("push.server.port", String.valueOf(server.getPort()));
        Robolectric.buildActivity(UnityWechatActivity.class).setup();
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        for (int second = 0; second < 25; second++) {
            Intent intent;
            while ((intent = host.getNextStartedService()) != null) {
                System.out.println("host: starting " + intent.getComponent().getClassName() + " " + intent.getAction());
                startService(intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(800);
        }
        startService(new Intent(PushService.actionStopPush).setClass(RuntimeEnvironment.getApplication(), PushService.class));
        server.close();
    }

    /** As Android does: one instance per service, created at its first start. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, 0);
    }
}
