/*
 * Gives a view the theme's touch-feedback background: the borderless variant on Lollipop and
 * later, the bounded one before.
 */
package com.belmemex.mobile.common;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;

public class ViewBackgroundUtils {
    /**
     * A null view is ignored. The attribute is resolved into outValue, then outValue.resourceId is
     * passed to obtainStyledAttributes with the same attribute, and entry 0 is read as the
     * drawable. The TypedArray is recycled right after the read, so it must not be used
     * afterwards. If no drawable results, the view keeps its current background.
     */
    public static void setSelectableBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable backgroundDrawable = null;
        TypedValue outValue = new TypedValue();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            int[] attribute = new int[]{android.R.attr.selectableItemBackgroundBorderless};
            TypedArray typedArray = view.getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attribute);
            backgroundDrawable = typedArray.getDrawable(0);
            typedArray.recycle();
        } else {
            view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            int[] attribute = new int[]{android.R.attr.selectableItemBackground};
            TypedArray typedArray = view.getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attribute);
            backgroundDrawable = typedArray.getDrawable(0);
            typedArray.recycle();
        }

        if (backgroundDrawable != null) {
            view.setBackground(backgroundDrawable);
        }
    }
}
