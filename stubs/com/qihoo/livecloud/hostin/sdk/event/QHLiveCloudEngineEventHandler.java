/*
 * Stand-in for the live-video SDK's engine event handler (the SDK is on no registry): the engine
 * calls these; each does nothing until overridden.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public class QHLiveCloudEngineEventHandler {

    public static class RtcStats {

        /** Seconds spent in the channel. */
        public int totalDuration;

        @Override
        public String toString() {
            return "RtcStats{totalDuration=" + totalDuration + "}";
        }
    }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onConnectionLost() {
    }
}
