package com.belmemex.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.tordevio.core.FobApp;
import com.belmemex.mobile.R;

/**
 * Base for dialog fragments shown as full-width bottom sheets. Subclasses supply the layout and
 * set up views in initViews, which runs after ButterKnife has bound them.
 */
public abstract class BaseBottomDialogFragment
    extends DialogFragment {
  /**
   * Bound to the main looper, so posted work runs on the UI thread. All pending work is dropped in
   * I0.
   */
  protected Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.Widget_Dialog);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The dialog and its window may each be null, so every step checks before touching them.
    Dialog dialog = getDialog();
    Window window = dialog == null ? null : dialog.getWindow();
    View view = window == null ? null : window.getDecorView();
    if (view != null) {
      // Zero decor padding lets the content reach the screen edges, matching the MATCH_PARENT
      // width.
      view.setPadding(0, 0, 0, 0);
    }

    if (window != null) {
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // getAttributes returns the window's params. They take effect only after being passed back
      // through setAttributes.
      configureWindow(layoutParams);
      window.setAttributes(layoutParams);
    }

    // With attachToRoot false, inflate returns the layout root, so ButterKnife binds from it and
    // the fragment manager attaches it to the container.
    View contentView = inflater.inflate(getLayoutId(), container, false);
    ButterKnife.bind(this, contentView);

    return contentView;
  }

  @LayoutRes
  protected abstract int getLayoutId();

  protected abstract void initViews();

  /**
   * Returns null when getView() is null. The cast to V is unchecked, so a wrong type fails at the
   * caller's assignment.
   */
  protected <V extends View> V findView(int id) {
    return getView() != null ? getView().findViewById(id) : null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (mainHandler != null) {
      // A null token removes every pending callback and message on this handler.
      mainHandler.removeCallbacksAndMessages(null);
    }
  }

  // Falls back to the application resources when no activity is attached
  public Resources getResourcesSafe() {
    if (getActivity() != null) {
      return getResources();
    } else {
      return FobApp.getAppContext().getResources();
    }
  }

  // Full-width window anchored to the bottom of the screen
  protected void configureWindow(WindowManager.LayoutParams params) {
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM;
    params.windowAnimations = R.style.AnimationFromBottom;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  @Override
  @SuppressLint("RestrictedApi")
  public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
    // Forwarded to getActivity() when it is non-null, otherwise handled by the fragment itself. The
    // two-argument overload follows the same rule.
    if (getActivity() != null) {
      getActivity().startActivityForResult(intent, requestCode, options);
    } else {
      super.startActivityForResult(intent, requestCode, options);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    if (getActivity() != null) {
      getActivity().startActivityForResult(intent, requestCode);
    } else {
      super.startActivityForResult(intent, requestCode);
    }
  }

  @Override
  public Context getContext() {
    // Returns getActivity() unchanged, so this is null whenever getActivity() is.
    return getActivity();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return super.onCreateDialog(savedInstanceState);
  }
}
