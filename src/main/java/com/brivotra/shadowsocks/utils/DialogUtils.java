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
    private static DialogUtils instance;
    public synchronized static DialogUtils getInstance(){
        // Lazy singleton guarded by the synchronized method, though all dialog methods are static.
        if (instance==null) instance=new DialogUtils();
        return instance;
    }

  public static void showView(Context c, View view) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // The second argument is false when the view is attached.
      builder.J(view, false);
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showMessage(Context c, String m) {
    try {
      new MaterialDialog.Builder(c)
          .C(m)
          .X0(c.getString(R.string.update_confirm))
          .R0(c.getResources().getColor(R.color.colorPrimary))
          .d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showConfirm(Context c, String m, MaterialDialog.l_2 callback) {
    // Only this method returns early on a null context; the others rely on the catch.
    if (c == null) {
      return;
    }
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // Null and empty strings are skipped so no blank parts are added; the same rule applies to
      // every text argument below.
      if (m != null && !m.isEmpty()) builder.C(m);
      builder.X0(c.getString(R.string.update_confirm));
      builder.R0(c.getResources().getColor(R.color.colorPrimary));
      if (callback != null) {
        builder.Q0(callback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showTitledConfirm(Context c, String m,String pString, MaterialDialog.l_2 callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (m != null && !m.isEmpty()) builder.C(m);
      // Without pString no positive text or colour is set.
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.Q0(callback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showDialogWithTitle(Context c, String title, String m,String pString, MaterialDialog.l_2 callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (title != null && !title.isEmpty()) builder.j1(title);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.Q0(callback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showDialogWithTwoButtons(Context c, String title, String m,String pString,String nString,
                                              MaterialDialog.l_2 positiveCallback,MaterialDialog.l_2 negativeCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (title != null && !title.isEmpty()) builder.j1(title);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        builder.F0(nString);
        builder.z0(c.getResources().getColor(R.color.text_gray));
      }

      if (positiveCallback != null) {
        builder.Q0(positiveCallback);
      }
      if (negativeCallback != null) {
        builder.O0(negativeCallback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showCancelableDialog(Context c, String title, String m,boolean isBack,
                                          boolean canCancel,String pString, MaterialDialog.l_2 callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (isBack)
        builder.q0(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });
      // u(false) is called only when canCancel is true, so the flag works opposite to its name;
      // when false u is never called.
      if (canCancel) builder.u(false);
      if (title != null && !title.isEmpty()) builder.j1(title);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        // V0(true) is set only when a positive button text is given.
        builder.V0(true);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (callback != null) {
        builder.Q0(callback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showFullDialog(Context c, String title, String m,boolean isBack,
                                          boolean canCancel,String pString,String nString ,
                                          MaterialDialog.l_2 positiveCallback,MaterialDialog.l_2 negativeCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      if (isBack)
        builder.q0(new DialogInterface.OnKeyListener() {
          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
          }
        });
      if (canCancel) builder.u(false);
      if (title != null && !title.isEmpty()) builder.j1(title);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        builder.F0(nString);
        builder.z0(c.getResources().getColor(R.color.text_gray));
      }
      if (positiveCallback != null) {
        builder.Q0(positiveCallback);
      }
      if (negativeCallback != null) {
        builder.O0(negativeCallback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showSimpleDialog(Context c, String m,boolean canCancel, MaterialDialog.l_2 callback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // Same inverted flag: u(false) runs only when canCancel is true.
      if (canCancel) builder.u(false);
      if (m != null && !m.isEmpty()) builder.C(m);
      // Colour is set with no positive text from this method.
      builder.R0(c.getResources().getColor(R.color.colorPrimary));
      if (callback != null) {
        builder.Q0(callback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showDialogWithCancelable(Context c, String m,boolean canCancel,String pString,
                                              MaterialDialog.l_2 positiveCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      // Here the flag is passed straight through to u.
      builder.u(canCancel);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (positiveCallback != null) {
        builder.Q0(positiveCallback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showDialogWithNegative(Context c, String m,boolean canCancel,String pString,
                                            String nString ,MaterialDialog.l_2 positiveCallback) {
    try {
      MaterialDialog.Builder builder = new MaterialDialog.Builder(c);
      builder.u(canCancel);
      if (m != null && !m.isEmpty()) builder.C(m);
      if (pString != null && !pString.isEmpty()) {
        builder.X0(pString);
        builder.R0(c.getResources().getColor(R.color.colorPrimary));
      }
      if (nString != null && !nString.isEmpty()) {
        // Unlike the other two-button methods, the negative text gets no colour and no negative
        // callback is attached.
        builder.F0(nString);
      }
      if (positiveCallback != null) {
        builder.Q0(positiveCallback);
      }
      builder.d1();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
