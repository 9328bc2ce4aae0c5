package com.qihoo.sdkplugging.host;

import dalvik.system.DexClassLoader;

/**
 * Told on the loading thread's Handler when a plugin's class loader has been made.
 */
public interface DexLoaderFinishCallback {

    void onfinished(DexClassLoader dexLoader);
}
