/*
 * Contract for the room controller that UnityRTCImp holds, covering room setup and exit, preview,
 * audio streams and frame buffers; UnityRTCImp assigns either HostInController or
 * GuestInController to it.
 */
package com.qihoo.unityrtc;

public interface IUserEnter {

    public void setRtcCallback(UnityRTCCallback callback);

    enum State {UNKNOW, CREATEED, JOINED, LEAVED}

    public void init(String uid, String sign);
    public void leave();
    public void preConvertUser(String uid, String sn);
    public void convertUser(String uid, String sn);
    public void closeSay();
    public void joinChannel();
    public void startPreview();
    public void stopPreview();
    public void muteAudioStream(boolean mute);

    /**
     * UnityRTCImp turns a null return here into an empty array before handing it to Unity.
     */
    public byte[] getBufferAvailable();

    public void recycleBufferAvailable();

    public int getRemoteWidth();

    public int getRemoteHeight();

    public int getLocalWidth();

    public int getLocalHeight();

    public boolean hasAvailableFrame();
    public void pullAudioStream(String uid,String sn);
    public void stopPullAudioStream(String uid,String sn);
    public void stopPullAllAudios();
    public void convertUser2(String uid, String sn);
}
