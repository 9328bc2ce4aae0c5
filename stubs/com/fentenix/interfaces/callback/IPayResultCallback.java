/*
 * Stand-in for the card-pay SDK's result callback (the billing service is not rebuilt).
 */
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
