/*
 * Builds a row in code: a title from the layout's android:text that fills the free width, and a
 * radio button at the end that only shows state while the row itself takes the clicks.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Checkable, clickable row of the routing-mode sheet: the mode name (android:text) and a check
 * mark.
 */
public class LineModeView extends LinearLayout {
    private final RadioButton check;

    public LineModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title.setText(a.getText(0));
        a.recycle();
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        check = new RadioButton(context);
        // Not clickable or focusable, so taps fall through to the row and the checked state
        // changes only through setCheck.
        check.setClickable(false);
        check.setFocusable(false);
        addView(check);
    }

    public void setCheck(boolean checked) {
        check.setChecked(checked);
        // Mirrors the check into the row's selected state so a selector background can follow it.
        setSelected(checked);
    }

    public boolean isChecked() {
        return check.isChecked();
    }
}
