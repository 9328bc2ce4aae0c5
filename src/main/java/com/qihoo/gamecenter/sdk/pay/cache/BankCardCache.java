package com.qihoo.gamecenter.sdk.pay.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bound bank cards as the pay pages last loaded them; flagged for refresh when the
 * plugin reports a card unbound.
 */
public class BankCardCache {

    private static final List<Object> cards = new ArrayList<Object>();
    private static boolean needRefresh = false;

    public static synchronized void clear() {
        cards.clear();
    }

    public static synchronized void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }
}
