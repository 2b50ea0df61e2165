/*
 * Assigns the speed-test dialog's tip text, progress bar and header image from its window. Lookup
 * throws, naming the field, if any id is missing or has the wrong type. unbind nulls all three
 * fields and rejects a second call.
 */
package com.belmemex.mobile.widget.speed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belmemex.mobile.R;

public class SpeedTestDialog_ViewBinding implements Unbinder {
    private SpeedTestDialog target;

    @UiThread
    public SpeedTestDialog_ViewBinding(SpeedTestDialog target) {
        // The decor view holds the layout only after setContentView, so binding must follow it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SpeedTestDialog_ViewBinding(SpeedTestDialog target, View source) {
        this.target = target;

        target.tvTestTips = Utils.findRequiredViewAsType(source, R.id.tv_test_tips, "field 'tvTestTips'", TextView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
        target.ivHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SpeedTestDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes later unbind calls hit the guard above.
        this.target = null;

        target.tvTestTips = null;
        target.progress = null;
        target.ivHeader = null;
    }
}
