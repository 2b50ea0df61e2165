/*
 * Settings screen with a single show-system-apps switch, stored under SHOW_SYSTEM_APP_KEY. Tapping
 * either the row or its check icon flips the value, redraws the icon and saves it at once.
 * AppListActivity reads the same key and reloads after this screen is destroyed.
 */
package com.belmemex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

public class AppListSettingActivity extends BaseForNormalActivity implements View.OnClickListener {
    private boolean showSystemApp = false;
    /**
     * Key shared with AppListActivity.reloadAppList. The stored value defaults to false when it is
     * absent.
     */
    public static String SHOW_SYSTEM_APP_KEY = "SHOW_SYSTEM_APP";

    private ImageView checkIcon;


    private void updateCheckIcon() {
        if (showSystemApp) {

            checkIcon.setSelected(true);
        } else {
            checkIcon.setSelected(false);
        }
    }

    @Override
    protected void onDestroy() {

        // Posted on every destroy, even if nothing changed, so AppListActivity always reloads its
        // list on return.
        EventBus.getDefault().post("update_app_list");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_setting);
        findViewById(R.id.llt).setOnClickListener(this);
        checkIcon = (ImageView) findViewById(R.id.itemcheck);

        showSystemApp = (boolean) PrefsUtils.getValue(this, SHOW_SYSTEM_APP_KEY, false);
        updateCheckIcon();
        checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon and the row at 733 toggle the same field, and each tap is saved
                // immediately rather than when the screen closes.
                showSystemApp = !showSystemApp;
                updateCheckIcon();

                PrefsUtils.putValue(AppListSettingActivity.this, SHOW_SYSTEM_APP_KEY, showSystemApp);
            }
        });

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llt) {
            showSystemApp = !showSystemApp;

            updateCheckIcon();

            PrefsUtils.putValue(this, SHOW_SYSTEM_APP_KEY, showSystemApp);
        }
    }
}
