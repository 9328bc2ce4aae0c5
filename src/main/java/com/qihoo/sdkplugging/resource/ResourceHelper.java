package com.qihoo.sdkplugging.resource;

import android.content.Context;

public class ResourceHelper {

    /**
     * Tells whether push notifications on this device model must keep the default drawable instead
     * of a downloaded icon. No model is known to need it, so each shows the downloaded icon.
     */
    public static boolean isDefaultDrawable(String model, Context context) {
        return false;
    }
}
