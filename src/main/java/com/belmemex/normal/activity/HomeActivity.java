/*
 * Hosts the three bottom tabs of the main screen and reacts to app-wide events. onCreate builds
 * the tab fragments, registers the tab listener and adds three custom tab views, then starts ads,
 * log upload, the Google-channel login helper and an update check. Selecting a tab adds its
 * fragment to home_container on first use, tagged with its index, and hides the others. Subscribed
 * events restart the activity after a language change, release resources on a forced update exit,
 * jump to the second tab and repeat the update check when the app returns to HomeActivity.
 */
package com.belmemex.normal.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordevio.core.log.LogUtils;
import com.belmemex.adlib.AdManager;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.common.MainTabHelper;
import com.belmemex.mobile.common.NotificationHelper;
import com.belmemex.mobile.data.BackHomeEvent;
import com.belmemex.mobile.data.LanguageChangedEvent;
import com.belmemex.mobile.entity.DialogEvents;
import com.belmemex.mobile.fragment.HomeFragment;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.payment.BillingFactory;
import com.belmemex.mobile.payment.BillingHelper;
import com.belmemex.mobile.payment.PaymentDataHolder;
import com.belmemex.normal.R;
import com.belmemex.normal.service.AppInitializer;
import com.google.android.material.tabs.TabLayout;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.entity.RspMisInfo;
import com.brivotra.shadowsocks.event.ForceUpdateExitEvent;
import com.brivotra.shadowsocks.logupload.OssLogUploader;
import com.brivotra.shadowsocks.utils.AppUpdateHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseForNormalActivity {

    private Fragment[] fragments;
    private TabLayout tabLayout;
    private BillingHelper loginHelper;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The notification shown here is cancelled in both onDestroy and doOnDestroy.
        NotificationHelper.getInstance().show(R.mipmap.ic_launcher_round);
        // fragments needs at least three entries, one per tab index, and index 0 must be a
        // HomeFragment or the cast in onActivityResult throws ClassCastException.
        fragments = MainTabHelper.createTabFragments();
        // Must follow createTabFragments: adding the first tab auto-selects it, which immediately
        // adds and shows fragments[0].
        initTabs();
        initStartup();
        handleUpgrade();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onDestroy() {
        NotificationHelper.getInstance().cancel();
        if (loginHelper != null) {
            loginHelper.onDestroy();
        }
        AdManager.getInstance().releaseMain();
        super.onDestroy();
    }

    private void showFragment(int position) {
        // Hides every fragment the manager reports and then shows the requested one, so only that
        // tab's content stays visible.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
        fragmentTransaction.show(fragments[position]);
        fragmentTransaction.commit();
    }

    private synchronized void addAndShowFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragments[position];
        // Each fragment is added only once, with its position as tag, so selecting a tab again
        // reuses the same instance and its state.
        boolean added = fragment.isAdded();
        if (!added) {
            transaction.add(R.id.home_container, fragment, String.valueOf(position));
            transaction.commit();
        }
        showFragment(position);
    }

    private void handleUpgrade() {
        // A cached app info that names an upgrade package leads to an update check for that
        // package; otherwise the generic check runs.
        RspAppInfo appInfo = RspBase.getCache(RspAppInfo.class);
        if (appInfo != null && !TextUtils.isEmpty(appInfo.upgrade_package_name)) {
            AppUpdateHelper.checkUpdateWithPackage(this, appInfo.upgrade_package_name);
        } else {
            AppUpdateHelper.checkUpdateSkipInterval(this, false);
        }
    }

    private void showAd() {
        AdManager.getInstance().attachMain(this, null);
    }

    private void initStartup() {
        if (!AppConfigManager.getInstance().isVendorRestricted()) {
            showAd();
        }
        OssLogUploader.getInstance().initOssFromSts();
        // The login helper is created only on the "google" channel; elsewhere loginHelper stays
        // null, which is why onDestroy and doOnDestroy check it.
        if ("google".equals(BaseApp.channelName)) {
            initGoogleLogin();
        }
        QuickStartAppManager.getInstance().reload();
    }

    private void initGoogleLogin() {
        loginHelper = BillingFactory.create(this);
        loginHelper.start();
        // Password login is switched on only after start() has run on the new helper.
        if (RspMisInfo.isPswLogin()) {
            loginHelper.setPswLogin(true);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initTabs() {
        tabLayout = findViewById(R.id.bottom_tab_layout);
        // The listener is registered before any tab is added so the automatic selection of the
        // first tab reaches onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                HomeActivity.this.onTabSelected(tab.getPosition());
                // Swaps the icons of all tabs: the selected index takes SELECTED_ICON_RES[i] and
                // the rest take NORMAL_ICON_RES[i], so both arrays need an entry per tab. During
                // the first addTab only one tab exists, so only index 0 is updated.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab _tab = tabLayout.getTabAt(i);
                    View tabContentView = _tab.getCustomView();
                    ImageView tabContentImageView = tabContentView.findViewById(R.id.tab_content_image);
                    TextView tabContextTitleTextView = tabContentView.findViewById(R.id.tab_title);
                    if (i == tab.getPosition()) {
                        tabContentImageView.setImageResource(MainTabHelper.SELECTED_ICON_RES[i]);
                        tabContextTitleTextView.setSelected(true);
                    } else {
                        tabContentImageView.setImageResource(MainTabHelper.NORMAL_ICON_RES[i]);
                        tabContextTitleTextView.setSelected(false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Three tabs are created, matching indexes 0 to 2 used by fragments and the icon arrays.
        for (int i = 0; i < 3; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(MainTabHelper.createTabView(this, i)));
        }
    }

    private void onTabSelected(int type) {
        Fragment fragment;
        switch (type) {
            case 0:
                fragment = fragments[0];
                break;
            case 1:
                fragment = fragments[1];
                break;
            case 2:
                fragment = fragments[2];
                break;
        }
        addAndShowFragment(type);
    }

    @Override
    public void onBackPressed() {
        LogUtils.i("onBackPressed");
        // Back sends the whole task to the background instead of finishing, so the activity and
        // its fragments stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tag "1" belongs to the fragment added for tab 1 by addAndShowFragment, so it receives
        // results only after that tab was opened once.
        if (getSupportFragmentManager().findFragmentByTag("1") != null) {
            getSupportFragmentManager().findFragmentByTag("1").onActivityResult(requestCode, resultCode, data);
        }
        // Request codes 10 and 11 are also forwarded to the first tab's HomeFragment.
        if (requestCode == 10 || requestCode == 11) {
            ((HomeFragment) fragments[0]).forwardActivityResult(requestCode, resultCode, data);
        }
    }

    private void restartApp() {
        // 恢复到初始数据
        PaymentDataHolder.getInstance().getData().clear();
        AppInitializer.getInstance().init();
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity in the task, so all screens are
        // recreated after a language change.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageSetting(LanguageChangedEvent event) {
        restartApp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doOnDestroy(ForceUpdateExitEvent o) {
        NotificationHelper.getInstance().cancel();
        if (loginHelper != null) {
            loginHelper.onDestroy();
        }
        AdManager.getInstance().releaseMain();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJumpToPay(DialogEvents.UpgradeClickedEvent event) {
        // Selecting tab 1 goes through the tab listener, which adds and shows fragments[1]; if tab
        // 1 is already selected, only the empty reselect handler runs.
        tabLayout.selectTab(tabLayout.getTabAt(1));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackHome(BackHomeEvent event) {
        handleUpgrade();
    }
}
