/*
 * Builds the card list from the JSON array that FloatWindowStore keeps for a context, turning each
 * JSON object into a CardItem holding name and value strings. loadCards does the parsing, and
 * hasCards reruns the full load only to check whether the result is non-empty.
 */
package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.data.FloatWindowStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardLoader {

    public static class CardItem {

        public String name;
        public String value;

        /**
         * Returns null only for null input; a missing key becomes an empty string, so {"name":"A"}
         * gives name "A" and value "".
         */
        public static CardItem parse(JSONObject jsonObject) {
            CardItem item = null;

            if(jsonObject != null) {
                try {
                    CardItem parsed = new CardItem();
                    parsed.name = jsonObject.optString("name","");
                    parsed.value = jsonObject.optString("value","");
                    item = parsed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return  item;
        }
    }

    /**
     * Returns null when context is null or when reading throws, for example when getJSONObject
     * hits an element that is not a JSON object; such a failure discards every card parsed so far.
     * A null array from the store yields an empty list, not null.
     */
    public static ArrayList loadCards(Context context) {
        ArrayList items = null;

        if (context != null) {
            try {
                ArrayList loaded = new ArrayList();
                JSONArray jsonArray = FloatWindowStore.getCardArray(context);

                if (jsonArray != null) {
                    int size = jsonArray.length();

                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject != null) {
                            CardItem item = CardItem.parse(jsonObject);
                            if (item != null) {
                                loaded.add(item);
                            }
                        }
                    }
                }
                items = loaded;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    /**
     * True only when loadCards returns at least one card; each call reads and parses the whole
     * store again.
     */
    public static boolean hasCards (Context context) {
        boolean ret = false;

        if (context != null) {
            ArrayList cards = loadCards(context);

            if (cards != null && cards.size() > 0) {
                ret = true;
            }
        }

        return ret;
    }
}
