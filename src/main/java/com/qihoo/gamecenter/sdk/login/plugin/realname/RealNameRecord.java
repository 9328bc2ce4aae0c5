package com.qihoo.gamecenter.sdk.login.plugin.realname;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

/**
 * The device's real-name records: each user's last anti-addiction status, and the list of users
 * (qids, comma-separated) who have been through real-name registration here.
 */
public class RealNameRecord {

    private static final String FILE = "realname_record";

    public static void saveStatus(Context context, int status, String qid) {
        PrefUtil.putString(context, "status_" + qid, String.valueOf(status), FILE);
    }

    public static String getRecord(Context context) {
        return PrefUtil.getString(context, "verified", "", FILE);
    }

    public static boolean isVerified(Context context, String qid) {
        return ("," + getRecord(context) + ",").contains("," + qid + ",");
    }

    public static void setVerified(Context context, boolean verified, String qid) {
        String others = ("," + getRecord(context) + ",").replace("," + qid + ",", ",");
        String record = verified ? others + qid : others;
        PrefUtil.putString(context, "verified", record.replaceAll("^,+|,+$", ""), FILE);
    }
}
