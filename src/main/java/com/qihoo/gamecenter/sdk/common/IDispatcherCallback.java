package com.qihoo.gamecenter.sdk.common;

/**
 * Receives the result of an SDK function, as the text the function gives back.
 */
public interface IDispatcherCallback {

    void onFinished(String data);
}
