/*
 * Custom view that draws a round connect button with expanding ripple rings and animates itself by
 * scheduling its own redraws. Each onDraw grows and fades every ring, starts a new ring once the
 * newest has travelled far enough, and drops the oldest at eight. It then paints the base circle
 * and the state and power bitmaps at the centre. setState picks the bitmaps, colour and frame
 * interval, so rings move faster while connecting or disconnecting.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectButton extends View {
    private int baseRadius = 100;
    private int rippleStep = 5;
    private int rippleMaxRadius = 80;
    /**
     * rippleRadii and rippleAlphas are parallel lists, oldest first: entry i holds ring i's offset
     * beyond baseRadius and its alpha.
     */
    private List<Integer> rippleRadii = new ArrayList<>();
    private List<Integer> rippleAlphas = new ArrayList<>();
    private Paint paint;
    /**
     * Delay in milliseconds before the next frame. Each frame moves rings by a fixed rippleStep,
     * so smaller values speed them up.
     */
    private int refreshMillis = 40;
    private Paint ripplePaint;
    float viewWidth = 0;
    float viewHeight = 0;
    int maxRadius;
    int diameter;
    int iconSize;

    RectF stateRect;
    RectF powerRect;

    private Bitmap bitmapStateOn;
    private Bitmap bitmapStateOff;
    private Bitmap bitmapPowerOn;
    private Bitmap bitmapPowerOff;

    private State state = State.NORMAL;

    public enum State {
        /**
         * 未连接
         */
        NORMAL,
        /**
         * 正在连接
         */
        CONNECTING,
        /**
         * 正在断开
         */
        DISCONNECTING,
        /**
         * 已连接
         */
        CONNECTED
    }


    public ConnectButton(Context context) {
        this(context, null, 0);
    }

    public ConnectButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    private void initResources(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.col_gray));

        paint.setAntiAlias(true);

        // Seeds one opaque ring at zero offset; onDraw reads the last entry, so both lists must
        // never be empty.
        rippleAlphas.add(255);
        rippleRadii.add(0);

        ripplePaint = new Paint();
        ripplePaint.setAntiAlias(true);
        ripplePaint.setAlpha(255);
        ripplePaint.setColor(ContextCompat.getColor(context, R.color.col_gray));
        // Pixel geometry. For example, if dp2px returned 270, 200 and 30 unchanged, then maxRadius
        // is 135, baseRadius is 100 - 18 = 82, and rippleMaxRadius is 53, the distance a ring
        // travels before the next one starts.
        maxRadius = DensityUtils.dp2px(context, 270) / 2;
        diameter = DensityUtils.dp2px(context, 200);
        iconSize = DensityUtils.dp2px(context, 30);
        baseRadius = diameter / 2 - diameter / 11;
        rippleMaxRadius = maxRadius - baseRadius;

        // Rectangles are centred on the origin because onDraw translates the canvas to the view
        // centre first.
        stateRect = new RectF(-diameter / 2, -diameter / 2, diameter / 2, diameter / 2);
        powerRect = new RectF(-iconSize / 2, -iconSize / 2, iconSize / 2, iconSize / 2);

        bitmapStateOn = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_on, null);
        bitmapStateOff = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_off, null);
        bitmapPowerOn = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_icon_on, null);
        bitmapPowerOff = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.btn_icon_off, null);
    }

    /**
     * Here and in getBitmapState, CONNECTING keeps the off images and DISCONNECTING the on images,
     * so the artwork changes only when a transition completes.
     */
    private Bitmap getBitmapPower() {
        switch (state) {
            case CONNECTING:
            case NORMAL:
                return bitmapPowerOff;
            case CONNECTED:
            case DISCONNECTING:
                return bitmapPowerOn;
            default:
                return bitmapPowerOff;
        }
    }

    private Bitmap getBitmapState() {
        switch (state) {
            case CONNECTING:
            case NORMAL:
                return bitmapStateOff;
            case CONNECTED:
            case DISCONNECTING:
                return bitmapStateOn;
            default:
                return bitmapStateOff;
        }
    }

    public State getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Caches the view size on the first draw, while both cached dimensions are still zero.
        if ((viewWidth <= 0) && (viewHeight <= 0)) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        canvas.save();
        canvas.translate(viewWidth / 2, viewHeight / 2);

        for (int i = 0; i < rippleRadii.size(); i++) {
            int alpha = rippleAlphas.get(i);
            ripplePaint.setAlpha(alpha);
            int circleRadius = rippleRadii.get(i) + baseRadius;
            canvas.drawCircle(0, 0, circleRadius, ripplePaint);

            if (alpha > 0) {
                // The per-frame fade uses integer division. With rippleMaxRadius 53 and step 5 it
                // is 255 / 10 = 25, so after ten frames alpha falls from 255 to 5, and the next
                // frame clamps it to 1. Alpha never reaches 0, so every ring keeps growing until
                // it is removed.
                alpha -= 255 / (rippleMaxRadius / rippleStep);
                alpha = alpha > 0 ? alpha : 1;
                rippleAlphas.set(i, alpha);
                rippleRadii.set(i, rippleRadii.get(i) + rippleStep);
            }
        }

        // In the example, the newest ring reaches 55 ≥ 53 after 11 frames, and a fresh opaque ring
        // starts at the base circle.
        if (rippleRadii.get(rippleRadii.size() - 1) >= rippleMaxRadius) {
            rippleRadii.add(0);
            rippleAlphas.add(255);
        }

        // Removing the oldest once there are eight leaves at most seven rings between frames.
        if (rippleRadii.size() >= 8) {
            rippleAlphas.remove(0);
            rippleRadii.remove(0);
        }

        canvas.drawCircle(0, 0, baseRadius, paint);
        canvas.drawBitmap(getBitmapState(), null, stateRect, paint);
        canvas.drawBitmap(getBitmapPower(), null, powerRect, paint);

        // Requesting the next frame from onDraw keeps the animation running for as long as the
        // view is drawn.
        this.postInvalidateDelayed(refreshMillis);

        canvas.restore();
    }

    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
        if (ripplePaint != null) {
            ripplePaint.setColor(color);
        }
    }

    public void setMills(int mills) {
        this.refreshMillis = mills;
    }

    /**
     * Acts only on a real change. CONNECTED and NORMAL set white or gray with 40 ms frames.
     * CONNECTING uses 10 ms and DISCONNECTING 20 ms, both keeping the current colour.
     */
    public void setState(State state) {
        if (state != this.state) {
            this.state = state;
            switch (state) {
                case CONNECTED:
                    setColor(ContextCompat.getColor(getContext(), R.color.white));
                    setMills(40);
                    break;
                case DISCONNECTING:
                    setMills(20);
                    break;
                case NORMAL:
                    setColor(ContextCompat.getColor(getContext(), R.color.col_gray));
                    setMills(40);
                    break;
                case CONNECTING:
                    setMills(10);
                    break;
            }
        }
    }
}
