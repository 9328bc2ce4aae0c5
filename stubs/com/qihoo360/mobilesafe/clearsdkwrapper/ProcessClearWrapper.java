/*
 * Stand-in for the security app's process cleaner ("game acceleration"; the security app is not
 * rebuilt): boot logs the request and clears nothing.
 */
package com.qihoo360.mobilesafe.clearsdkwrapper;

import android.app.Activity;
import android.util.Log;

public class ProcessClearWrapper {

    private final Activity activity;

    public ProcessClearWrapper(Activity activity) {
        this.activity = activity;
    }

    public void boot() {
        Log.i("ProcessClearWrapper", "boot for " + activity.getPackageName());
    }
}
