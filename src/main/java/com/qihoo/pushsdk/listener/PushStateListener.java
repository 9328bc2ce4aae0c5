package com.qihoo.pushsdk.listener;

import com.qihoo.pushsdk.message.PushMessageBatch;

/**
 * What a push client reports to its owner.
 */
public interface PushStateListener {

    /**
     * Returns whether the messages were taken; only then are they acknowledged.
     */
    boolean onMessage(PushMessageBatch batch);

    void onBindSucceeded();

    void onConnectCanceled();
}
