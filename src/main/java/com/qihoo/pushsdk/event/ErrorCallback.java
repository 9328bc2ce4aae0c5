/*
 * Single-method callback through which an exception is handed to a handler.
 */
package com.qihoo.pushsdk.event;

public interface ErrorCallback {

    void onError(Exception e);
}
