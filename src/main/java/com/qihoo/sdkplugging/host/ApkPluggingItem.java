/*
 * Loads one plugin apk into the host in stages. initApkPluggingItem extracts the apk's native
 * libraries for the device ABI and asks DexModifyApkNotify to build a DexClassLoader off the
 * calling thread. The completion callback then runs initItem, which resolves the plugin's
 * ApkPlugging class by reflection, creates an instance, calls its initApkPlugging and keeps its
 * doHostCommand method. Every later query (id, version, version name, teardown) goes through
 * doHostCommandInItem with a numeric command code. isLoadOk turns true only after initItem has
 * created that instance and the activity proxy.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.k.PluginFiles;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkPluggingItem {

    private static String TAG = "ApkPluggingItem";

    /**
     * Assigned only in initItem, from the loader handed back by DexModifyApkNotify's callback.
     */
    public DexClassLoader mDexClassLoader;

    public Class mApkInterfaceLocalClass;

    private Method mInitApkPluggingMethod;
    private Method mDoHostCommand;

    public Integer mPluggingId;

    /**
     * Set in initApkPluggingItem before the dex directory is resolved, and used again by initItem
     * to save the loaded version.
     */
    private Activity mContext;

    private Object mInterfaceObj;

    public String mApkPath;

    public ApkPluggingActivityProxy mActivityProxy;

    /**
     * Set true only by initItem; clearObj does not reset it, nor mPluggingId or mContext.
     */
    public boolean isLoadOk = false;

    public ApkPluggingItem() {
        clearObj();
    }

    /**
     * Drops the reflective handles, loader, proxy and path so that doHostCommandInItem becomes a
     * no-op returning null.
     */
    private void clearObj() {
        mApkPath = "";
        mInitApkPluggingMethod = null;
        mDoHostCommand = null;
        mApkInterfaceLocalClass = null;
        mDexClassLoader = null;
        mInterfaceObj = null;
        mActivityProxy = null;
    }

    // Copies the .so files for the current CPU ABI out of the plugin apk; returns the target dir or null on error.
    private String unZipSoFile(String zipPath, Context context) {
        // For example, files dir "/data/data/app/files" gives "/data/data/app/files/playerlib/",
        // and on an armeabi-v7a device the matched prefix is "assets/playerlib/armeabi-v7a".
        String targePath = context.getFilesDir() + File.separator + "playerlib" + File.separator;
        String inZipSplitPath = "assets/playerlib/" + Build.CPU_ABI;
        try {
            ZipFile zipfile = new ZipFile(zipPath);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                } else {
                    boolean isZipEntryGood = false;
                    // The do-while(false) lets each failed test break to one rejection point: an
                    // entry is kept only if its name has no "../", contains ".so" and contains the
                    // ABI path, e.g. "assets/playerlib/armeabi-v7a/libplayer.so".
                    do {
                        if (entry.getName().contains("../")) {
                            break;
                        }
                        if (!entry.getName().contains(".so")) {
                            break;
                        }
                        if (!entry.getName().contains(inZipSplitPath)) {
                            break;
                        }
                        isZipEntryGood = true;
                    } while (false);
                    if (!isZipEntryGood) {
                        continue;
                    }
                    byte[] buffer = new byte[1024];
                    String zipSplitPath = entry.getName();
                    // The library name is the text after the last separator, so
                    // "assets/playerlib/armeabi-v7a/libplayer.so" becomes "libplayer.so" and lands
                    // flat in the target directory.
                    int zuiHou = zipSplitPath.lastIndexOf(File.separator);
                    String soName = zipSplitPath.substring(zuiHou + 1);

                    File file = new File(targePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    file = new File(targePath + soName);
                    // A file of the same name that is already extracted is kept as is and the
                    // entry is skipped.
                    if (file.exists()) {
                        continue;
                    }
                    BufferedOutputStream bufOut = new BufferedOutputStream(new FileOutputStream(file));
                    BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
                    int readedBytes;
                    while ((readedBytes = inputStream.read(buffer)) != -1) {
                        bufOut.write(buffer, 0, readedBytes);
                    }
                    inputStream.close();
                    bufOut.close();
                }
            }
            zipfile.close();
        } catch (Exception e) {
            Log.i("jw", "unzip so error:" + Log.getStackTraceString(e));
            // Any failure yields null, which initApkPluggingItem passes on as the native library
            // search path.
            targePath = null;
        }
        return targePath;
    }

    /**
     * Calls the plugin's doHostCommand on the stored instance; returns null when the item is not
     * initialized or the call throws.
     */
    public Object doHostCommandInItem(Integer nCmd, Object paramObj) {
        Object obj = null;
        if (mDoHostCommand != null) {
            if ((mApkInterfaceLocalClass != null) && (mInterfaceObj != null)) {
                try {
                    obj = mDoHostCommand.invoke(mInterfaceObj, nCmd, paramObj);
                } catch (Exception e) {
                    Log.e(TAG, "doHostCommandInItem error:" + e.getMessage() + " path:" + mApkPath);
                    return null;
                }
            }
        }
        return obj;
    }

    public String getPluggingCopyDexDir() {
        if (mContext == null)
            return null;
        // With plugging id 7 the directory name is "dex_7", so each plugin gets its own
        // optimized-dex directory.
        return mContext.getDir(getPluggingCopyDexDirName(), Context.MODE_PRIVATE).getAbsolutePath();
    }

    public String getPluggingCopyDexDirName() {
        return "dex_" + mPluggingId;
    }

    public Integer getPluggingId() {
        return (Integer) doHostCommandInItem(1, null);
    }

    public Integer getPluggingVersion() {
        return (Integer) doHostCommandInItem(2, null);
    }

    public String getPluggingVersionName() {
        return (String) doHostCommandInItem(6, null);
    }

    /**
     * Returns -1 for a null context or empty path, -2 when the manager reports the phone
     * unsupported, -9996 on error, and 0 once loading has merely been started; the status from
     * initItem is not returned here.
     */
    @SuppressLint("NewApi")
    public Integer initApkPluggingItem(final Integer pluggingId, final Activity context, final String apkPath, final Object paramObj, final Handler handler, final HostCallback hcb, final ApkPluggingManager.LoadDexCallBack loadDexCallBack) {
        if (context == null) {
            return -1;
        }

        if (apkPath == null || apkPath.length() <= 0) {
            return -1;
        }

        if (!ApkPluggingManager.isSupport()) {
            return -2; // unsupport current phone
        }

        try {
            // mContext must be assigned before getPluggingCopyDexDir, which returns null without
            // it.
            mApkPath = apkPath;
            mPluggingId = pluggingId;
            mContext = context;
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            if (classLoader == null) {
                return -9996;
            }

            String optimizedDirectory = getPluggingCopyDexDir();
            long startTime = System.currentTimeMillis();
            final String libraryPath = unZipSoFile(apkPath, context);

            DexLoaderFinishCallback dexLoaderFinishCallback = new DexLoaderFinishCallback() {

                @Override
                public void onfinished(DexClassLoader dexLoader) {
                    initItem(dexLoader, pluggingId, context, apkPath, paramObj, handler, hcb);
                    if (loadDexCallBack != null) {
                        loadDexCallBack.finish();
                    }
                }
            };

            // Loading is asynchronous: initItem and the caller's loadDexCallBack run later on the
            // thread that made this call.
            DexModifyApkNotify.getDexLoader(apkPath, optimizedDirectory, libraryPath, classLoader, dexLoaderFinishCallback);

        } catch (Exception e) {
            Log.e(TAG, "initApkPluggingItem error:" + e.getMessage() + " path:" + mApkPath);
            return -9996; // error happen
        }

        return 0;
    }

    @SuppressLint("NewApi")
    public Integer initItem(DexClassLoader dexLoader, Integer pluggingId, Activity context, String apkPath, Object paramObj, Handler handler, HostCallback hcb) {
        mDexClassLoader = dexLoader;
        Integer status = -1;
        try {
            // Throws instead of returning null when the class is absent, so that case ends in the
            // catch block with -1.
            mApkInterfaceLocalClass = mDexClassLoader.loadClass("com/qihoo/sdkplugging/plugging/ApkPlugging");
            if (mApkInterfaceLocalClass == null) {
                return -9997; // init apkplugging interface lost
            }
            mInitApkPluggingMethod = mApkInterfaceLocalClass.getMethod("initApkPlugging", Integer.class, Activity.class,
                    String.class, Object.class, Handler.class, Object.class);
            if (mInitApkPluggingMethod == null) {
                return -9998; // init apkplugging lost
            }

            mDoHostCommand = mApkInterfaceLocalClass.getMethod("doHostCommand", Integer.class, Object.class);
            if (mDoHostCommand == null) {
                return -9997; // do command apkplugging interface lost
            }
            mInitApkPluggingMethod.setAccessible(true);
            mDoHostCommand.setAccessible(true);
            mInterfaceObj = mApkInterfaceLocalClass.getConstructor().newInstance();
            // The returned status is the plugin's own answer and becomes initItem's result.
            status = (Integer) mInitApkPluggingMethod.invoke(mInterfaceObj, pluggingId, context, apkPath, paramObj, handler, hcb);

            // The proxy and load flag are set only after initApkPlugging returns; the version save
            // that follows sends commands 2 and 6 through doHostCommandInItem, which needs
            // mDoHostCommand and mInterfaceObj already set.
            mActivityProxy = new ApkPluggingActivityProxy();
            mActivityProxy.initActivityProxy(this);

            // 成功加载后设置标志位
            setLoadOk(true);

            //初始化成功时，记录
            PluginFiles.saveLoadedVersion(mContext, String.valueOf(getPluggingVersion()), getPluggingVersionName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return status;
    }

    public boolean isLoadOk() {
        return isLoadOk;
    }

    public void setLoadOk(boolean isLoadOk) {
        this.isLoadOk = isLoadOk;
    }

    /**
     * Command 5 must go out before clearObj, because once the method and instance are cleared
     * doHostCommandInItem skips the call.
     */
    public void uninit() {
        doHostCommandInItem(5, null);
        if (mActivityProxy != null) {
            mActivityProxy.uninit();
        }
        clearObj();
    }
}
