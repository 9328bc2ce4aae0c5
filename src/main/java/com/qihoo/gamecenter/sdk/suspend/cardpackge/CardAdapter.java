/*
 * Supplies list rows for card name/value pairs. Each row is a CardPackgeItemView whose title shows
 * the card name and whose subtitle shows its value. Its copy button puts the value on the
 * clipboard and shows a success or failure toast. Rows are recycled through a ViewHolder kept in
 * the view's tag, and rebinding that holder changes which card its copy button copies.
 */
package com.qihoo.gamecenter.sdk.suspend.cardpackge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardUtil;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter {

    private Context context;

    /**
     * Expected to hold only CardLoader.CardItem objects, because getView casts each element; null
     * makes the adapter report zero rows.
     */
    private ArrayList items;

    public CardAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null) {
            return null;
        }

        // Throws if position is out of range or the element is not a CardItem.
        CardLoader.CardItem item = (CardLoader.CardItem) items.get(position);

        ViewHolder holder = null;
        View itemView = null;

        // A new row creates its holder once and stores it in the tag, and a recycled row reuses
        // that holder, so each row view gets exactly one click listener.
        if (convertView == null) {
            CardPackgeItemView view = new CardPackgeItemView(context);
            holder = new ViewHolder(view);
            view.setTag(holder);
            itemView = view;
        } else {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Reached when a recycled view carries no ViewHolder tag; the row then gets no view.
        if (holder == null) {
            return null;
        }

        holder.bind(item);

        return itemView;
    }

    protected class ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private TextView copyButton;

        /**
         * The card currently shown. The listener reads it at click time, so after recycling, the
         * button copies the row's latest card rather than the first one bound.
         */
        private CardLoader.CardItem item;

        public ViewHolder(CardPackgeItemView view) {
            if (view != null) {
                this.titleView = view.getTitleView();
                this.subtitleView = view.getSubtitleView();

                this.copyButton = view.getCopyButton();
                this.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before any bind, item is null and a click does nothing.
                        if (context != null && item != null) {
                            if (ClipboardUtil.copyText(context, item.value)) {
                                ToastUtil.show(context, "复制成功！");
                            } else {
                                ToastUtil.show(context, "复制失败！");
                            }
                        }
                    }
                });
            }
        }

        public void bind(CardLoader.CardItem item) {
            // A null item is skipped, leaving the row's previous text and copy target in place.
            if (item != null) {
                titleView.setText(item.name);
                subtitleView.setText(item.value);
                this.item = item;
            }
        }
    }
}
