package com.qihoo.pushsdk.config;

/**
 * Where a push config was read from.
 */
public enum ConfigSource {
    /** The app's settings: the manifest meta-data, or a system property of the same name. */
    SETTINGS
}
