/*
 * Shows a card-package panel inside an Activity: a dimmed backdrop, an inset body with a title,
 * and either a list of the stored cards or an empty-state message, plus a close button that
 * finishes the activity. The Activity constructor runs initialize, which builds the view tree
 * first and then loads cards, because loadCards needs the ListView that createBody created. The
 * compact flag only changes the panel's margins.
 */
package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

import java.util.ArrayList;

public class CardPackgeView extends FrameLayout {

    /**
     * Chosen at construction; read only by createContentParams.
     */
    private boolean compact = false;

    private Activity activity = null;

    /**
     * Set in createContentFrame before the body and close button are built; both read it for their
     * size and inset.
     */
    private int iconSize = 0;

    /**
     * Set only when createBody finds cards; otherwise it stays null and loadCards does nothing.
     */
    private ListView listView = null;

    public CardPackgeView(Activity activity, boolean compact) {
        super(activity);

        this.activity = activity;
        this.compact = compact;

        initialize();
    }

    /**
     * Builds nothing: activity stays null and initialize is never called, so this view has no
     * children.
     */
    public CardPackgeView(Context context) {
        super(context);
    }

    /**
     * setupLayout must run first, since it creates the ListView that loadCards fills.
     */
    protected void initialize() {
        setupLayout();
        loadCards();
    }

    protected void setupLayout() {
        // A semi-transparent black backdrop shown around the inset panel.
        setBackgroundColor(0x40000000);

        View contentFrame = createContentFrame();

        if (contentFrame != null) {
            addView(contentFrame);
        }
    }

    protected void loadCards() {
        if (listView == null || activity == null) {
            return;
        }

        // A second full read of the store after hasCards in createBody; if it now finds no cards,
        // the list keeps no adapter and shows nothing.
        ArrayList items = CardLoader.loadCards(activity);

        if (items != null && items.size() > 0) {
            CardAdapter adapter = new CardAdapter(activity, items);
            listView.setAdapter(adapter);
        }
    }

    protected View createContentFrame() {
        if (activity == null) {
            return null;
        }

        // Must be set before createBody and createCloseButton, which both read iconSize.
        iconSize = ChannelUtil.dipToPx(mContext, 28f);

        FrameLayout contentFrame = new FrameLayout(activity);
        contentFrame.setLayoutParams(createContentParams());

        // The body is added before the close button, so the button draws on top of the body's
        // corner.
        contentFrame.addView(createBody());

        View closeButton = createCloseButton();
        contentFrame.addView(closeButton);

        return contentFrame;
    }

    private View createCloseButton() {
        if (activity == null) {
            return null;
        }

        ImageView closeButton = new ImageView(activity);
        // An iconSize square pinned to the top-right corner of the content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (iconSize, iconSize, Gravity.RIGHT | Gravity.TOP);
        closeButton.setLayoutParams(layoutParams);

        DrawableLoader.getInstance(mContext).setStateDrawable(
                closeButton,
                4194528,
                4194529,
                4194528
        );

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // Closing the panel finishes the whole hosting activity, not just this view.
                    activity.finish();
                }
            }
        });

        return closeButton;
    }

    private FrameLayout.LayoutParams createContentParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The default margins are 5 on the sides and 45 at top and bottom, each through dipToPx;
        // compact switches to 60 on the sides and 15 at top and bottom.
        params.leftMargin = ChannelUtil.dipToPx(mContext, 5f);
        params.rightMargin = ChannelUtil.dipToPx(mContext, 5f);
        params.topMargin = ChannelUtil.dipToPx(mContext, 45f);
        params.bottomMargin = ChannelUtil.dipToPx(mContext, 45f);

        if (compact) {
            params.leftMargin = ChannelUtil.dipToPx(mContext, 60f);
            params.rightMargin = ChannelUtil.dipToPx(mContext, 60f);
            params.topMargin = ChannelUtil.dipToPx(mContext, 15f);
            params.bottomMargin = ChannelUtil.dipToPx(mContext, 15f);
        }

        return params;
    }

    protected View createBody() {
        if (activity == null) {
            return null;
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Insets the body by a quarter of the close icon's size, so the icon overlaps the body's
        // top-right corner; for example, if dipToPx returns 56 for 28, each margin is 14 pixels.
        int margin = iconSize / 4;
        layoutParams.setMargins(margin, margin, margin, margin);
        layout.setLayoutParams(layoutParams);

        DrawableLoader.getInstance(activity).setBackgroundDrawable(
                layout,
                201326727);

        layout.addView(createTitle());
        // A line under the title with a raw 2-pixel height, not converted through dipToPx.
        View divierView1 = createDivider(2, 0xFFDDDDDD);
        layout.addView(divierView1);

        // Chooses the list or the empty message from a fresh read of the stored cards.
        if (CardLoader.hasCards(activity)) {
            // A light band, sized through dipToPx for 10, and another 2-pixel line separate the
            // header from the list.
            View divier2 = createDivider(ChannelUtil.dipToPx(activity, 10f), 0xFFF4F4F4);
            layout.addView(divier2);

            View divier3 = createDivider(2, 0xFFDDDDDD);
            layout.addView(divier3);

            layout.addView(createListView());
        } else {
            layout.addView(createEmptyView());
        }
        return layout;
    }

    protected View createTitle() {
        if (activity == null) {
            return null;
        }

        // The title has a fixed height, so the list or empty view below gets all the remaining
        // space.
        int titleHeight = ChannelUtil.dipToPx(activity, 55f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
        layoutParams.gravity = Gravity.CENTER;

        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER);
        title.setLayoutParams(layoutParams);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelUtil.adjustTextSize(mContext, 18f));
        title.setText("卡包");

        return title;
    }

    public View createDivider(int height, int color) {
        if (activity == null) {
            return null;
        }

        View view = new View(activity);
        // The height is used in pixels exactly as passed; callers that want density scaling
        // convert it first.
        view.setLayoutParams(new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundColor(color);
        return view;
    }

    protected View createListView() {
        if (activity == null) {
            return null;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Zero height with weight 1 fills the body's height left below the title and dividers.
        layoutParams.weight = 1;

        ListView listView = new ListView(activity);
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        // A transparent selector, divider and cache hint leave only the rows' own backgrounds
        // visible; each row draws its own gray separator line.
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        listView.setFooterDividersEnabled(false);
        listView.setBackgroundColor(0xFFF4F4F4);
        listView.setLayoutParams(layoutParams);
        // Stored so that loadCards, which runs after the layout is built, can attach the adapter.
        this.listView = listView;
        return listView;
    }

    protected View createEmptyView() {
        if (activity == null) {
            return null;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Weighted like the list, so the empty message fills the same space the list would have
        // taken.
        layoutParams.weight = 1;

        TextView empty = new TextView(activity);
        empty.setBackgroundColor(0xFFF4F4F4);
        empty.setGravity(Gravity.CENTER);
        empty.setLayoutParams(layoutParams);
        empty.setTextColor(0xFF666666);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelUtil.adjustTextSize(mContext, 16f));
        empty.setText("没有卡包信息");

        return empty;
    }
}
