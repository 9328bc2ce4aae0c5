package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.account.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last login's account, token and id, kept apart from UserSession: the plugin's login
 * checks read these.
 */
public class LoginInfo {

    private static String account = null;
    private static String accessToken = null;
    private static String qid = null;

    /**
     * Takes a login page's result ({"error_code":0,"content":{...}}) into LoginInfo and
     * UserSession; any other result leaves both as they are.
     */
    public static synchronized void onLoginResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("error_code", -1) != 0) {
                return;
            }
            JSONObject content = json.getJSONObject("content");
            account = content.optString("account", null);
            accessToken = content.optString("access_token", null);
            qid = content.optString("qid", null);
            UserSession.set(content);
        } catch (JSONException e) {
            // not a login result
        }
    }

    public static synchronized void clear() {
        account = null;
        accessToken = null;
        qid = null;
        UserSession.clear();
    }

    public static synchronized String getAccount() {
        return account;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    public static synchronized String getQid() {
        return qid;
    }
}
