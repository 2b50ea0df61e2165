/*
 * Tips dialog variant that hides the inherited title and fills the inherited tips view with three
 * lines of colored text, the middle one taken from the server-provided app message info.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.tordevio.core.util.ResUtils;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.entity.RspAppInfo;

public class BindPhoneFreeTipsDialog extends BaseBindPhoneTipsDialog {
    public BindPhoneFreeTipsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        tvTitle.setVisibility(View.GONE);

        // Builds one spanned string from three units. The first two end with a newline, so each
        // part sits on its own line. The promotional middle line gets a different color from the
        // two resource strings around it.
        tvTips.setText(new SimplifySpanBuild()
                .append(new SpecialTextUnit(ResUtils.getString(R.string.binding_phone_tips) + "\n")
                        .setTextColor(Color.parseColor("#99FFFFFF")))
                .append(new SpecialTextUnit(RspAppInfo.getMessageInfo().mobile_binding_promote_msg + "\n")
                        .setTextColor(Color.parseColor("#34B28D")))
                .append(new SpecialTextUnit(ResUtils.getString(R.string.bind_free_use)).setTextColor(Color.parseColor("#99FFFFFF")))
                .build());
    }
}
