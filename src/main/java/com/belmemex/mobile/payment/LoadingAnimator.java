/*
 * Drives a looping loading indicator on views handed in through setViews, all held by one shared
 * instance. The rings appear one at a time from ring5 to ring1, then the ring layout spins. When
 * the spin ends, the rings disappear from ring1 to ring5 and doneIcon is shown. Each stage starts
 * the next one from a timer or animation callback. fadeIcon pulses one icon on its own.
 */
package com.belmemex.mobile.payment;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.BaseApp;

public class LoadingAnimator {

  private FrameLayout frameLayout;
  private FrameLayout rotateLayout;
  private CountDownTimer hideTimer;
  private CountDownTimer showTimer;
  private ImageView fadingIcon;
  private ImageView ring1;
  private ImageView ring2;
  private ImageView ring3;
  private ImageView ring4;
  private ImageView ring5;
  private ImageView doneIcon;

  /**
   * Loaded once in the constructor from the application context and reused for every spin.
   * startRotation sets its interpolator and listener again on each call.
   */
  private Animation rotateAnimation;

  private static volatile LoadingAnimator instance;

  private LoadingAnimator() {
    rotateAnimation = AnimationUtils.loadAnimation(BaseApp.getAppContext2(), R.anim.round_rotate);
  }

  /**
   * Must be called before any ring timer fires, because the tick and finish callbacks use ring1 to
   * ring5 and doneIcon without null checks. The views stay referenced by the singleton until they
   * are replaced.
   */
  public void setViews(ImageView ring1,
                       ImageView ring2,
                       ImageView ring3,
                       ImageView ring4,
                       ImageView ring5,
                       ImageView doneIcon,
                       ImageView fadingIcon,
                       FrameLayout content,
                       FrameLayout rotateLayout) {
    this.frameLayout = content;
    this.rotateLayout = rotateLayout;
    this.ring1 = ring1;
    this.ring2 = ring2;
    this.ring3 = ring3;
    this.ring4 = ring4;
    this.ring5 = ring5;
    this.doneIcon = doneIcon;
    this.fadingIcon = fadingIcon;
  }

  /**
   * When isStart is true, fades the icon from opaque to clear over 2000 ms and back again without
   * end, a 4-second cycle. When false, stops the pulse. Does nothing until a fadingIcon is set.
   */
  private void fadeIcon(boolean isStart) {
    if (fadingIcon == null) return;
    if (isStart) {
      AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
      animation.setDuration(2000);
      animation.setRepeatMode(Animation.REVERSE);
      animation.setRepeatCount(Animation.INFINITE);
      fadingIcon.startAnimation(animation);
    } else {
      fadingIcon.clearAnimation();
    }
  }

  /**
   * Double-checked locking on the volatile field creates the single instance on the first call.
   */
  public static LoadingAnimator getInstance() {
    if (instance == null) {
      synchronized (LoadingAnimator.class) {
        if (instance == null) {
          instance = new LoadingAnimator();
        }
      }
    }
    return instance;
  }

  private void startHidingRings() {
    // Built once and reused, so later calls restart the same 600 ms countdown.
    if (hideTimer == null) {
      hideTimer = new CountDownTimer(600, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Each tick, about every 100 ms, hides the first ring that is still visible, in the
          // order ring1 to ring5. Over 600 ms that is enough ticks to clear all five, and any
          // extra tick falls to the else branch and hides ring5 again.
          if (ring1.getVisibility() == View.VISIBLE) {
            ring1.setVisibility(View.INVISIBLE);
          } else if (ring2.getVisibility() == View.VISIBLE) {
            ring2.setVisibility(View.INVISIBLE);
          } else if (ring3.getVisibility() == View.VISIBLE) {
            ring3.setVisibility(View.INVISIBLE);
          } else if (ring4.getVisibility() == View.VISIBLE) {
            ring4.setVisibility(View.INVISIBLE);
          } else {
            ring5.setVisibility(View.INVISIBLE);
          }
        }

        @Override
        public void onFinish() {
          // Shown only once the countdown has finished and the rings are gone.
          doneIcon.setVisibility(View.VISIBLE);
        }
      };
    }
    hideTimer.start();
  }

  private void startShowingRings() {
    // Hides the finished mark before the rings build up again.
    doneIcon.setVisibility(View.INVISIBLE);
    if (showTimer == null) {
      showTimer = new CountDownTimer(500, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Shows the first hidden ring, checking from ring5 back to ring1, one per tick; this is
          // the reverse of the hiding order.
          if (ring5.getVisibility() == View.INVISIBLE) {
            ring5.setVisibility(View.VISIBLE);
          } else if (ring4.getVisibility() == View.INVISIBLE) {
            ring4.setVisibility(View.VISIBLE);
          } else if (ring3.getVisibility() == View.INVISIBLE) {
            ring3.setVisibility(View.VISIBLE);
          } else if (ring2.getVisibility() == View.INVISIBLE) {
            ring2.setVisibility(View.VISIBLE);
          } else {
            ring1.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onFinish() {
          // The spin starts only after the show countdown has finished.
          startRotation();
        }
      };
    }
    showTimer.start();
  }

  private void startRotation() {
    // With no rotate layout set, the spin is skipped, and so are the hide stage and doneIcon.
    if (rotateLayout != null && rotateAnimation != null) {
      // A linear interpolator keeps the spin at a constant speed.
      LinearInterpolator interpolator = new LinearInterpolator();
      rotateAnimation.setInterpolator(interpolator);
      rotateLayout.startAnimation(rotateAnimation);
      // The listener is attached right after startAnimation, before the animation can end. Each
      // call replaces the previous listener, and onAnimationEnd moves on to hiding the rings.
      rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          startHidingRings();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });

    }
  }
}
