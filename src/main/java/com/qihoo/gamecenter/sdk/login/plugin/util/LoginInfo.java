package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.account.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last login's account, token and id, as the plugin's login checks read them: the login page's
 * result is kept in UserSession.
 */
public class LoginInfo {

    /**
     * Takes a login page's result ({"error_code":0,"content":{...}}) into UserSession; any other
     * result leaves it as it is.
     */
    public static synchronized void onLoginResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("error_code", -1) != 0) {
                return;
            }
            UserSession.set(json.getJSONObject("content"));
        } catch (JSONException e) {
            // not a login result
        }
    }

    public static synchronized void clear() {
        UserSession.clear();
    }

    public static String getAccount() {
        return UserSession.getAccount();
    }

    public static String getAccessToken() {
        return UserSession.getAccessToken();
    }

    public static String getQid() {
        return UserSession.getQid();
    }
}
