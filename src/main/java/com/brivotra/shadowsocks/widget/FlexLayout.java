/*
 * Adds no behaviour of its own to FrameLayout. Children overlap in the order they are added, and
 * the last one added is drawn on top.
 */
package com.brivotra.shadowsocks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container the dialog backgrounds and banners build on; children are stacked as in a FrameLayout.
 */
public class FlexLayout extends FrameLayout {

    public FlexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
