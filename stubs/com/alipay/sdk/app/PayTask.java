/*
 * Stand-in for Alipay's pay task (the billing service is not rebuilt): no payment is made, every
 * order is answered unpaid (result status 4000, payment failed).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={unpaid: no pay service in this build};result={}";
    }
}
