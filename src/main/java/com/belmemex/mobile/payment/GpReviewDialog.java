/*
 * Decides when to ask the user to rate the app and shows that prompt. markConnectStatus records
 * each connection attempt in the GpReviewModel and, on success, stores the time in shared
 * preferences. checkShowReview later compares that time with now; once the delay has passed or is
 * switched off, and the main activity is on top, it shows either a review ad or the review dialog.
 * showReviewDialog loads the model, asks it whether to show, and marks the first or second showing
 * before display, which changes the dialog's texts the second time.
 */
package com.belmemex.mobile.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.SharedPrefsUtil;
import com.belmemex.adlib.AdManager;
import com.belmemex.mobile.R;
import com.belmemex.mobile.common.UrlJumper;
import com.belmemex.mobile.entity.GpReviewModel;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.FeatureFlags;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.logupload.ConnectionTracker;
import com.brivotra.shadowsocks.logupload.ReviewReporter;
import com.brivotra.shadowsocks.utils.TimeUtils;

/**
 * Google Play App审核（引导好评）
 */
public class GpReviewDialog {

    /**
     * Checked for null and for finishing state before any dialog is built.
     */
    private Activity activity;
    private MaterialDialog reviewDialog;
    /**
     * Null until showReviewDialog first runs, which also keeps markConnectStatus from recording
     * before then.
     */
    private GpReviewModel reviewModel;
    private MaterialDialog rateDialog;
    /**
     * Preference key for the wall-clock millis of the last successful connection; 0 means none has
     * been recorded.
     */
    private final String connectTimeKey = "KEY_CONNECT_TIME";

    public GpReviewDialog(Activity activity) {
        this.activity = activity;
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    private void showReviewDialog() {
        if (!isActivityAlive())
            return;

        reviewModel = GpReviewModel.load(activity);

        // Only the "google" and "huawei" distribution channels ever show the prompt.
        boolean channel = "google".equals(DeviceUtils.getChannel()) || "huawei".equals(DeviceUtils.getChannel());
        if (!reviewModel.shouldShowReview() || !channel) {
            return;
        }

        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_gp_reviews, null);
        layout.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewModel != null) {
                    reviewModel.setAgreeReview(activity, true);
                }
                ReviewReporter.getInstance().reportReview();

                UrlJumper.jumpToUrl(activity, "action://rateme");

                if (reviewDialog != null && reviewDialog.isShowing()) {
                    LogUtils.i("GpReviewModel dismiss dialog ");
                    reviewDialog.dismiss();
                }
            }
        });
        Button btnDisAgree = (Button) layout.findViewById(R.id.btn_disagree);
        TextView txt = (TextView) layout.findViewById(R.id.txt);

        btnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads showOnce at click time, after the showing step below has already updated
                // the model.
                if (reviewModel.isShowOnce()) {
                    //nothanks
                    ReviewReporter.getInstance().reportCancel(true);
                } else {
                    ReviewReporter.getInstance().reportCancel(false);
                }

                if (reviewDialog != null && reviewDialog.isShowing()) {
                    LogUtils.i("GpReviewModel dismiss dialog ");
                    reviewDialog.dismiss();
                }
            }
        });

        // On a second showing, the decline button and message get their alternate texts before the
        // dialog is built.
        if (reviewModel.isShowOnce()) {
            btnDisAgree.setText(R.string.no_thank_you);
            txt.setText(R.string.review_txt_2);
        }

        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.customView(layout, false);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            // Consuming every key, Back included, together with the two cancel settings above,
            // means only the layout's buttons can close the dialog.
            builder.keyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            reviewDialog = builder.build();

            // Model state is written before show, so a showing counts even if show then throws
            // into the catch below.
            if (reviewModel.isShowOnce()) {
                reviewModel.setShowTwice(activity, true);
            } else {
                reviewModel.setFirstShowTime(TimeUtils.currentTime());
                reviewModel.setShowOnce(activity, true);
            }

            LogUtils.i("GpReviewModel showReviewDialog ");
            if (reviewDialog != null && !reviewDialog.isShowing()) {
                reviewDialog.show();
                //show review report
                ReviewReporter.getInstance().start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkShowReview() {
        // A stored 0 means no successful connection yet, and nothing is shown.
        Long connectTime = (Long) SharedPrefsUtil.getValue(connectTimeKey, 0L);
        if (connectTime > 0) {
            long time = System.currentTimeMillis() - connectTime;
            LogUtils.i("connectTime ==> " + time);
            // For example, 240000 ms since the last connect shows nothing while the delay flag is
            // on, but anything when it is off.
            if (time > 300000 || !FeatureFlags.isReviewDelayEnabled()) {
                //5分钟之后才弹出
                if (ActivityStack.getInstance().isCurrentActivity(FobSs.sMainCls)) {
                    LogUtils.i("checkShowReview ==> check show ad");
                    boolean isShowReviewAd = AdManager.getInstance().shouldShowReviewAd();
                    // When the ad manager wants a review ad, the dialog is skipped; if ads are
                    // hidden as well, nothing appears at all.
                    if (isShowReviewAd) {
                        if (!RspMisInfo.isHideAd()) {
                            AdManager.getInstance().showReviewAd();
                        }
                    } else {
                        showReviewDialog();
                    }
                }
            }
        }
    }

    /**
     * Call after each connection attempt; a true flag also restarts the delay clock that
     * checkShowReview reads.
     */
    public void markConnectStatus(boolean flag) {
        LogUtils.i("markConnectStatus flag =" + flag);
        if (reviewModel != null) {
            // The duration from ConnectionTracker is cast to int before being stored with the
            // result.
            reviewModel.addConnectResult(activity, new GpReviewModel.ConnectResult(TimeUtils.currentTime(),
                    (int) ConnectionTracker.getInstance().getDuration(), flag));
        }

        if (flag) {
            SharedPrefsUtil.put(connectTimeKey, System.currentTimeMillis());
        }
    }
}
