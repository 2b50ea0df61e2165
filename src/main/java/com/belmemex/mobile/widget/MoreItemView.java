/*
 * Builds a horizontal row in code from an icon and a title, read from the layout's android:src and
 * android:text attributes, and turns a click anywhere on the row into the single callback of
 * OnCommonItemListener.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the More tab: icon (android:src) and title (android:text); a tap calls the listener.
 */
public class MoreItemView extends LinearLayout {

    public interface OnCommonItemListener {
        void onItemClick();
    }

    public MoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        TextView title = new TextView(context);
        // Left padding only, the same 16dp as the row, to put space between the icon and the
        // title.
        title.setPadding(pad, 0, 0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        icon.setImageDrawable(a.getDrawable(0));
        title.setText(a.getText(1));
        a.recycle();
        addView(icon);
        addView(title);
    }

    public void setOnCommonItemrListener(OnCommonItemListener listener) {
        // Replaces any click listener set on the row before.
        setOnClickListener(v -> listener.onItemClick());
    }
}
