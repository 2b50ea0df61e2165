/*
 * Bottom sheet shown after a connection succeeds. It displays the connected line's name with a
 * finish button and an upgrade link. configureWindow, getLayoutId and initViews are hooks
 * overridden from BaseBottomDialogFragment. The upgrade link publishes an UpgradeClickedEvent on
 * the default EventBus for subscribers to handle, then the sheet closes.
 */
package com.belmemex.mobile.widget.dialog;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belmemex.mobile.R;
import com.belmemex.mobile.entity.DialogEvents;
import com.belmemex.mobile.fragment.BaseBottomDialogFragment;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineInfo;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NonConstantResourceId")
public class ConnectSuccessDialog extends BaseBottomDialogFragment {

    @BindView(R.id.tv_success_finish)
    TextView tvSuccessFinish;

    @BindView(R.id.iv_success)
    ImageView ivSuccess;
    @BindView(R.id.tv_success_title)
    TextView tvSuccessTitle;
    @BindView(R.id.tv_success_content)
    TextView tvSuccessContent;
    @BindView(R.id.tv_success_route)
    TextView tvSuccessRoute;
    @BindView(R.id.tv_success_speedd)
    TextView tvSuccessSpeedd;
    @BindView(R.id.tv_upgrade)
    TextView tvUpgrade;

    @Override
    protected void configureWindow(WindowManager.LayoutParams params) {
        // Full width, content height, anchored at the bottom and animated in with the from-bottom
        // style.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.AnimationFromBottom;
    }

    @Override
    protected void initViews() {
        // If no line is connected, the sheet closes itself instead of showing a line name.
        LineInfo lineInfo = LineManager.getInstance().getConnectedLine();
        if (null == lineInfo) {
            // dismissAllowingStateLoss closes even after the host's state has been saved, where a
            // plain dismiss would throw.
            dismissAllowingStateLoss();
            return;
        }
        // text_current_line is a format string that takes the line name as its argument.
        tvSuccessContent.setText(getString(R.string.text_current_line,lineInfo.name));
    }

    @OnClick(R.id.tv_success_finish)
    public void onTvSuccessFinishClicked() {
        this.dismissAllowingStateLoss();
    }

    @OnClick(R.id.tv_upgrade)
    public void onTvUpgradeClicked() {
        // The event goes to subscribers registered at this moment, and the sheet dismisses whether
        // or not anyone received it.
        EventBus.getDefault().post(new DialogEvents.UpgradeClickedEvent());
        this.dismissAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_connect_success;
    }
}
