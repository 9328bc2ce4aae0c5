/*
 * Stand-in for the card-pay SDK's entry (the billing service is not rebuilt): no payment is
 * made, every payment is answered unpaid (PayRetCode.PAY_FAIL).
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.paycode.PayRetCode;

public class FenteNix {

    public static void init(Activity activity, int orientation, String appId) {
        Log.i("FenteNix", "init " + appId + " orientation " + orientation);
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback, int payType) {
        callback.onPayResult(PayRetCode.PAY_FAIL, null, "unpaid: no pay service in this build");
    }
}
