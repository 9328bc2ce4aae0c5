package com.qihoo.hidegame;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.qihoo.pushsdk.client.PushLocalService;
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

    private ServiceController<PushService> pushService;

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
        if (pushService != null) {
            pushService.withIntent(new Intent(PushService.actionStopPush)).startCommand(0, 0);
        }
        server.close();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (name.equals(PushService.class.getName())) {
            if (pushService == null) {
                pushService = Robolectric.buildService(PushService.class, intent).create();
            }
            pushService.withIntent(intent).startCommand(0, 0);
        } else if (name.equals(PushLocalService.class.getName())) {
            Robolectric.buildService(PushLocalService.class, intent).create().startCommand(0, 0);
        } else {
            Robolectric.buildService(PushService.InnerService.class, intent).create().startCommand(0, 0);
        }
    }
}
