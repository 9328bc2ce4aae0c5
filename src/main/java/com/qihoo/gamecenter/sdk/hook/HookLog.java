package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.support.utils.PluginLog;

/**
 * The hooks' log: PluginLog's log.
 */
public class HookLog extends PluginLog {
}
