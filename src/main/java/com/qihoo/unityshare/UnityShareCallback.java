package com.qihoo.unityshare;

/**
 * Results of a WeChat share, and the share link that opened the game, reported to Unity.
 */
public interface UnityShareCallback {

    void weChatShareOpenUrl(String json);

    void weChatShareSuccess(String json);

    void weChatShareCancel(String content);

    void weChatShareFail(String content);
}
