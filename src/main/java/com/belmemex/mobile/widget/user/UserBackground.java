/*
 * Inflates the shared user-screen layout, wires the title bar's back action to close the host
 * activity, and makes the container focusable.
 */
package com.belmemex.mobile.widget.user;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.widget.FlexLayout;

/**
 * 用户模块的背景
 */

public class UserBackground extends FlexLayout {

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;

    public UserBackground(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserBackground(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_bg, this);
        // Binding needs the inflated view_user_bg children, so it must follow the inflate call.
        ButterKnife.bind(this);
        initTitleBar();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
                // With a non-Activity context, the back press does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) UserBackground.this.getContext()).finish();
                }
            }

            @Override
            public void onRightClick(View rightView) {

            }
        });

        // Focusable in touch mode, the container can take focus when touched, which draws focus
        // away from child inputs.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
