package com.qihoo.unitylogin;

/**
 * Results of a WeChat login, reported to Unity.
 */
public interface UnityLoginCallback {

    void authSuccess(String code);

    void authFailed(String content);

    void noInstallWechat();
}
