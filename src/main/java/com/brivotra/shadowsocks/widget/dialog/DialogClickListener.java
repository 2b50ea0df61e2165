package com.brivotra.shadowsocks.widget.dialog;

import android.content.DialogInterface;

/**
 * Button listener of DialogBuilder dialogs.
 */
public interface DialogClickListener extends DialogInterface.OnClickListener {
}
