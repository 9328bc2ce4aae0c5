package com.qihoo.sdkplugging.host;

/**
 * A loaded plugin's id, version and version name, as the plugin reports them.
 */
public class PluggingInfo {

    public final Integer pluggingId;
    public final Integer version;
    public final String versionName;

    public PluggingInfo(Integer pluggingId, Integer version, String versionName) {
        this.pluggingId = pluggingId;
        this.version = version;
        this.versionName = versionName;
    }
}
