/*
 * Settings screen with a choice between "zh" and "en", a UDP relay toggle and an entry to account
 * cancellation. Picking a language other than the saved one applies and saves it, sets RESULT_OK
 * for the caller that used REQUEST_CODE_SETTING, posts LanguageChangedEvent and closes the screen.
 * The UDP row flips the flag in AppConfigManager and redraws its icon from the stored value.
 * Account cancellation is hidden in the lite build and, when tapped, opens only for password
 * logins.
 */
package com.belmemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tordevio.core.util.ToastUtils;
import com.belmemex.mobile.BaseMobileApp;
import com.belmemex.mobile.R;
import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.data.LanguageChangedEvent;
import com.belmemex.mobile.widget.MyTitleBar;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.utils.LanguageUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseForNormalActivity implements View.OnClickListener {
    /**
     * updateUdpState in onCreate needs it bound first.
     */
    @BindView(R.id.iv_udp)
    ImageView ivUdp;
    /**
     * Passed to startActivityForResult in start; the caller compares against it to react to a
     * language change.
     */
    public final static int REQUEST_CODE_SETTING = 20001;
    TextView tvZh;
    TextView tvUs;
    ImageView ivZh;
    ImageView ivUs;

    /**
     * The result is set before finish so that it reaches the caller along with the closing screen.
     */
    private void switchLanguage(String language) {
        LanguageUtils.initAppLanguage(this, language);
        LocaleUtils.saveLanguage(this, new Locale(language));
        setResult(RESULT_OK);
        EventBus.getDefault().post(new LanguageChangedEvent());
        finish();
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SETTING);
    }

    @Override
    public void onClick(View v) {
        // Re-read on every click, so each tap compares against the current saved value.
        String language = LocaleUtils.getSavedLanguage(this);
        if (v.getId() == R.id.language_zh) {
            // True whenever the saved value is not "zh". For example, "en" or any other value
            // switches to zh, while "zh" does nothing.
            if (language.equals("en") || !language.equals("zh")) {
                switchLanguage("zh");
            }

        } else if (v.getId() == R.id.language_us) {
            // Likewise true for any saved value other than "en".
            if (language.equals("zh") || !language.equals("en")) {
                switchLanguage("en");
            }
        } else if (v.getId() == R.id.rl_account_cancellation) {
            // Logins that are not password logins get a toast instead of the cancellation screen.
            if (!RspMisInfo.isPswLogin()) {
                ToastUtils.showAppText(getString(R.string.cancel_account_tips));
            } else {
                CancelAccountActivity.start(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        ((MyTitleBar) findViewById(R.id.title_bar)).setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {

            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // Assigned here although the field is declared at the end of the class.
        accountCancellationLayout = findViewById(R.id.rl_account_cancellation);
        findViewById(R.id.language_zh).setOnClickListener(this);
        findViewById(R.id.language_us).setOnClickListener(this);
        findViewById(R.id.rl_account_cancellation).setOnClickListener(this);

        tvZh = findViewById(R.id.tv_zh);
        tvUs = findViewById(R.id.tv_us);
        ivZh = findViewById(R.id.iv_zh);
        ivUs = findViewById(R.id.iv_us);
        // The lite build hides the cancellation row.
        if (BaseMobileApp.isLiteVersion()) {
            accountCancellationLayout.setVisibility(View.GONE);
        } else {
            accountCancellationLayout.setVisibility(View.VISIBLE);
        }
        // Only "en" and "zh" set the icons; any other saved value keeps the layout's default
        // images.
        String language = LocaleUtils.getSavedLanguage(this);
        if (language.equals("en")) {
            ivZh.setImageDrawable(getDrawable(R.drawable.home_ic_mode_normal));
            ivUs.setImageDrawable(getDrawable(R.drawable.home_ic_mode_selected));
        } else if (language.equals("zh")) {
            ivZh.setImageDrawable(getDrawable(R.drawable.home_ic_mode_selected));
            ivUs.setImageDrawable(getDrawable(R.drawable.home_ic_mode_normal));
        }
        updateUdpState();
    }


    @OnClick(R.id.rl_vpn)
    public void onViewClicked() {
        // Flips the stored flag, then redraws, so the icon always reflects the stored value rather
        // than a local copy.
        AppConfigManager.getInstance().setUdpRelay(!AppConfigManager.getInstance().isUdpRelayEnabled());
        updateUdpState();
    }


    /**
     * Reads the setting fresh each call, so it serves both the first draw and every toggle.
     */
    protected void updateUdpState() {
        if (AppConfigManager.getInstance().isUdpRelayEnabled()) {
            ivUdp.setImageResource(R.drawable.home_ic_mode_selected);
        } else {
            ivUdp.setImageResource(R.drawable.home_ic_mode_normal);
        }
    }

    private RelativeLayout accountCancellationLayout;
}
