/*
 * Turns a ViewPager's horizontal paging into vertical motion. translationX cancels the sideways
 * shift, and translationY moves each page by position times its height: position 0.5 on a 1000 px
 * page gives 500.
 */
package com.tordevio.core.view.viewpager.autoscroll.transform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private float offset;

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(-position * page.getWidth());
        // offset keeps only the value from the page transformed last.
        offset = position * page.getHeight();
        page.setTranslationY(offset);
    }

    public float getOffset() {
        return offset;
    }
}
