/*
 * Single entry point that Unity calls for RTC features: a lazily created instance owns one
 * UnityRTCImp and passes every call straight to it, returning its result unchanged. initSDK is a
 * separate static call that runs the one-time UnityRTCSDK setup with the application. Return codes
 * and Unity callbacks come from UnityRTCImp. The methods here only fix the public names, so
 * startPullAudioStream reaches pullAudioStream.
 */
package com.qihoo.unityrtc;

import android.app.Application;

public class UnityRTCInterface {

    /**
     * Created once in the private constructor, so all calls share its room controller.
     */
    private UnityRTCImp uRtc;

    /**
     * After the first call, later calls only print a line, because UnityRTCSDK guards its setup
     * with a flag.
     */
    public static void initSDK(Application application){
        UnityRTCSDK.getInstance().init(application);
    }

    private static UnityRTCInterface instance = null;
    /**
     * Created on the first call and reused afterwards, so every caller shares one UnityRTCImp.
     */
    public static UnityRTCInterface getInstance(){
        if(instance == null){
            instance = new UnityRTCInterface();
        }
        return instance;
    }

    private UnityRTCInterface(){
        uRtc = new UnityRTCImp();
    }


    /****** RTC api *********/

    /**
     * 0:成功 -1：失败
     * 监听方法：
     * public void onCreateSuccess(String roomId)
     * public void onCreateError(String error)
     */
    public int createRoom(String uid, String sign){
        return uRtc.createRoom(uid, sign);
    }

    /**
     * 0：成功 -1：失败
     *      监听方法：
     *      public void onJoinSuccess(String sn)
     *      public void onJoinError(String error)
     */
    public int joinRoom(String roomid, String uid, String sign){
        return uRtc.joinRoom(roomid, uid, sign);
    }

    /**
     * 0：成功 -1：失败
     */
    public int leaveRoom(){
        return uRtc.leaveRoom();
    }

    /**
     * 预转粉未启用，始终返回 -1
     */
    public int preConvertUser(String uid, String sn){
        return uRtc.preConvertUser(uid, sn);
    }

    /**
     * 0：成功 -1：失败
     */
    public int convertUser(String uid, String sn){
        return uRtc.convertUser(uid, sn);
    }

    public void closeMic(){
        uRtc.closeMic();
    }

    public boolean hasAvailableFrame() {
        return uRtc.hasAvailableFrame();
    }

    /**
     * Returns null when no room exists and an empty array when no frame buffer is ready.
     */
    public byte[] getTextureData() {
        return uRtc.getTextureData();
    }

    public void recycleTextureData() {
        uRtc.recycleTextureData();
    }

    public int getRemoteWidth() {
        return uRtc.getRemoteWidth();
    }

    public int getRemoteHeight() {
        return uRtc.getRemoteHeight();
    }

    public int getLocalWidth() {
        return uRtc.getLocalWidth();
    }

    public int getLocalHeight() {
        return uRtc.getLocalHeight();
    }



    /**
     * 开启本地视频预览
     */
    public void startPreview() {
        uRtc.startPreview();
    }

    /**
     * 停止本地视频预览
     */
    public void stopPreview() {
        uRtc.stopPreview();
    }

    /**
     * 暂停/恢复推送本地音频流
     *
     * @param mute true:暂停推送本地音频流 false:恢复推送本地音频流
     * @return 0:成功 －1:失败
     */
    public int muteLocalAudioStream(boolean mute) {
        return uRtc.muteLocalAudioStream(mute);
    }


    public int startPullAudioStream(String uid, String sn) {
        return uRtc.pullAudioStream(uid, sn);
    }


    public int stopPullAudioStream(String uid, String sn) {
        return uRtc.stopPullAudioStream(uid, sn);
    }
}
