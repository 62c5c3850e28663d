/*
 * A focusable drop-down popup with a vertical list of text items, each with an icon. addAction
 * appends an item and a TextView for it, capturing its index. A click dismisses the popup and then
 * reports the item and that index to the listener set through setItemOnClickListener. show places
 * the popup below an anchor view.
 */
package com.evbeno.framework.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbeno.framework.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏的弹出菜单：显示在锚点下方，点击一项后关闭并回报该项及其位置
 */
public class TitlePopup extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mList;
    /**
     * Kept in step with mList's children, so an item's index here equals its position in the list.
     */
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context) {
        super(context);
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        setContentView(mList);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#37474F")));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addAction(ActionItem action) {
        // A null action is ignored and adds no row.
        if (action == null) return;
        mActionItems.add(action);
        // Converted from dp, so at density 2.0 the padding is 24 px and the icon is 48 px square.
        int padding = DensityUtil.dip2px(mContext, 12);
        int size = DensityUtil.dip2px(mContext, 24);
        TextView item = new TextView(mContext);
        item.setText(action.mTitle);
        item.setTextColor(Color.WHITE);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // Right padding is doubled to leave room after the title.
        item.setPadding(padding, padding, padding * 2, padding);
        // setCompoundDrawables draws with the bounds the drawable already has, so the bounds must
        // be set first or the icon may not show at the intended size.
        action.mDrawable.setBounds(0, 0, size, size);
        item.setCompoundDrawables(action.mDrawable, null, null, null);
        item.setCompoundDrawablePadding(padding);
        // Captured when the item is added, so position 0 is the first action added.
        final int position = mActionItems.size() - 1;
        item.setOnClickListener(v -> {
            // Dismissed before the listener runs; with no listener the click only closes the
            // popup.
            dismiss();
            if (mItemOnClickListener != null) {
                mItemOnClickListener.onItemClick(action, position);
            }
        });
        mList.addView(item);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View anchor) {
        // Places the popup just below the anchor, aligned to its left edge.
        showAsDropDown(anchor);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
