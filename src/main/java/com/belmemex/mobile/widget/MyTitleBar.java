/*
 * Builds a 48dp title bar in code with three children in a FrameLayout: a back icon at the start,
 * a centred title from android:text, and a right-hand text action that starts hidden. With no
 * listener set, a back click finishes the host activity; with one set, every back-style callback
 * of the listener runs. Setting a listener also reveals the right action, and subclasses reach the
 * child views through the protected fields.
 */
package com.belmemex.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Title bar: a back button on the left, the title (android:text) in the middle and an optional
 * right action. Clicks go to the TitleBarListener.
 */
public class MyTitleBar extends FrameLayout {

    /** Callers override the back and right callbacks under the names they use. */
    public interface TitleBarListener {
        default void onBackClick() {
        }

        default void onLeftClick() {
        }

        default void onLeftClick(View v) {
        }

        default void onBack() {
        }

        default void onRightClick(View v) {
        }

        default void onRightClick() {
        }
    }

    protected final ImageView backView;
    protected final TextView titleView;
    protected final TextView rightView;
    /**
     * Null until setOnMyTitleBarListener is called; both click handlers check it on every click.
     */
    private TitleBarListener listener;

    public MyTitleBar(Context context) {
        this(context, null);
    }

    public MyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One height for all three children; for example, 48dp is 144 px on a screen with density
        // 3.0.
        int height = dp(48);
        backView = new ImageView(context);
        backView.setImageResource(android.R.drawable.ic_media_previous);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        addView(backView, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));

        rightView = new TextView(context);
        rightView.setGravity(Gravity.CENTER);
        rightView.setPadding(dp(12), 0, dp(12), 0);
        rightView.setVisibility(GONE);
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));

        // attrs is null when the bar is built through the one-argument constructor, and the title
        // then stays empty.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            titleView.setText(a.getText(0));
            a.recycle();
        }

        backView.setOnClickListener(v -> {
            if (listener == null) {
                // Only an Activity context can be finished; with any other context, a back click
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                return;
            }
            // All four back callbacks run on each click, in this order, so a listener that
            // overrides several of them gets several calls.
            listener.onBackClick();
            listener.onLeftClick();
            listener.onLeftClick(v);
            listener.onBack();
        });
        rightView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick(v);
                listener.onRightClick();
            }
        });
    }

    public void setOnMyTitleBarListener(TitleBarListener listener) {
        this.listener = listener;
        // Keeps any text set earlier, for example by setTextRight, and puts a fixed symbol only
        // into an empty action.
        if (rightView.getText().length() == 0) {
            rightView.setText("\u22EF");
        }
        rightView.setVisibility(VISIBLE);
    }

    public void setTextRight(int resId) {
        rightView.setText(resId);
        rightView.setVisibility(VISIBLE);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
