/*
 * Looks up a dispatcher callback by function code in a lazily created singleton's entry list,
 * answering null whenever the list is absent, the plugin system reports it is not working, or no
 * entry carries that code.
 */
package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class CallbackRegistry
{
    private static class InstanceHolder
    {
        static final CallbackRegistry INSTANCE = new CallbackRegistry();
    }

    public static CallbackRegistry getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private ArrayList entries = null;
    private class CallbackEntry
    {
        public int functionCode;
        public IDispatcherCallback callback;
    }

    public IDispatcherCallback getCallback(int functionCode)
    {
        // Both guards yield null, just like an unmatched code, so a caller cannot tell an inactive
        // plugin from a code that has no entry.
        if(entries == null || !ApkPluggingManager.apkPluginIsWork()) return null;

        for (int i = 0; i < entries.size(); i++) {
            CallbackEntry entry = (CallbackEntry)entries.get(i);
            if(entry != null && entry.functionCode == functionCode)
            {
                return entry.callback;
            }
        }
        return null;
    }
}
