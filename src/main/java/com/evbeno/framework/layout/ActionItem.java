/*
 * One popup menu entry: a title and a drawable that is loaded from a resource id when the item is
 * made.
 */
package com.evbeno.framework.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹出菜单的一项：图标和标题
 */
public class ActionItem {
    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Context context, String title, int drawableId) {
        this.mTitle = title;
        // The drawable is resolved at once, so an unknown id throws here rather than when shown.
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }
}
