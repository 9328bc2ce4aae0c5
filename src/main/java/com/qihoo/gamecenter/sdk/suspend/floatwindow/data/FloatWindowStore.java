package com.qihoo.gamecenter.sdk.suspend.floatwindow.data;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The float window's stored data. The card package reads the cards from it, a JSON array of
 * objects with name and value.
 */
public class FloatWindowStore {

    public static final String PREFS_NAME = "float_window_data";
    public static final String KEY_CARDS = "card_array";

    /**
     * Returns null when no cards are stored.
     */
    public static JSONArray getCardArray(Context context) throws JSONException {
        String cards = PrefUtil.getString(context, KEY_CARDS, null, PREFS_NAME);
        return cards != null ? new JSONArray(cards) : null;
    }
}
