package com.qihoo.sdkplugging.host;

/**
 * The host's side of a loaded plugin's activities: holds the plugin item while it is loaded.
 */
public class ApkPluggingActivityProxy {

    private ApkPluggingItem mItem;

    public void initActivityProxy(ApkPluggingItem item) {
        mItem = item;
    }

    public void uninit() {
        mItem = null;
    }
}
