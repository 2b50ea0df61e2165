/*
 * Compound view for the connect screen: a tappable inner button, a pulsing ripple image, five
 * spots that appear and vanish one by one, a rotating spot ring and a connected badge. Callers
 * report the phase through setConnectViewStatus and drive startSpotShow, startRipple and
 * stopRotation, and the view chains the rest. A show pass reveals the spots over 500 ms, then
 * rotates endlessly while CONNECTING or otherwise hides them. Ending the rotation starts a hide
 * pass, whose end shows the badge fade-in when CONNECTED, which in turn notifies
 * OnConnectedListener.
 */
package com.belmemex.mobile.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belmemex.mobile.R;
import com.belmemex.mobile.entity.ConnectState;

public class ConnectView extends FrameLayout {

    public static final String TAG = ConnectView.class.getName();

    private FrameLayout spotLayout;

    private ImageView rippleView;

    private ImageView firstSpot;
    private ImageView secondSpot;
    private ImageView thirdSpot;
    private ImageView fourthSpot;
    private ImageView fifthSpot;

    private ImageView connectedView;

    private TextView statusText;
    private ImageView innerButton;
    private CountDownTimer showTimer;
    private CountDownTimer hideTimer;
    private ObjectAnimator rotateAnimator;

    private OnConnectedListener connectedListener;
    private OnConnectClickListener connectClickListener;

    private ConnectState connectState = ConnectState.NORMAL;

    /**
     * spotShowing and spotHiding mark a running show or hide pass, and spotHiding is also set
     * while the rotation runs. pendingHide records a show request made during that time, which the
     * hide timer's onFinish replays.
     */
    private boolean spotShowing = false;
    private boolean spotHiding = false;
    private boolean pendingHide = false;

    public ConnectView(Context context) {
        this(context, null);
    }

    public ConnectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);

        initView(context);
    }

    /**
     * Views must be bound before the animator, which targets spotLayout, and before startRipple,
     * which uses connectedView and rippleView. The rotation makes one turn every 1.8 s and repeats
     * without end.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_connect, this);

        bindViews();

        rotateAnimator = ObjectAnimator.ofFloat(spotLayout, "rotation", 0, 360);
        rotateAnimator.setDuration(1800);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        startRipple();
        bindListeners();
    }

    private void bindViews() {
        spotLayout = (FrameLayout) findViewById(R.id.fl_spot);
        rippleView = (ImageView) findViewById(R.id.iv_ripple);
        firstSpot = (ImageView) findViewById(R.id.iv_spot_1);
        secondSpot = (ImageView) findViewById(R.id.iv_spot_2);
        thirdSpot = (ImageView) findViewById(R.id.iv_spot_3);
        fourthSpot = (ImageView) findViewById(R.id.iv_spot_4);
        fifthSpot = (ImageView) findViewById(R.id.iv_spot_5);
        connectedView = (ImageView) findViewById(R.id.iv_connected);
        statusText = (TextView) findViewById(R.id.tv_status);
        innerButton = findViewById(R.id.iv_connect_inner);
    }

    private void bindListeners() {
        innerButton.setOnClickListener(v -> {
            if (connectClickListener != null) {
                connectClickListener.onConnectClick();
            }
        });
    }

    /**
     * end() jumps to the final rotation and fires onAnimationEnd, which starts the hide pass.
     * Listeners are removed afterwards, so the listener that the next startRotation adds is the
     * only one.
     */
    public void stopRotation() {
        if ((rotateAnimator != null) && rotateAnimator.isRunning()) {
            rotateAnimator.end();
            rotateAnimator.removeAllListeners();
            spotLayout.invalidate();
        }
    }

    /**
     * Nulling the timers makes the next show or hide build fresh ones; otherwise each timer is
     * created once and restarted.
     */
    public void cancelTimers() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public void startSpotHide() {
        if (hideTimer == null) {
            // Each 100 ms tick within the 500 ms hides the first visible spot, in order first to
            // fifth. The last branch hides the fifth unconditionally, so extra ticks change
            // nothing.
            hideTimer = new CountDownTimer(500, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (firstSpot.getVisibility() == VISIBLE) {
                        firstSpot.setVisibility(INVISIBLE);
                    } else if (secondSpot.getVisibility() == VISIBLE) {
                        secondSpot.setVisibility(INVISIBLE);
                    } else if (thirdSpot.getVisibility() == VISIBLE) {
                        thirdSpot.setVisibility(INVISIBLE);
                    } else if (fourthSpot.getVisibility() == VISIBLE) {
                        fourthSpot.setVisibility(INVISIBLE);
                    } else {
                        fifthSpot.setVisibility(INVISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    // A show request that arrived during the hide (pendingHide) takes priority
                    // over the connected animation.
                    spotLayout.setVisibility(GONE);
                    spotHiding = false;
                    if (pendingHide) {
                        pendingHide = false;
                        startSpotShow();
                    } else {
                        if (connectState == ConnectState.CONNECTED) {
                            setConnectedAnim();
                        } else {
                            connectedView.setVisibility(INVISIBLE);
                        }
                    }
                }
            };
        }
        hideTimer.start();
    }

    /**
     * Also true while the rotation runs, because startRotation sets spotHiding.
     */
    public boolean isSpotAnimating() {
        return spotHiding || spotShowing;
    }

    public void setConnectViewStatus(ConnectState connectState) {
        this.connectState = connectState;
    }

    /**
     * Clears both flags, so a later startSpotShow runs at once instead of being deferred.
     */
    public void setConnectedAnim() {
        connectedView.setVisibility(VISIBLE);
        spotLayout.setVisibility(GONE);
        spotHiding = false;
        spotShowing = false;

        // Fades the badge in over 500 ms; the end callback below then reports the connection.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatMode(Animation.INFINITE);

        connectedView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (connectedListener != null) {
                    connectedListener.onConnected();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setOnConnectClickListener(OnConnectClickListener connectClickListener) {
        this.connectClickListener = connectClickListener;
    }

    public void setOnConnectedListener(OnConnectedListener connectedListener) {
        this.connectedListener = connectedListener;
    }

    /**
     * This and setSpotShowTimerExecute change the flags without touching timers, so callers must
     * keep them consistent with what is actually running.
     */
    public void setSpotHideTimerExecute(boolean spotHiding) {
        this.spotHiding = spotHiding;
    }

    public void setSpotShowTimerExecute(boolean spotShowing) {
        this.spotShowing = spotShowing;
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    public boolean isSpotHiding() {
        return spotHiding;
    }

    public boolean isSpotShowing() {
        return spotShowing;
    }

    public void startSpotShow() {
        // While a hide pass or the rotation runs, the request is only remembered, and the hide
        // timer's onFinish starts it later.
        if (spotHiding) {
            pendingHide = true;
        } else {
            connectedView.setVisibility(INVISIBLE);
            spotLayout.setVisibility(VISIBLE);
            if (showTimer == null) {
                // Reveals the spots in reverse, fifth to first, one per tick. After 500 ms the
                // current phase chooses between rotating (CONNECTING) and hiding again.
                showTimer = new CountDownTimer(500, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (fifthSpot.getVisibility() == INVISIBLE) {
                            fifthSpot.setVisibility(VISIBLE);
                        } else if (fourthSpot.getVisibility() == INVISIBLE) {
                            fourthSpot.setVisibility(VISIBLE);
                        } else if (thirdSpot.getVisibility() == INVISIBLE) {
                            thirdSpot.setVisibility(VISIBLE);
                        } else if (secondSpot.getVisibility() == INVISIBLE) {
                            secondSpot.setVisibility(VISIBLE);
                        } else {
                            firstSpot.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        spotShowing = false;
                        if (connectState == ConnectState.CONNECTING) {
                            startRotation();
                        } else {
                            startSpotHide();
                        }
                    }
                };
            }
            showTimer.start();
            // Set after start, so isSpotAnimating reports true until onFinish clears it.
            spotShowing = true;
        }
    }

    /**
     * Fades the ripple from opaque to transparent over 2 s and back, forever. It also hides the
     * badge and stops any rotation, which starts a hide pass if the ring was turning.
     */
    public void startRipple() {
        connectedView.setVisibility(INVISIBLE);
        stopRotation();

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        rippleView.startAnimation(animation);
    }

    public void startRotation() {
        // The isRunning guard keeps a second call from restarting the turn or stacking another end
        // listener.
        if ((rotateAnimator != null) && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
            rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    startSpotHide();
                }
            });
            // Marks the view as hiding, so show requests made during rotation are deferred until
            // the hide pass that follows it.
            spotHiding = true;
        }
    }

    /**
     * Removes and hides the ripple, then stops the rotation, which starts a hide pass if it was
     * turning.
     */
    public void stopRipple() {
        rippleView.clearAnimation();
        rippleView.invalidate();
        rippleView.setVisibility(INVISIBLE);
        stopRotation();
    }

    public interface OnConnectClickListener {
        void onConnectClick();
    }

    public interface OnConnectedListener {
        void onConnected();
    }
}
