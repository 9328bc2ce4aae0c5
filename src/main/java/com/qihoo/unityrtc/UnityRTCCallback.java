/*
 * Room events a controller reports; UnityRTCImp forwards each to Unity under its own name.
 */
package com.qihoo.unityrtc;

public interface UnityRTCCallback {
    void onCreateSuccess(String roomid);
    void onCreateError(String info);
    void onJoinSuccess(String roomid);
    void onJoinError(String error);
    void onConnectionLost(String info);
    void onErrorInfo(String info);
}
