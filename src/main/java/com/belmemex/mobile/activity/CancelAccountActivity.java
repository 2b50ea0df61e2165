/*
 * Shows the account deletion screen with a title bar whose back button finishes it. Each tap on
 * its button opens a new CancelAccountDialog, and the activity itself does nothing else.
 */
package com.belmemex.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belmemex.mobile.R;
import com.belmemex.mobile.widget.speed.CancelAccountDialog;

/**
 * Account deletion: explains what is lost; the button opens CancelAccountDialog, which closes
 * this screen once the server has deleted the account.
 */
public class CancelAccountActivity extends BaseForNormalActivity {

    public static void start(Activity activity) {
        // Takes an Activity rather than a Context; a null one is ignored.
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CancelAccountActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        ForgetActivity.initTitleBar(this);
        findViewById(R.id.btn_cancel_account).setOnClickListener(v -> new CancelAccountDialog(this).show());
    }
}
