/*
 * Writes a card list as JSON into FloatWindowStore's preferences, builds a CardPackgeView on a
 * fresh activity, and walks its view tree to find the list, texts and buttons. Tests check the
 * rows, copying a card value to the clipboard with a toast, the empty screen when no valid list is
 * stored, margins that depend on the compact flag, and the close button.
 */
package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.data.FloatWindowStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardPackgeViewTest {

    private Activity activity;
    private CardPackgeView view;

    /**
     * Null cards leave the preference unset. commit writes synchronously, so the view sees the
     * cards when it is constructed. activity and view are replaced on each call.
     */
    private List<View> show(String cards, boolean compact) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (cards != null) {
            activity.getSharedPreferences(FloatWindowStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(FloatWindowStore.KEY_CARDS, cards).commit();
        }
        view = new CardPackgeView(activity, compact);
        activity.setContentView(view);
        List<View> views = new ArrayList<>();
        collect(view, views);
        return views;
    }

    /**
     * Depth-first and pre-order, root included, so first returns the earliest match in tree order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Null when no view of the type exists.
     */
    private static <T> T first(List<View> views, Class<T> type) {
        for (View v : views) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    private static boolean showsText(List<View> views, String text) {
        for (View v : views) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the first item of the primary clip; a copy must have happened, or getPrimaryClip gives
     * nothing to read.
     */
    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listsStoredCardsAndCopiesTheValue() {
        List<View> views = show("[{\"name\":\"Gift\",\"value\":\"CODE-1\"},{\"name\":\"Month\",\"value\":\"CODE-2\"}]", false);
        ListView list = first(views, ListView.class);
        // Two stored cards give two rows and no empty-screen text.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(showsText(views, "没有卡包信息"));

        // A null convertView makes the adapter build a new row.
        CardPackgeItemView row = (CardPackgeItemView) list.getAdapter().getView(0, null, list);
        assertEquals("Gift", row.getTitleView().getText().toString());
        assertEquals("CODE-1", row.getSubtitleView().getText().toString());
        assertEquals("复制", row.getCopyButton().getText().toString());
        assertTrue(row.getCopyButton().getBackground() != null);

        row.getCopyButton().performClick();
        assertEquals("CODE-1", clip());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        // A recycled row copies the card it was bound to last.
        assertEquals(row, list.getAdapter().getView(1, row, list));
        row.getCopyButton().performClick();
        assertEquals("CODE-2", clip());
    }

    @Test
    public void showsEmptyScreenWithoutCardsAndCompactMargins() {
        List<View> views = show(null, true);
        assertTrue(showsText(views, "没有卡包信息"));
        assertEquals(null, first(views, ListView.class));
        // Compact mode sets a 60 dp left margin and a 15 dp top margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getChildAt(0).getLayoutParams();
        assertEquals(ChannelUtil.dipToPx(activity, 60f), params.leftMargin);
        assertEquals(ChannelUtil.dipToPx(activity, 15f), params.topMargin);

        // A stored element that is not a card drops the whole list.
        assertTrue(showsText(show("[{\"name\":\"Gift\"},1]", false), "没有卡包信息"));
        // After a non-compact show the left margin is 5 dp.
        params = (FrameLayout.LayoutParams) view.getChildAt(0).getLayoutParams();
        assertEquals(ChannelUtil.dipToPx(activity, 5f), params.leftMargin);
    }

    @Test
    public void closeButtonFinishesTheActivity() {
        List<View> views = show(null, false);
        assertFalse(activity.isFinishing());
        // The close button is the first ImageView in tree order; clicking it finishes the
        // activity.
        first(views, ImageView.class).performClick();
        assertTrue(activity.isFinishing());
    }
}
