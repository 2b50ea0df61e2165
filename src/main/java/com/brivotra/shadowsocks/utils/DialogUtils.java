/*
 * Static helpers that build and show MaterialDialog instances from a Context. Most of them set the
 * title, content and button texts only for non-null, non-empty strings and colour positive buttons
 * with colorPrimary. Callbacks are attached only when non-null. Each helper wraps its work in a
 * try that prints and swallows any exception, so a failed show never reaches the caller.
 * getInstance offers a lazily created shared object, though every helper is static.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivotra.shadowsocks.R;

/**
 * 一些dialog封装
 */
public class DialogUtils {
    /**
     * Created on the first getInstance call; because that method is synchronized, two threads
     * cannot create separate instances.
     */
    private static DialogUtils instance;
    public synchronized static DialogUtils getInstance(){
        if (instance==null) instance=new DialogUtils();
        return instance;
    }

  /**
   * Shows view as the dialog's only content with no buttons; the false passed to customView tells
   * the builder not to wrap the view in a scroll view.
   */
  public static void showView(Context c, View view) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      builder.customView(view, false);
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One-button message whose button text comes from update_confirm; no callback is attached to
   * that button.
   */
  public static void showMessage(Context c, String m) {
    try {
      new MaterialDialog.Builder(c)
          .content(m)
          .positiveText(c.getString(R.string.update_confirm))
          .positiveColor(c.getResources().getColor(R.color.colorPrimary))
          .show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The only helper here that checks the Context for null. A null or empty m gives a dialog with
   * just the confirm button.
   */
  public static void showConfirm(Context c, String m, MaterialDialog.SingleButtonCallback callback) {
    if (c == null) {
      return;
    }
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (m != null && !m.isEmpty()) builder.content(m);
      builder.positiveText(c.getString(R.string.update_confirm));
      builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      // onPositive is attached only for a non-null callback; without one, the button runs no extra
      // action.
      if (callback != null) {
        builder.onPositive(callback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The positive button text and its colour are set only when pString is non-empty, so an empty
   * pString leaves the callback without a labelled button.
   */
  public static void showTitledConfirm(Context c, String m,String pString, MaterialDialog.SingleButtonCallback callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.onPositive(callback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as showTitledConfirm, with an optional title set ahead of the content.
   */
  public static void showDialogWithTitle(Context c, String title, String m,String pString, MaterialDialog.SingleButtonCallback callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (title != null && !title.isEmpty()) builder.title(title);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.onPositive(callback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Two-button dialog with an optional title. Each button's text and colour are set only when its
   * string is non-empty, and each callback only when non-null, so either button can appear alone.
   * The negative text uses text_gray.
   */
  public static void showDialogWithTwoButtons(Context c, String title, String m,String pString,String nString,
                                              MaterialDialog.SingleButtonCallback positiveCallback,MaterialDialog.SingleButtonCallback negativeCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (title != null && !title.isEmpty()) builder.title(title);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        builder.negativeText(nString);
        builder.negativeColor(c.getResources().getColor(R.color.text_gray));
      }

      if (positiveCallback != null) {
        builder.onPositive(positiveCallback);
      }
      if (negativeCallback != null) {
        builder.onNegative(negativeCallback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showCancelableDialog(Context c, String title, String m,boolean isBack,
                                          boolean canCancel,String pString, MaterialDialog.SingleButtonCallback callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // The key listener returns true for every key, back included, which consumes the event, so
      // the back key cannot dismiss this dialog.
      if (isBack)
        builder.keyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });
      // cancelable(false) is called only when canCancel is true, so the flag works opposite to its name;
      // when false cancelable is never called.
      if (canCancel) builder.cancelable(false);
      if (title != null && !title.isEmpty()) builder.title(title);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        // positiveFocus(true) is set only when a positive button text is given.
        builder.positiveFocus(true);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.onPositive(callback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Combines the back-key block and the inverted canCancel of showCancelableDialog with the two
   * buttons of showDialogWithTwoButtons; unlike showCancelableDialog, the positive button gets no
   * positiveFocus here.
   */
  public static void showFullDialog(Context c, String title, String m,boolean isBack,
                                          boolean canCancel,String pString,String nString ,
                                          MaterialDialog.SingleButtonCallback positiveCallback,MaterialDialog.SingleButtonCallback negativeCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (isBack)
        builder.keyListener(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });
      if (canCancel) builder.cancelable(false);
      if (title != null && !title.isEmpty()) builder.title(title);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        builder.negativeText(nString);
        builder.negativeColor(c.getResources().getColor(R.color.text_gray));
      }
      if (positiveCallback != null) {
        builder.onPositive(positiveCallback);
      }
      if (negativeCallback != null) {
        builder.onNegative(negativeCallback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Message dialog with a fixed update_confirm button; content is skipped when m is null or empty.
   */
  public static void showSimpleDialog(Context c, String m,boolean canCancel, MaterialDialog.SingleButtonCallback callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // Same inverted flag: cancelable(false) runs only when canCancel is true.
      if (canCancel) builder.cancelable(false);
      if (m != null && !m.isEmpty()) builder.content(m);
      // Positive text and colour are set so the callback has a button to fire from.
      builder.positiveText(c.getString(R.string.update_confirm));
      builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      if (callback != null) {
        builder.onPositive(callback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Single optional positive button; a null or empty pString leaves the dialog with no positive
   * button text at all.
   */
  public static void showDialogWithCancelable(Context c, String m,boolean canCancel,String pString,
                                              MaterialDialog.SingleButtonCallback positiveCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // Here the flag is passed straight through to cancelable.
      builder.cancelable(canCancel);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (positiveCallback != null) {
        builder.onPositive(positiveCallback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The negative text is set with no colour and no callback, so that button gets only the library
   * defaults, while canCancel goes to cancelable as given.
   */
  public static void showDialogWithNegative(Context c, String m,boolean canCancel,String pString,
                                            String nString ,MaterialDialog.SingleButtonCallback positiveCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      builder.cancelable(canCancel);
      if (m != null && !m.isEmpty()) builder.content(m);
      if (pString != null && !pString.isEmpty()) {
        builder.positiveText(pString);
        builder.positiveColor(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        builder.negativeText(nString);
      }
      if (positiveCallback != null) {
        builder.onPositive(positiveCallback);
      }
      builder.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
