package com.qihoo.gamecenter.sdk.common.account;

import org.json.JSONObject;

/**
 * The logged-in user's session as the login result gave it; cleared by logout.
 */
public class UserSession {

    private static JSONObject user = new JSONObject();

    /** Takes the user's fields from a login result's "content". */
    public static synchronized void set(JSONObject content) {
        user = content == null ? new JSONObject() : content;
    }

    public static synchronized void clear() {
        user = new JSONObject();
    }

    private static synchronized String get(String key) {
        return user.optString(key, null);
    }

    public static String getThirdPartyAccount() {
        return get("third_party_account");
    }

    public static String getThirdPartyAccessToken() {
        return get("third_party_access_token");
    }

    public static String getQt() {
        return get("qt");
    }

    public static String getQid() {
        return get("qid");
    }

    public static String getAccessToken() {
        return get("access_token");
    }

    public static String getAccount() {
        return get("account");
    }
}
