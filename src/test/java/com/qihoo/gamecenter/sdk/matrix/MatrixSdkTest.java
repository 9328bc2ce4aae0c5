/*
 * Checks MatrixSdk's life cycle under Robolectric. Before init the entry points answer
 * NOT_INITIALIZED or false. Starting UnityWechatActivity initialises the SDK and forwards pause
 * and stop, and after init functions dispatch and SDK pages open in ContainerActivity. Manifest
 * metadata is read, and destroy acts once. Every test begins with MatrixSdk.destroy so an init
 * left by an earlier test does not carry over. The logged helper is shared with
 * PluggingHostProxyTest.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.hidegame.UnityWechatActivity;
import com.qihoo.pushsdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatrixSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers the shared callback receives, in the order they arrive.
     */
    private final List<String> results = new ArrayList<String>();
    private final IDispatcherCallback callback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            results.add(data);
        }
    };

    @Before
    public void destroyEarlierInit() {
        MatrixSdk.destroy(app);
    }

    /**
     * True when any line logged under tag contains text as a substring.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theGameStartsTheSdkAndHandsItItsLifecycle() {
        // PushManager already has a context before the game activity is built.
        assertNotNull(PushManager.getContext());
        ActivityController<UnityWechatActivity> game = Robolectric.buildActivity(UnityWechatActivity.class).setup();
        assertTrue(logged("Matrix", "init K"));
        assertTrue(logged("StatAgent", "360sdk_new_main_plugin_init"));
        game.pause().stop();
        assertTrue(logged("Matrix", "onPause: run"));
        assertTrue(logged("Matrix", "onStop: run"));
        // Once the activity is destroyed the SDK is no longer initialised, so executeFunction
        // answers NOT_INITIALIZED.
        game.destroy();
        MatrixSdk.executeFunction(app, new Intent(), callback);
        assertEquals(ResultCodes.NOT_INITIALIZED, results.get(0));
    }

    @Test
    public void beforeInitFunctionsAnswerNotInitialized() {
        Intent intent = new Intent().putExtra("function_code", 2052);
        MatrixSdk.executeFunction(app, intent, callback);
        MatrixSdk.invokeActivity(app, intent, callback);
        assertEquals(Arrays.asList(ResultCodes.NOT_INITIALIZED, ResultCodes.NOT_INITIALIZED), results);
        // invokeActivity before init starts no page.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MatrixSdk.statEvent("1", "r", "n", "9", "z", "zn", "0", "v", "p", null));
        assertFalse(MatrixSdk.statGameEvent(app, new HashMap()));
    }

    @Test
    public void afterInitFunctionsDispatchAndPagesOpen() {
        Activity game = Robolectric.buildActivity(UnityWechatActivity.class).setup().get();
        Intent intent = new Intent().putExtra("function_code", 2052);
        // executeFunction writes insdk_version "544" into the caller's intent, the same value
        // getSdkVersionCode reads. With no plugin loaded it answers PLUGIN_UNAVAILABLE.
        MatrixSdk.executeFunction(game, intent, callback);
        assertEquals("544", intent.getStringExtra("insdk_version"));
        assertEquals(ResultCodes.PLUGIN_UNAVAILABLE, results.get(0));

        MatrixSdk.invokeActivity(game, new Intent().putExtra("function_code", 257), callback);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        // The page carries a positive callback_id. Run with no plugin, ContainerActivity finishes
        // at once, and the second answer is PLUGIN_UNAVAILABLE.
        assertTrue(page.getLongExtra("callback_id", 0) > 0);
        assertTrue(Robolectric.buildActivity(ContainerActivity.class, page).setup().get().isFinishing());
        assertEquals(ResultCodes.PLUGIN_UNAVAILABLE, results.get(1));

        assertTrue(MatrixSdk.statEvent("1", "r", "n", "9", "z", "zn", "0", "v", "p", null));
        HashMap event = new HashMap();
        // statGameEvent fills qid into the map the caller passes.
        assertTrue(MatrixSdk.statGameEvent(game, event));
        assertTrue(event.containsKey("qid"));
        assertTrue(logged("StatAgent", "game_cp_event_get_user"));
        // An empty plugin list gives null.
        assertNull(MatrixSdk.getPluginInfo(new ArrayList()));
    }

    @Test
    public void metaComesFromTheManifest() {
        assertEquals(1, MatrixSdk.getVersionCode(app));
        assertEquals("YOUR_APP_KEY", MatrixSdk.getAppKey(app));
        assertEquals("com.qihoo.hidegame", MatrixSdk.getPackageName(app));
        assertEquals("YOUR_PLATFORM_ID", MatrixSdk.getPlatformId(app));
        assertEquals("YOUR_CHANNEL", MatrixSdk.getChannelName(app));
        assertEquals("1.8.0", MatrixSdk.getSdkVersionName(app));
        assertEquals(544, MatrixSdk.getSdkVersionCode(app));
    }

    @Test
    public void destroyActsOnceAndQuitIsSettable() {
        Activity game = Robolectric.buildActivity(UnityWechatActivity.class).setup().get();
        final int[] broadcasts = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("action_matrix_destroyed"));
        // The second destroy sends nothing; after the looper runs, one broadcast has arrived.
        MatrixSdk.destroy(game);
        MatrixSdk.destroy(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts[0]);

        // The flag is stored inverted: true leaves isQuitEnable false and false sets it true.
        MatrixSdk.setQuitEnabled(true);
        assertFalse(QuitView.isQuitEnable);
        MatrixSdk.setQuitEnabled(false);
        assertTrue(QuitView.isQuitEnable);
    }
}
