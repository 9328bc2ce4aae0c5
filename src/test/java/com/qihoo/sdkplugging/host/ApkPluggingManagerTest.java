/*
 * Robolectric tests of the ApkPluggingManager singleton, which loads a main plugin APK from the
 * app's files directory and routes commands between host and plugin. They check three cases: with
 * no plugin file, init fails and every entry point returns null; with an APK that holds no
 * loadable class, init starts a load that ends by calling the finish callback once on the main
 * looper and recording the failure; DexModifyApkNotify.modifyPath swaps a downloaded file over the
 * local plugin and logs a stat under the StatAgent tag. Every test shares the one manager, so
 * @After uninitialises it.
 */
package com.qihoo.sdkplugging.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * getInstance hands every test the same object, so state left by one test would reach the next
     * without uninit().
     */
    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    /**
     * Collects the command of each call the manager makes to the host; the load-failure test
     * expects none.
     */
    private final List<Integer> hostCommands = new ArrayList<Integer>();
    private final PluggingCommandCallback host = new PluggingCommandCallback() {
        @Override
        public Object doPluggingCommand(Integer plugin, Integer version, Integer command, Object data) {
            hostCommands.add(command);
            return null;
        }
    };

    @After
    public void uninit() {
        manager.uninitPlugging();
    }

    @Test
    public void initWithoutPluginFileFails() {
        // Nothing has been written under the files directory yet, so the main plugin is missing
        // and init returns false.
        assertFalse(manager.initApkPluggingManager(activity, host, null));
        assertTrue(ApkPluggingManager.getInitErrorInfo().startsWith("main plugin not found"));
        assertFalse(manager.isPluginCanWork());
        // Each entry point must return null rather than throw while no plugin is loaded.
        assertNull(manager.doPluggingCommand(1, 31, 14, null));
        assertNull(manager.doPluggingCommand(2, 31, 70002, null));
        assertNull(manager.doPluginCommandFormHostToCurPlugin(12, "data"));
        manager.sendCommandToHostHandler(1, 31, 50008, new ArrayList<Object>());
        // Runs whatever sendCommandToHostHandler posted, so an exception in that message fails
        // this test.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getPluginInfomation(new ArrayList()));
        assertFalse(manager.isWukongPluginWork());
    }

    @Test
    public void initWithPluginFileLoadsOnItsThreadAndReportsTheFailure() throws Exception {
        // The failure message checked below contains this exact path, which is where the manager
        // looks for the main plugin.
        File apk = new File(activity.getFilesDir(), "plugin/1/plugin.apk");
        apk.getParentFile().mkdirs();
        // A valid zip with one empty classes.dex entry, so the file exists but yields no plugin
        // class.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.close();

        final List<String> finished = new ArrayList<String>();
        boolean started = manager.initApkPluggingManager(activity, host, new ApkPluggingManager.LoadPluggingCallBack() {
            @Override
            public void onLoadFinish() {
                finished.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
            }
        });
        assertTrue(started);
        // init returns true before the load ends; the callback has not run yet.
        assertTrue(finished.isEmpty());
        // Polls for up to 250 × 20 ms, about 5 s, draining the main looper each round because the
        // callback is delivered through it.
        for (int i = 0; i < 250 && finished.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one call, and it ran on the main looper.
        assertEquals("[main]", finished.toString());
        // No plugin class can be read from an APK here: the load ends and is reported as failed.
        assertFalse(manager.isPluginCanWork());
        assertEquals("main plugin load failed: " + apk.getAbsolutePath(), ApkPluggingManager.getInitErrorInfo());
        assertTrue(hostCommands.isEmpty());
    }

    /**
     * The message of the latest StatAgent log line; it throws if nothing has been logged under
     * that tag.
     */
    private String lastStat() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("StatAgent");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void modifyPathSwapsThePluginFileAndRecordsStats() throws Exception {
        manager.initApkPluggingManager(activity, host, null);
        // A file inside the wukong plugin directory makes the directory's removal at the first
        // modifyPath call observable.
        File wukong = new File(manager.getWukongPluginDir(), "lib/wukong.apk");
        wukong.getParentFile().mkdirs();
        wukong.createNewFile();
        File local = new File(activity.getFilesDir(), "plugin.apk");
        File download = new File(activity.getFilesDir(), "download.tmp");
        Files.write(local.toPath(), "old".getBytes());
        Files.write(download.toPath(), "new".getBytes());

        // Moves download.tmp over plugin.apk and logs a success stat carrying plugin id 1.
        DexModifyApkNotify.modifyPath(activity, download.getPath(), local.getPath(), "http://plugin.example/1.zip", 1);
        assertEquals("new", new String(Files.readAllBytes(local.toPath())));
        assertFalse(download.exists());
        assertFalse(new File(manager.getWukongPluginDir()).exists());
        assertTrue(lastStat().startsWith("360sdk_plugin_update_success "));
        assertTrue(lastStat().contains("pluginid=1"));

        // download.tmp was deleted by the first call, so this update fails and plugin.apk keeps
        // "new".
        DexModifyApkNotify.modifyPath(activity, download.getPath(), local.getPath(), "http://plugin.example/2.zip", 1);
        assertTrue(lastStat().startsWith("360sdk_plugin_update_fail "));
        assertEquals("new", new String(Files.readAllBytes(local.toPath())));
    }
}
