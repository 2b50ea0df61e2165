/*
 * Binds MoreFragment's title bar and six menu-item fields to their views by id, and sets them to
 * null again in unbind. Each lookup throws with the quoted field name if the id is missing or the
 * view is of another type.
 */
package com.belmemex.mobile.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.MoreItemView;
import com.belmemex.mobile.widget.MyTitleBar;

public class MoreFragment_ViewBinding implements Unbinder {
    private MoreFragment target;

    /**
     * Runs from ButterKnife.bind in BaseFragment.onViewCreated, so MoreFragment.setupListeners
     * finds all seven fields set.
     */
    @UiThread
    public MoreFragment_ViewBinding(MoreFragment target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
        target.rlMsg = Utils.findRequiredViewAsType(source, R.id.rl_msg, "field 'rlMsg'", MoreItemView.class);
        target.rlCustomer = Utils.findRequiredViewAsType(source, R.id.rl_customer, "field 'rlCustomer'", MoreItemView.class);
        target.rlHistoryOrder = Utils.findRequiredViewAsType(source, R.id.rl_history_order, "field 'rlHistoryOrder'", MoreItemView.class);
        target.rlComment = Utils.findRequiredViewAsType(source, R.id.rl_comment, "field 'rlComment'", MoreItemView.class);
        target.rlShare = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rlShare'", MoreItemView.class);
        target.rlAbout = Utils.findRequiredViewAsType(source, R.id.rl_about, "field 'rlAbout'", MoreItemView.class);
    }

    /**
     * Called through BaseFragment's unbinder in onDestroy. target is cleared first, so a repeated
     * call throws instead of running twice.
     */
    @CallSuper
    @Override
    public void unbind() {
        MoreFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleBar = null;
        target.rlMsg = null;
        target.rlCustomer = null;
        target.rlHistoryOrder = null;
        target.rlComment = null;
        target.rlShare = null;
        target.rlAbout = null;
    }
}
