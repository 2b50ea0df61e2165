/*
 * Binds HomeFragment's view fields to views in its layout, wires four of them to click handlers on
 * the fragment, and undoes all of it in unbind. The constructor looks up each id under source and
 * checks the view against the field's type. The quoted field names appear only in the error raised
 * when a view is missing or has the wrong type. Clickable views are also kept in this object's own
 * fields, so unbind can still remove their listeners after clearing the fragment's fields.
 */
package com.belmemex.mobile.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.ConnectView;

public class HomeFragment_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind; a null value marks the bindings as already released.
     */
    private HomeFragment target;

    /**
     * Kept apart from the target's fields so listeners can be detached after those fields are
     * nulled.
     */
    private View feedbackView;
    private View adView;
    private View lineSelectView;
    private View cnAppView;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        target.llMode = Utils.findRequiredViewAsType(source, R.id.ll_mode, "field 'llMode'", LinearLayout.class);
        // findRequiredView returns an untyped View; castView then checks it against TextView. One
        // lookup thus serves both the field and the click listener.
        View view = Utils.findRequiredView(source, R.id.tv_feedback, "field 'tvFeedback' and method 'onIvFeedbackClicked'");
        target.tvFeedback = Utils.castView(view, R.id.tv_feedback, "field 'tvFeedback'", TextView.class);
        feedbackView = view;
        // DebouncingOnClickListener uses one enabled flag shared by all its instances, re-enabled
        // by a post to the main thread. A second tap on any bound view before that post runs is
        // dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onIvFeedbackClicked();
            }
        });
        target.rlHomeTitle = Utils.findRequiredViewAsType(source, R.id.rl_home_title, "field 'rlHomeTitle'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_home_ad, "field 'ivHomeAd' and method 'onAdClick'");
        target.ivHomeAd = Utils.castView(view, R.id.iv_home_ad, "field 'ivHomeAd'", ImageView.class);
        adView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdClick();
            }
        });
        target.tvHomeLine = Utils.findRequiredViewAsType(source, R.id.tv_home_line, "field 'tvHomeLine'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_line_select, "field 'rlLineSelect' and method 'onRlLineSelectClicked'");
        target.rlLineSelect = Utils.castView(view, R.id.rl_line_select, "field 'rlLineSelect'", RelativeLayout.class);
        lineSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRlLineSelectClicked();
            }
        });
        target.tvMode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'tvMode'", TextView.class);
        // No type is given, so speedTestBanner is bound as a plain View.
        target.speedTestBanner = Utils.findRequiredView(source, R.id.speed_test_banner, "field 'speedTestBanner'");
        target.connectView = Utils.findRequiredViewAsType(source, R.id.connect_view, "field 'connectView'", ConnectView.class);
        target.llHomeBottom = Utils.findRequiredViewAsType(source, R.id.ll_home_bottom, "field 'llHomeBottom'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_cn_app, "field 'llCnApp' and method 'onLlCnAppClicked'");
        target.llCnApp = Utils.castView(view, R.id.ll_cn_app, "field 'llCnApp'", LinearLayout.class);
        cnAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLlCnAppClicked();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        HomeFragment target = this.target;
        // A second unbind throws. Clearing this.target before any other step is what lets the
        // repeat call detect it.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fragment's fields releases its references to the view hierarchy while the
        // fragment object itself stays alive.
        target.llMode = null;
        target.tvFeedback = null;
        target.rlHomeTitle = null;
        target.ivHomeAd = null;
        target.tvHomeLine = null;
        target.rlLineSelect = null;
        target.tvMode = null;
        target.speedTestBanner = null;
        target.connectView = null;
        target.llHomeBottom = null;
        target.llCnApp = null;
        target.recyclerView = null;

        // Each anonymous listener captures target, so removing the listeners cuts the path from
        // these views back to the fragment.
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        adView.setOnClickListener(null);
        adView = null;
        lineSelectView.setOnClickListener(null);
        lineSelectView = null;
        cnAppView.setOnClickListener(null);
        cnAppView = null;
    }
}
