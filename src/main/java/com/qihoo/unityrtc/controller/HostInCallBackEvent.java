/*
 * WorkerThread.setWorkerEvent registers an implementation with HostInCallback, replacing the one
 * it set before, so the engine's join, leave, error, user and remote-video events reach that
 * controller.
 */
package com.qihoo.unityrtc.controller;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;

/**
 * The engine events HostInCallback hands on to each registered controller.
 */
public interface HostInCallBackEvent {

    void onJoinChannelSuccess(String channel, String uid, int elapsed);

    void onError(int err);

    void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed);

    void onUserJoined(String uid, int elapsed);

    void onUserOffline(String uid, int reason);

    void onConnectionLost();

    void onLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats);
}
