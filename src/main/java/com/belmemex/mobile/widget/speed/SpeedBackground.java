/*
 * A layout that inflates a shared dialog background with a header image. It swaps that image for
 * the drawable from the icon_header attribute when one is given. Only constructors that take
 * attributes exist, so it is built from XML or with an AttributeSet.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.widget.FlexLayout;

public class SpeedBackground extends FlexLayout {
    public SpeedBackground(@NonNull Context context, @Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);


        LayoutInflater.from(context).inflate(R.layout.view_dialog_bg, this);
        // Binding must follow inflation, because it assigns ivHeader, which the next lines use.
        ButterKnife.bind(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedBackground);
        Drawable mBackgroundDrawable = a.getDrawable(R.styleable.SpeedBackground_icon_header);
        // When icon_header is unset, the header image from the inflated layout is left as it is.
        if (mBackgroundDrawable != null) {
            ivHeader.setImageDrawable(mBackgroundDrawable);
        }

        a.recycle();
        init();
    }

    public SpeedBackground(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

    }

    /**
     * Declared below the constructors but already filled in by the bind call inside them.
     */
    @BindView(R.id.iv_header)
    ImageView ivHeader;
}
