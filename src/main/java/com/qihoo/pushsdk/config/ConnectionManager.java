package com.qihoo.pushsdk.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.AppMeta;
import com.qihoo.pushsdk.client.PushConfig;

/**
 * Loads the push server's address and heartbeat from the settings: the manifest meta-data
 * push.server.host, push.server.port and push.heartbeat, each overridden by a system property of
 * the same name.
 */
public class ConnectionManager {

    private static ConnectionManager instance;

    private final Context context;

    private ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance per application context.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    /**
     * Reports the config to the listener at once; a failure carries connectivity status 1 when the
     * network is not connected.
     */
    public void loadConfig(ConfigLoadListener listener, boolean nextLoadStrategy) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onConfigLoad(null, null, false, 1, nextLoadStrategy);
            return;
        }
        PushConfig config = null;
        try {
            String host = setting("push.server.host");
            if (host != null) {
                config = new PushConfig(host, Integer.parseInt(setting("push.server.port")),
                        Integer.parseInt(setting("push.heartbeat")));
            }
        } catch (Exception e) {
            // No usable setting: reported as a failed load.
        }
        listener.onConfigLoad(ConfigSource.SETTINGS, config, config != null, 0, nextLoadStrategy);
    }

    /** A system property of the name, else the manifest's meta-data. */
    private String setting(String name) {
        String value = System.getProperty(name);
        return value != null ? value : AppMeta.getMetaData(context, name);
    }

    public interface ConfigLoadListener {

        void onConfigLoad(ConfigSource source, PushConfig config, boolean isSuccess, int connectivityStatus, boolean nextLoadStrategy);
    }
}
