/*
 * Base for bottom-anchored dialog fragments built on CoreDialogFragment. onCreate picks an
 * untitled dialog theme. onCreateView strips the window's decor padding, lets applyLayoutParams
 * reshape the window attributes, then inflates the subclass layout and binds its views with
 * ButterKnife, so setupViews (called from onViewCreated) can use the bound fields. A main-thread
 * Handler is shared with subclasses and emptied in onDestroyView. Activity launches go through the
 * host activity whenever one is attached.
 */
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

import butterknife.ButterKnife;

import com.tordevio.core.FobApp;
import com.belmemex.mobile.R;
import com.belmemex.mobile.base.CoreDialogFragment;

public abstract class BaseDialogFragment extends CoreDialogFragment {
    /**
     * Posts to the main looper; onDestroyView removes every pending callback and message.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if called before the dialog is built in onCreateDialog, which
        // is why it runs here.
        setStyle(STYLE_NO_TITLE, R.style.Widget_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DialogFragment builds its dialog before onCreateView, so the window is normally present
        // here. When the fragment is shown embedded rather than as a dialog, getDialog is null and
        // all window steps are skipped.
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        View window_decor = window == null ? null : window.getDecorView();
        if (window_decor != null) {
            // Zeroing the decor padding lets the MATCH_PARENT width set in applyLayoutParams reach
            // the window edges.
            window_decor.setPadding(0, 0, 0, 0);
        }
        if (window != null) {
            // The attributes are edited and then written back with setAttributes, because the
            // window applies changes only through that call.
            WindowManager.LayoutParams attributes = window.getAttributes();
            applyLayoutParams(attributes);
            window.setAttributes(attributes);
        }
        View contentView = inflater.inflate(getLayoutResId(), container, false);
        // Binding happens here, before onViewCreated, so setupViews can rely on the annotated
        // fields.
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mainHandler != null) {
            // A null token removes every callback and message, so delayed subclass work never runs
            // against a destroyed view.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns null before the view exists and after onDestroyView. The cast to V is unchecked, so
     * a wrong type fails at the caller's assignment.
     */
    protected <V extends View> V findView(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        }
        return null;
    }

    /**
     * Fragment.getResources throws once the fragment has no host. Without an activity, this falls
     * back to the application context's resources.
     */
    public Resources getResourcesSafe() {
        if (getActivity() != null) {
            return getResources();
        } else {
            return FobApp.getAppContext().getResources();
        }
    }

    /**
     * This is an overridable hook. The caller writes params back to the window afterwards, so
     * overrides must modify the passed object in place. The defaults give a full-width dialog, as
     * tall as its content, anchored to the bottom with the slide-from-bottom animation.
     */
    protected void applyLayoutParams(WindowManager.LayoutParams params) {
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //position at botton
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.AnimationFromBottom;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Launching from the host activity delivers the result to the activity's onActivityResult,
        // not this fragment's. super is used only when no activity is attached.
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
        // Returns the host activity, so callers get null whenever the fragment is detached.
        return getActivity();
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 4.0f;
    }

    @Override
    protected int getDialogMargin() {
        return 8;
    }

    @Override
    protected boolean isDimEnabled() {
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    protected abstract void setupViews();
}
