/*
 * Wraps an AlertDialog.Builder so callers set a title, message and positive button by resource id
 * and chain the calls. create returns the built dialog without showing it.
 */
package com.brivotra.shadowsocks.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Fluent builder of a plain alert dialog with a title, a message and one positive button.
 */
public class DialogBuilder {
    private final AlertDialog.Builder builder;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public DialogBuilder setMessage(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    /**
     * The DialogClickListener is passed straight to AlertDialog, since it is itself a
     * DialogInterface.OnClickListener.
     */
    public DialogBuilder setPositiveButton(int textRes, DialogClickListener listener) {
        builder.setPositiveButton(textRes, listener);
        return this;
    }

    /**
     * Each call builds a new dialog from the settings made so far; show is left to the caller.
     */
    public Dialog create() {
        return builder.create();
    }
}
