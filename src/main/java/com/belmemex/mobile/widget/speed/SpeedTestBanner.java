/*
 * A banner that opens the speed-test tips dialog when the banner is tapped and a
 * close-confirmation dialog when its close icon is tapped. Each tap builds a new dialog and keeps
 * it in a field. When the banner is detached from its window, any of these dialogs still showing
 * is dismissed.
 */
package com.belmemex.mobile.widget.speed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.widget.FlexLayout;

public class SpeedTestBanner extends FlexLayout {

    public SpeedTestBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedTestBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_speed_test, this);
        ButterKnife.bind(this);
        setupClickListener();
    }


    /**
     * Each field holds only the latest dialog of its kind; a new tap replaces the reference.
     */
    ConfirmCloseDialog confirmCloseDialog;
    SpeedTestTipsDialog speedTestTipsDialog;

    private void setupClickListener() {

        // The whole banner is the click target, while the close icon has its own bound handler, so
        // taps on the icon open the confirmation instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedTestTipsDialog = new SpeedTestTipsDialog(getContext());
                speedTestTipsDialog.show();
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The null checks cover a banner detached before any tap, and isShowing skips dialogs the
        // user has already closed.
        if(confirmCloseDialog != null && confirmCloseDialog.isShowing()){
            confirmCloseDialog.dismiss();
        }

        if(speedTestTipsDialog != null && speedTestTipsDialog.isShowing()){
            speedTestTipsDialog.dismiss();
        }

    }

    @BindView(R.id.iv_close)
    ImageView ivClose;

    /**
     * Bound to the close icon by the generated binding, through a debouncing listener.
     */
    @OnClick(R.id.iv_close)
    public void onViewClicked() {
        confirmCloseDialog = new ConfirmCloseDialog(getContext());
        confirmCloseDialog.show();
    }


}
