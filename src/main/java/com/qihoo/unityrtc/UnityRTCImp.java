/*
 * Keeps at most one room controller and routes every Unity-side RTC call to it. createRoom
 * installs a HostInController, joinRoom either installs a GuestInController or reuses the current
 * controller, and leaveRoom clears it. Between those calls the preview, audio and frame methods
 * act on whichever controller is set. Every controller gets the same callback, which relays room
 * events to Unity's GameMain object. When no controller is set, calls that need one return -1, 0,
 * false or null, or do nothing.
 */
package com.qihoo.unityrtc;

import android.text.TextUtils;

import com.qihoo.unityrtc.controller.GuestInController;
import com.qihoo.unityrtc.controller.HostInController;
import com.unity3d.player.UnityPlayer;

import logger.XLog;

public class UnityRTCImp {

    /**
     * Null means no room is active; the controller's concrete type decides what joinRoom does with
     * an existing controller.
     */
    private IUserEnter userController;

    /**
     * Each event is logged and then sent to GameMain under a method of the same name, with the
     * room id or error text as the only argument.
     */
    private UnityRTCCallback callback = new UnityRTCCallback() {

        @Override
        public void onCreateSuccess(String roomid) {
            XLog.debug("Avery", "onCreateSuccess");
            UnityPlayer.UnitySendMessage("GameMain", "onCreateSuccess", roomid);
        }

        @Override
        public void onCreateError(String info) {
            XLog.debug("Avery", "onCreateError");
            UnityPlayer.UnitySendMessage("GameMain", "onCreateError", info);
        }

        @Override
        public void onJoinSuccess(String roomid) {
            XLog.debug("Avery", "onJoinSuccess");
            UnityPlayer.UnitySendMessage("GameMain", "onJoinSuccess", roomid);
        }

        @Override
        public void onJoinError(String error) {
            XLog.debug("Avery", "onJoinError");
            UnityPlayer.UnitySendMessage("GameMain", "onJoinError", error);
        }

        @Override
        public void onConnectionLost(String info) {
            XLog.debug("Avery", "onConnectionLost");
            UnityPlayer.UnitySendMessage("GameMain", "onConnectionLost", info);
        }

        @Override
        public void onErrorInfo(String info) {
            XLog.debug("Avery", "onErrorInfo " + info);
            UnityPlayer.UnitySendMessage("GameMain", "onErrorInfo", info);
        }


    };

    // RTC api

    public int createRoom(String uid, String sign) {
        XLog.debug("Avery", "createRoom uid:" + uid);
        // Both values are required; rejecting them here returns -1 before any controller is built,
        // so the current one is left as is.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sign)) {
            return -1;
        }

        // Any controller already set is replaced by this new host controller.
        userController = new HostInController();
        userController.setRtcCallback(callback);
        userController.init(uid,sign);
        return 0;
    }

    public int joinRoom(String roomid, String uid, String sign) {
        XLog.debug("Avery", "joinRoom uid:" + uid + " roomid:" + roomid);
        if (TextUtils.isEmpty(roomid) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(sign)) {
            return -1;
        }

        // There are three cases. With no controller, a guest is built for roomid. An existing
        // guest is initialised again with the new uid and sign. An existing host, for example
        // right after createRoom, just joins its channel, and roomid, uid and sign are not passed
        // on.
        if (userController == null) {
            userController = new GuestInController(roomid);
            userController.setRtcCallback(callback);
            userController.init(uid,sign);
        } else {
            if (userController instanceof GuestInController) {
                userController.init(uid,sign);
            } else if (userController instanceof HostInController) {
                userController.joinChannel();
            }
        }
        return 0;
    }

    public int leaveRoom() {
        XLog.debug("Avery", "leaveRoom");
        if (userController != null) {
            userController.leave();
            // Clearing the field makes the next createRoom or joinRoom build a new controller, and
            // makes a second leaveRoom return -1.
            userController = null;
            return 0;
        }

        return -1;
    }


    // 预转粉未启用，始终返回 -1
    public int preConvertUser(String uid, String sn) {
        XLog.debug("Avery", "preConvertUser uid:" + uid + " sn:" + sn);
        return -1;
    }


    public int convertUser(String uid, String sn) {
        XLog.debug("Avery", "convertUser uid:" + uid + " sn:" + sn);
        // Returns -1 for an empty uid or sn, or when there is no room, without reaching the
        // controller.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sn)) {
            return -1;
        }

        if (userController == null) {
            return -1;
        }

        userController.convertUser(uid,sn);

        return 0;
    }

    /**
     * 只关闭麦克风
     */
    public void closeMic() {
        XLog.debug("Avery", "closeMic");
        if (userController != null) {
            userController.closeSay();
        }
    }

    // texture api

    /**
     * 获取当前beauty处理的图像data global
     */
    public byte[] getTextureData() {
        // Null means there is no controller and an empty array means the controller has no ready
        // buffer, so callers can tell the two apart.
        byte[] data = null;
        if (userController != null) {
            data = userController.getBufferAvailable();
            if (data == null) {
                data = new byte[0];
            }
        }
        return data;
    }

    public void recycleTextureData() {
        if (userController != null) {
            userController.recycleBufferAvailable();
        }
    }

    /**
     * Without a controller, every size getter returns 0.
     */
    public int getRemoteWidth() {
        return userController != null ? userController.getRemoteWidth() : 0;
    }

    public int getRemoteHeight() {
        return userController != null ? userController.getRemoteHeight() : 0;
    }

    public int getLocalWidth() {
        return userController != null ? userController.getLocalWidth() : 0;
    }

    public int getLocalHeight() {
        return userController != null ? userController.getLocalHeight() : 0;
    }

    public boolean hasAvailableFrame() {
        return userController != null ? userController.hasAvailableFrame() : false;
    }


    /**
     * Preview calls are silently skipped when no room exists.
     */
    public void startPreview() {
        if (userController != null) {
            XLog.debug("Avery", "startPreview");
            userController.startPreview();
        }
        return;
    }


    public void stopPreview() {
        if (userController != null) {
            XLog.debug("Avery", "stopPreview");
            userController.stopPreview();
        }
        return;
    }

    /**
     * Returns -1 only when no controller is set; the flag itself is passed through unchanged.
     */
    public int muteLocalAudioStream(boolean mute) {
        XLog.debug("Avery", "muteLocalAudioStream " + mute);
        if (userController != null) {
            userController.muteAudioStream(mute);

            return 0;
        }

        return -1;
    }

    /**
     * Uses the same checks as convertUser: an empty uid or sn, or no controller, gives -1.
     */
    public int pullAudioStream(String uid,String sn){
        XLog.debug("Avery", "pullAudioStream uid " + uid+" sn "+sn);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sn)) {
            return -1;
        }

        if (userController == null) {
            return -1;
        }

        userController.pullAudioStream(uid,sn);

        return 0;
    }


    /**
     * Mirrors pullAudioStream, telling the controller to stop that user's stream.
     */
    public int stopPullAudioStream(String uid,String sn){
        XLog.debug("Avery", "stopPullAudioStream uid " + uid+" sn "+sn);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sn)) {
            return -1;
        }

        if (userController == null) {
            return -1;
        }

        userController.stopPullAudioStream(uid,sn);

        return 0;
    }
}
