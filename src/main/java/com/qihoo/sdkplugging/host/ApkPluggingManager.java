package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.stat.StatAgent;
import com.qihoo.gamecenter.sdk.common.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the plugins (the main plugin at init) and passes commands between them and the host.
 * Plugin n lives in the app's files under plugin/n/; the main plugin's APK is plugin/1/plugin.apk,
 * where the plugin update puts it.
 */
public class ApkPluggingManager {

    private static final String TAG = "ApkPluggingManager";

    public static final int MAIN_PLUGIN_ID = 1;
    public static final int WUKONG_PLUGIN_ID = 2;

    private static final ApkPluggingManager sInstance = new ApkPluggingManager();

    private static String sInitErrorInfo;

    private final SparseArray<ApkPluggingItem> mItems = new SparseArray<ApkPluggingItem>();

    // The host's main-thread Handler: commands sent through it and the plugins' posts run there.
    private final Handler mHostHandler = new Handler(Looper.getMainLooper());

    private Activity mWorkActivity;

    public interface LoadPluggingCallBack {
        void onLoadFinish();
    }

    public interface LoadDexCallBack {
        void finish();
    }

    public static ApkPluggingManager getInstance() {
        return sInstance;
    }

    public static String getInitErrorInfo() {
        return sInitErrorInfo;
    }

    // Plugins load through DexClassLoader, which every Android level the app installs on has.
    public static boolean isSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean apkPluginIsWork() {
        return getInstance().isPluginCanWork();
    }

    /**
     * Returns false, with the reason in getInitErrorInfo, when the main plugin is missing or its
     * load cannot start; otherwise loads it on its own thread and calls onLoadFinish on this thread's
     * looper when the load has finished, successful or not.
     */
    public boolean initApkPluggingManager(Activity activity, PluggingCommandCallback commandCallback,
                                          final LoadPluggingCallBack loadPluggingCallBack) {
        mWorkActivity = activity;
        sInitErrorInfo = null;
        File apk = new File(getPluginDir(MAIN_PLUGIN_ID), "plugin.apk");
        if (!apk.isFile()) {
            sInitErrorInfo = "main plugin not found: " + apk;
            return false;
        }
        final ApkPluggingItem item = new ApkPluggingItem();
        mItems.put(MAIN_PLUGIN_ID, item);
        Integer ret = item.initApkPluggingItem(MAIN_PLUGIN_ID, activity, apk.getAbsolutePath(), null, mHostHandler,
                new HostCallback(commandCallback), new LoadDexCallBack() {
                    @Override
                    public void finish() {
                        if (!item.isLoadOk()) {
                            sInitErrorInfo = "main plugin load failed: " + item.mApkPath;
                        }
                        Logger2.debug(TAG, "main plugin loaded: ", item.isLoadOk());
                        if (loadPluggingCallBack != null) {
                            loadPluggingCallBack.onLoadFinish();
                        }
                    }
                });
        if (ret != 0) {
            mItems.remove(MAIN_PLUGIN_ID);
            sInitErrorInfo = "main plugin init error " + ret + ": " + apk;
            return false;
        }
        return true;
    }

    private File getPluginDir(int pluginId) {
        return new File(mWorkActivity.getFilesDir(), "plugin" + File.separator + pluginId);
    }

    public String getWukongPluginDir() {
        if (mWorkActivity == null) {
            return null;
        }
        return getPluginDir(WUKONG_PLUGIN_ID).getAbsolutePath();
    }

    public Activity getWorkActivity() {
        return mWorkActivity;
    }

    private boolean isPluginWork(int pluginId) {
        ApkPluggingItem item = mItems.get(pluginId);
        return item != null && item.isLoadOk();
    }

    public boolean isPluginCanWork() {
        return isPluginWork(MAIN_PLUGIN_ID);
    }

    public boolean isWukongPluginWork() {
        return isPluginWork(WUKONG_PLUGIN_ID);
    }

    /**
     * Hands the command to the plugin with that id; null when it is not loaded.
     */
    public Object doPluggingCommand(Integer plugin, Integer mainPluginVersion, Integer commandType, Object data) {
        ApkPluggingItem item = mItems.get(plugin);
        if (item == null) {
            Logger2.debug(TAG, "no plugin ", plugin, " for command ", commandType);
            return null;
        }
        return item.doHostCommandInItem(commandType, data);
    }

    public Object doPluginCommandFormHostToCurPlugin(Integer commandType, Object data) {
        return doPluggingCommand(MAIN_PLUGIN_ID, null, commandType, data);
    }

    /**
     * The same as doPluggingCommand, run later on the host's main thread.
     */
    public void sendCommandToHostHandler(final Integer plugin, final Integer mainPluginVersion,
                                         final Integer commandType, final Object data) {
        mHostHandler.post(new Runnable() {
            @Override
            public void run() {
                doPluggingCommand(plugin, mainPluginVersion, commandType, data);
            }
        });
    }

    public void eventToHostQHStat(Context context, String eventId, HashMap map) {
        StatAgent.onEventWithParams(context, eventId, map);
    }

    /**
     * The main plugin's id, version and version name; null when it is not working.
     */
    public PluggingInfo getPluginInfomation(ArrayList args) {
        if (!isPluginCanWork()) {
            return null;
        }
        ApkPluggingItem item = mItems.get(MAIN_PLUGIN_ID);
        return new PluggingInfo(item.getPluggingId(), item.getPluggingVersion(), item.getPluggingVersionName());
    }

    public void uninitPlugging() {
        for (int i = 0; i < mItems.size(); i++) {
            mItems.valueAt(i).uninit();
        }
        mItems.clear();
        mWorkActivity = null;
    }
}
