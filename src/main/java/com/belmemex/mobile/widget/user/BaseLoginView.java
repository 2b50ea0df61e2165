/*
 * Base for login panels that swap visibility on LoginViewEvent broadcasts. While attached to a
 * window, each panel is registered on the default EventBus, and every event's value goes to the
 * subclass's onLoginViewChanged on the main thread. It also drives the host activity's loading
 * indicator, finishes the host, and resets account state after a login change.
 */
package com.belmemex.mobile.widget.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.data.LoginViewEvent;
import com.dralarex.shadowsocks.FobSs;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.event.LoginStateEvent;
import com.brivotra.shadowsocks.logupload.InternalLogUploader;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.user.BindUserManager;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 基类
 */
public abstract class BaseLoginView extends FrameLayout {
    public BaseLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void startMainActivity() {
        Intent intent = new Intent(getContext(), FobSs.sMainCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    protected void finishActivity() {
        // Assumes the view was inflated with an Activity context; any other context makes this
        // cast throw ClassCastException.
        Activity host = (Activity) getContext();
        host.finish();
    }

    /**
     * Starts false, so subclasses that check it refuse to go on until setAgreeUserDeal(true) is
     * called.
     */
    public boolean agreeUserDeal = false;

    public boolean isAgreeUserDeal() {
        return agreeUserDeal;
    }

    public void setAgreeUserDeal(boolean agreeUserDeal) {
        this.agreeUserDeal = agreeUserDeal;
    }

    protected abstract void onLoginViewChanged(int newViewState);

    protected void showLoading() {
        // Does nothing when the host is not a BaseForNormalActivity; hideLoading follows the same
        // rule.
        if (getContext() instanceof BaseForNormalActivity) {
            ((BaseForNormalActivity) getContext()).showLoading();
        }
    }


    protected void logout() {
        // Clears the line and bound-user caches, announces the change with LoginStateEvent(true),
        // refreshes the plan and uploads logs, then finishes the host activity.
        LineManager.getInstance().reset();
        BindUserManager.getInstance().resetCache();
        EventBus.getDefault().post(new LoginStateEvent(true));
        AppConfigManager.getInstance().refreshExpPlan();
        InternalLogUploader.getInstance().upload(true);

        finishActivity();
    }

    protected void hideLoading() {
        if (getContext() instanceof BaseForNormalActivity) {
            ((BaseForNormalActivity) getContext()).dismissLoading();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister on detach. EventBus rejects registering the same subscriber
        // twice, so attach and detach must stay balanced.
        EventBus.getDefault().register(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLoginView(LoginViewEvent model) {
        onLoginViewChanged(model.value);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
