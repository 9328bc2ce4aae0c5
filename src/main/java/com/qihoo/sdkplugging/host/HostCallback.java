package com.qihoo.sdkplugging.host;

/**
 * Handed to a plugin at its init: the plugin's commands to the host go through it to the host's
 * PluggingCommandCallback.
 */
public class HostCallback {

    private final PluggingCommandCallback mCommandCallback;

    public HostCallback(PluggingCommandCallback commandCallback) {
        mCommandCallback = commandCallback;
    }

    public Object doPluggingCommand(Integer plugin, Integer mainPluginVersion, Integer commandType, Object data) {
        return mCommandCallback.doPluggingCommand(plugin, mainPluginVersion, commandType, data);
    }
}
