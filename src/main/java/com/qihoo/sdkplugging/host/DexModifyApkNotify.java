/*
 * Builds and shares one DexClassLoader for plugin apks and swaps a downloaded plugin file into
 * place. getDexLoader runs realLoad on a new thread and posts the result back through a Handler to
 * the calling thread, while a static flag makes overlapping requests return early. modifyPath
 * replaces the local apk with the downloaded one, records the download url's MD5 and reports the
 * outcome as a statistics event. Because the loader lives in a static field, every caller in the
 * process receives whatever instance realLoad last stored.
 */
package com.qihoo.sdkplugging.host;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.k.Md5Util;
import com.qihoo.gamecenter.sdk.common.k.PluginFiles;
import com.qihoo.gamecenter.sdk.common.k.SdkEnv;
import com.qihoo.gamecenter.sdk.common.stat.StatAgent;
import com.qihoo.gamecenter.sdk.common.util.Logger2;
import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.HashMap;

public class DexModifyApkNotify {

    private static DexClassLoader mDexClassLoader;

    /**
     * True from the start of a request until its callback has run on the posting thread.
     */
    private static boolean isDexLoading = false;


    private static String TAG = DexModifyApkNotify.class.getSimpleName();


    /**
     * A call made while another load is in progress returns at once and its callback is never
     * invoked.
     */
    public static synchronized void getDexLoader(final String dexPath, final String optimizedDirectory,
                                                 final String librarySearchPath, final ClassLoader parent, final DexLoaderFinishCallback callback) {
        if (isDexLoading) {
            return;
        }
        isDexLoading = true;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            public void run() {
                realLoad(dexPath, optimizedDirectory, librarySearchPath, parent);
                handler.post(new Runnable() {

                    public void run() {
                        // 回到创建 Handler 的线程中回调
                        callback.onfinished(mDexClassLoader);
                        // Cleared only after the callback, so a new request issued from inside the
                        // callback is still ignored.
                        isDexLoading = false;
                    }
                });
            }
        }).start();

    }

    public static synchronized void modifyPath(Context context, String downloadPath, String localPath, String url,
                                               int pluginId) {
        if (context == null || TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(localPath)) {
            return;
        }

        Logger2.debug(TAG, "loacl path = " + localPath + " download path = " + downloadPath);
        File localF = new File(localPath);
        File srcF = new File(downloadPath);
        // The old local file is removed only when a download exists; if the download is missing,
        // renameTo fails and the fail event is sent.
        if (srcF.exists()) {
            localF.delete();
        }
        Logger2.debug(TAG, "srcF exists = " + srcF.exists());
        boolean result = srcF.renameTo(new File(localPath));
        Logger2.debug(TAG, "srcF.renameTo = " + result);
        HashMap<String, String> reportData = new HashMap<String, String>();
        reportData.put("pluginid", String.valueOf(pluginId));
        reportData.put("url", url);
        reportData.put("netType", String.valueOf(SdkEnv.getNetworkType(context)));
        reportData.put("os", android.os.Build.VERSION.RELEASE);
        reportData.put("androidversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
        reportData.put("model", android.os.Build.MODEL);
        // On success the url's MD5 is stored under "zip_plugin_download_url_" plus the plugin id
        // in the "plugin_config" preferences, and the plugin directory is deleted recursively.
        if (result) {
            PrefUtil.putString(context, "zip_plugin_download_url_" + pluginId, Md5Util.md5(url), "plugin_config");
            String path = ApkPluggingManager.getInstance().getWukongPluginDir();
            if (!TextUtils.isEmpty(path)) {
                PluginFiles.deleteRecursively(new File(path));
            }
            StatAgent.onEventWithParams(context, "360sdk_plugin_update_success", reportData);
        } else {
            StatAgent.onEventWithParams(context, "360sdk_plugin_update_fail", reportData);
        }
    }

    public static synchronized void realLoad(String dexPath, String optimizedDirectory, String librarySearchPath,
                                             ClassLoader parent) {
        // From SDK version code 500 upward the first loader is kept for the life of the process,
        // so a later call with another dexPath still gets the first one; below 500 every call
        // builds a new loader.
        if (SdkEnv.getSdkVersionCode() >= 500) {
            if (mDexClassLoader == null) {
                mDexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
            }

        } else {
            mDexClassLoader = new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
        }
    }
}
