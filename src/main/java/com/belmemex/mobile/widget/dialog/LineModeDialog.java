/*
 * Top-anchored panel for picking the routing mode. setupViews reads LineManager and
 * AppConfigManager to decide which mode rows are visible and which one starts checked. Each row's
 * click handler passes its view and LineMode to selectMode, which posts a LineModeHolder on the
 * default EventBus and closes the panel. The panel never applies the mode itself; subscribers to
 * that event do. onStart makes the window background transparent and dims the screen behind it.
 */
package com.belmemex.mobile.widget.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.belmemex.mobile.R;
import com.belmemex.mobile.fragment.BaseDialogFragment;
import com.belmemex.mobile.widget.LineModeView;
import com.belmemex.mobile.widget.MobileActionBar;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.event.LineModeWrapper;

import org.greenrobot.eventbus.EventBus;

public class LineModeDialog extends BaseDialogFragment {
    @BindView(R.id.actionBar)
    MobileActionBar actionBar;
    @BindView(R.id.mode_app)
    LineModeView modeApp;
    @BindView(R.id.mode_bypass)
    LineModeView modeBypass;
    @BindView(R.id.mode_global)
    LineModeView modeGlobal;
    @BindView(R.id.mode_gts)
    LineModeView modeGts;
    @BindView(R.id.mode_media)
    LineModeView modeMedia;

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_line_mode;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams params) {
        // Full width, content height, pinned to the top with the from-top animation.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.windowAnimations = R.style.AnimationFromTop;
    }

    @Override
    protected void setupViews() {
        // The media row is visible only while isSswUsable() is true.
        if (LineManager.getInstance().isSswUsable()) modeMedia.setVisibility(View.VISIBLE);
        else modeMedia.setVisibility(View.GONE);

        // Checks run in order and check one row: GTS, then GLOBAL, then MEDIA only if
        // isSswUsable(), then APP if app VPN is supported, otherwise BYPASS. For example, a saved
        // MEDIA mode with isSswUsable() false falls through to APP or BYPASS.
        if (LineManager.getInstance().getLineMode().equals(LineMode.GTS)) {
            modeGts.setCheck(true);
        } else if (LineManager.getInstance().getLineMode().equals(LineMode.GLOBAL)) {
            modeGlobal.setCheck(true);
        } else if (LineManager.getInstance().isSswUsable() && LineManager.getInstance().getLineMode().equals(LineMode.MEDIA)) {
            modeMedia.setCheck(true);
        } else if (AppConfigManager.getInstance().isAppVpnSupported()) {
            modeApp.setCheck(true);
        } else {
            // Without app VPN support, the bypass row is shown and checked in place of the hidden
            // app row.
            modeBypass.setVisibility(View.VISIBLE);
            modeBypass.setCheck(true);
            modeApp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Guarded because getDialog, getActivity and getWindow can each return null, for example
        // when the fragment is not attached.
        if (null != dialog && null != getActivity() && null != dialog.getWindow()) {
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // dimAmount runs from 0 (no dim) to 1 (fully dark); at 0.8 the screen behind the panel
            // is mostly darkened.
            params.dimAmount = 0.8f;
            dialog.getWindow().setAttributes(params);
        }
    }

    @OnClick(R.id.mode_bypass)
    public void onViewClicked() {
        selectMode(modeBypass, LineMode.BYPASS_CHN);
    }

    @OnClick(R.id.mode_global)
    public void onModeGlobalClicked() {
        selectMode(modeGlobal, LineMode.GLOBAL);
    }

    @OnClick(R.id.mode_gts)
    public void onModeGtsClicked() {
        selectMode(modeGts, LineMode.GTS);
    }

    @OnClick(R.id.mode_app)
    public void onModeAppClicked() {
        selectMode(modeApp, LineMode.APP);
    }

    @OnClick(R.id.mode_media)
    public void onMediaClicked() {
        selectMode(modeMedia, LineMode.MEDIA);
    }

    // Posts a mode change only when the chosen mode isn't already the checked one
    protected void selectMode(LineModeView modeView, LineMode mode) {
        // isChecked reflects the state set in setupViews, since no handler here changes the checks
        // before dismissing.
        if (!modeView.isChecked()) {
            EventBus.getDefault().post(new LineModeWrapper.LineModeHolder(mode));
        }
        // Dismisses on both paths, and works even after the host's state has been saved.
        dismissAllowingStateLoss();
    }
}
