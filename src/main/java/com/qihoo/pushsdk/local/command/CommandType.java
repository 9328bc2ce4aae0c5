package com.qihoo.pushsdk.local.command;

/**
 * Commands PushService takes with its action_cmd action.
 */
public enum CommandType {
    /** args[0] "true" or "false" turns the push file log on or off. */
    ToggleFileLog
}
