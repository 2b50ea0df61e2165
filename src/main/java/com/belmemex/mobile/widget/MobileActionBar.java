/*
 * Extends MyTitleBar with a setter that shows the right-hand view with a fixed symbol and attaches
 * a plain click listener to it.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title bar whose right action takes a plain click listener.
 */
public class MobileActionBar extends MyTitleBar {

    public MobileActionBar(Context context) {
        super(context);
    }

    public MobileActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setText("\u2699");
        rightView.setVisibility(VISIBLE);
        // Replaces MyTitleBar's own right-click handler, so TitleBarListener's right callbacks
        // stop firing.
        rightView.setOnClickListener(listener);
    }
}
