/*
 * Title row for user screens. After inflating its layout, it reads a title string and a show-back
 * flag from XML attributes, and it forwards taps on the back icon to an optional BackListener.
 */
package com.belmemex.mobile.widget.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmemex.mobile.R;

public class UserContentTitle extends FrameLayout {

    @BindView(R.id.iv_user_title_back)
    ImageView ivUserTitleBack;
    @BindView(R.id.tv_user_title)
    TextView tvUserTitle;

    public UserContentTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserContentTitle(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_user_content_title, this);
        ButterKnife.bind(this);
        // Read from the UserTitle styleable. A missing title gives null text, and a missing
        // is_show_back hides the back icon.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserTitle);
        final String title = a.getString(R.styleable.UserTitle_title);
        boolean isShowBack = a.getBoolean(R.styleable.UserTitle_is_show_back, false);
        // The TypedArray must be recycled once the values have been copied out.
        a.recycle();

        tvUserTitle.setText(title);
        // GONE rather than INVISIBLE, so a hidden back icon takes no space in the row.
        ivUserTitleBack.setVisibility(isShowBack ? VISIBLE : GONE);

        setupView();
    }

    private void setupView() {
    }

    public interface BackListener {
        void onBack();
    }

    BackListener backListener;

    @OnClick(R.id.iv_user_title_back)
    public void onViewClicked() {
        // With no listener set, a tap is ignored. The click arrives through the binding's
        // debounced listener.
        if (backListener != null)
            backListener.onBack();
    }

    public void setBackListener(BackListener listener) {
        backListener = listener;
    }
}
