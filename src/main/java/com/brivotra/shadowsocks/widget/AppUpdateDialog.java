/*
 * Shows an update prompt as a plain Dialog whose theme and content layout are both chosen by the
 * caller as resource ids.
 */
package com.brivotra.shadowsocks.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Update prompt: a dialog in the given theme showing the given layout.
 */
public class AppUpdateDialog extends Dialog {

    /**
     * The layout is set in the constructor, so its views can be found with findViewById as soon as
     * the dialog exists, before show is called.
     */
    public AppUpdateDialog(Context context, int themeRes, int layoutRes) {
        super(context, themeRes);
        setContentView(layoutRes);
    }
}
