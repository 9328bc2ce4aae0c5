/*
 * Builds one card row in code: a white horizontal bar with a title-over-subtitle text column on
 * the left and a fixed-size copy button on the right. The constructor builds everything through
 * initView. The column and button builders store the title, subtitle and button views in fields,
 * and the getters hand those fields to CardAdapter's ViewHolder.
 */
package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ChannelUtil;
import com.qihoo.gamecenter.sdk.support.drawable.DrawableLoader;

public class CardPackgeItemView extends FrameLayout {

    private TextView titleView;
    private TextView subtitleView;
    private TextView copyButton;

    public CardPackgeItemView(Context context) {
        super(context);
        initView();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getCopyButton() {
        return copyButton;
    }

    protected void initView() {
        // The gray background shows only through the 2-pixel bottom padding, so each white row
        // ends in a thin gray line.
        setBackgroundColor(0xFFDDDDDD);
        setPadding(0, 0, 0, 2);
        // createContainer calls createTextColumn and createCopyButton, which fill the three view
        // fields as a side effect.
        addView(createContainer());
    }

    protected View createContainer() {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);

        // The same inset on all four sides, taken from ChannelUtil.dipToPx for 15.
        int padding = ChannelUtil.dipToPx(context, 15f);
        linearLayout.setPadding(padding, padding, padding, padding);

        // Vertically centers the two-line text column and the shorter button against each other.
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(createTextColumn());
        linearLayout.addView(createCopyButton());

        return linearLayout;
    }

    protected View createTextColumn() {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        // Zero width with weight 1 lets the column take all the width the fixed-size copy button
        // leaves over.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView label1 = new TextView(context);
        label1.setLayoutParams(titleParams);
        label1.setTextColor(0xFF333333);
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelUtil.adjustTextSize(mContext, 16f));
        // A single line with an end ellipsis keeps a long name from growing the row's height.
        label1.setMaxLines(1);
        label1.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(label1);
        // Kept for getTitleView; CardAdapter writes the card name here.
        titleView = label1;

        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView label2 = new TextView(context);
        label2.setLayoutParams(subtitleParams);
        label2.setTextColor(0xFF666666);
        // The subtitle is smaller and lighter than the title, and it shows the card value that the
        // button copies.
        label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelUtil.adjustTextSize(mContext, 14f));
        label2.setMaxLines(1);
        label2.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(label2);
        // Kept for getSubtitleView; CardAdapter writes the card value here.
        subtitleView = label2;

        return linearLayout;
    }

    protected View createCopyButton() {
        Context context = getContext();

        if (context == null) {
            return null;
        }

        // A fixed size from dipToPx for 65 by 35, so the button's width does not depend on its
        // text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ChannelUtil.dipToPx(context, 65f), ChannelUtil.dipToPx(context, 35f));

        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(0xFFFFFFFF);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ChannelUtil.adjustTextSize(mContext, 16f));
        // Gives the button a state-dependent background from three DrawableLoader ids, where the
        // first and third are the same; the white text relies on this background to be visible.
        DrawableLoader.getInstance(context).setStateDrawable(textView,
                201326697,
                201326698,
                201326697
        );
        textView.setText("复制");
        // Stored for getCopyButton; CardAdapter attaches the copy click listener to this view.
        copyButton = textView;
        return textView;
    }

}
