package com.qihoo.gamecenter.sdk.common.k;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import java.io.File;

/**
 * Plugin files: removes a plugin folder, and records the version of a plugin that has loaded.
 */
public class PluginFiles {

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void saveLoadedVersion(Context context, String version, String versionName) {
        PrefUtil.putString(context, "plugin_version", version, "plugin_config");
        PrefUtil.putString(context, "plugin_version_name", versionName, "plugin_config");
    }
}
