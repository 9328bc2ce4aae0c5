package com.qihoo.sdkplugging.host;

/**
 * Answers the numbered commands a plugin sends to the host.
 */
public interface PluggingCommandCallback {

    Object doPluggingCommand(Integer plugin, Integer mainPluginVersion, Integer commandType, Object data);
}
