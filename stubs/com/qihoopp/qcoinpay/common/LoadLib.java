/*
 * Stand-in for the coin cashier's native library loader (the billing service is not rebuilt):
 * there is no cashier library to load.
 */
package com.qihoopp.qcoinpay.common;

import android.content.Context;
import android.util.Log;

public class LoadLib {

    public static void loadlib(Context context) {
        Log.i("LoadLib", "no cashier library in this build");
    }
}
