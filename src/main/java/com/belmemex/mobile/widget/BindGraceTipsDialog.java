/*
 * Reuses the bind-phone tips layout as a notice that no SMS arrived. initViews shows the title and
 * replaces all texts. The bind button now only closes the dialog, and the login text posts a
 * BindGraceEvents.ToLogin event on the default EventBus and closes instead of opening the login
 * screen.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.OnClick;

import com.belmemex.mobile.R;
import com.belmemex.mobile.data.BindGraceEvents;

import org.greenrobot.eventbus.EventBus;

public class BindGraceTipsDialog extends BaseBindPhoneTipsDialog {

    public BindGraceTipsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.never_receive_sms);
        tvTips.setText(R.string.grace_tips);
        btnBind.setText(R.string.try_again);
        tvToLogin.setText(R.string.skip_for_now);
    }

    @OnClick(R.id.btn_bind)
    @Override
    public void onBtnBindClicked() {
        dismiss();
    }

    @OnClick(R.id.tv_to_login)
    @Override
    public void onTvToLoginClicked() {
        EventBus.getDefault().post(new BindGraceEvents.ToLogin());
        dismiss();
    }
}
