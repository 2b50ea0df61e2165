/*
 * Runs the same show, find and dismiss flow as DialogFragmentUtils, typed for
 * BaseBottomDialogFragment. showDialog builds a tag, creates the bottom dialog by reflection,
 * records the tag in its arguments and shows it through the activity's support FragmentManager.
 * dismissDialog and isDialogShowing look fragments up by that exact tag. This class keeps its own
 * tagCounter, separate from the one in DialogFragmentUtils, so both classes can produce the same
 * suffixed tag, such as "menu_0", in one process.
 */
package com.belmemex.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tordevio.core.log.LogUtils;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.fragment.BaseBottomDialogFragment;

import java.lang.reflect.Field;
import java.util.Locale;

public class DialogHelper {

    /**
     * Log lines from this class carry the tag "DialogFragmentUtils", the same tag that class uses.
     */
    private static final String TAG = "DialogFragmentUtils";
    /**
     * Same key string as DialogFragmentUtils.DIALOG_TAG_KEY, so getDialogTag from either class
     * reads it.
     */
    public static final String DIALOG_TAG_KEY = "dialog_tag";
    /**
     * Counter for this class only; starts at 0 and increases by one on each suffixed buildTag
     * call.
     */
    private static int tagCounter = 0;

    /**
     * Closes the fragment under the exact tag given. If the dialog was shown with suffixes, pass
     * the tag from getDialogTag, because the base tag alone matches nothing. An empty tag, a null,
     * finishing, non-BaseForNormalActivity or destroyed activity, a null manager or a missing
     * fragment each log and return.
     */
    public static void dismissDialog(String fragmentTag, Activity activity) {
        if (TextUtils.isEmpty(fragmentTag)) {
            LogUtils.e(TAG, "dismiss dialog failure, fragmentTag = null");
            return;
        }

        if (activity == null) {
            LogUtils.e(TAG, "dismiss %s dialog failure, Activity = null", fragmentTag);
            return;
        }

        if (activity.isFinishing()) {
            LogUtils.e(TAG, "dismiss %s dialog failure, Activity is finish", fragmentTag);
            return;
        }

        if (!(activity instanceof BaseForNormalActivity)) {
            LogUtils.d(TAG, "dismiss %s dialog failure, Activity is not SupportActivity", fragmentTag);
            return;
        }

        if (activity.isDestroyed()) {
            LogUtils.d(TAG, "dismiss %s dialog failure, Activity is null", fragmentTag);
            return;
        }

        FragmentManager fragmentManager = ((BaseForNormalActivity) activity).getSupportFragmentManager();
        if (fragmentManager == null) {
            LogUtils.d(TAG, "dismiss %s dialog failure, FragmentManager = null", fragmentTag);
            return;
        }

        // Pending commits must run before the lookup, because show() adds the fragment
        // asynchronously and an immediate dismiss would not find it.
        executePendingTransactionsSafely(fragmentTag, fragmentManager);
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            LogUtils.d(TAG, "dismiss %s dialog failure, Fragment = null", fragmentTag);
            return;
        }

        LogUtils.d(TAG, "closeDialog %s", fragmentTag);
        // Any fragment found under the tag is cast to DialogFragment, so a different fragment type there
        // throws ClassCastException.
        DialogFragment baseDialogFragment = (DialogFragment) fragment;
        baseDialogFragment.dismissAllowingStateLoss();

    }

    /**
     * Keeps any exception from executePendingTransactions away from the caller. When that call
     * throws, reflection sets the manager's private mExecutingActions to false. A missing field or
     * denied access only adds another log line.
     */
    private static void executePendingTransactionsSafely(String fragmentTag, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.e("executePendingTransactionsSafely fragmentManager == null");
            return;
        }

        try {
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            LogUtils.e(fragmentTag, e);
            //使用反射hack，修改FragmentManager的状态
            try {
                Field field = fragmentManager.getClass().getDeclaredField("mExecutingActions");
                field.setAccessible(true);
                field.set(fragmentManager, false);
            } catch (Exception e1) {
                LogUtils.e(fragmentTag, "set field value fail", e1);
            }
            LogUtils.e(e, "executePendingTransactionsSafely");
        }
    }

    /**
     * buildTag("share", false) returns "share". Two calls with true return "share_0" and then
     * "share_1" if this class's counter was at 0.
     */
    public static String buildTag(String baseTag, boolean isSameNameSupported) {
        if (isSameNameSupported) {
            return String.format(Locale.CHINA, "%s_%d", baseTag, tagCounter++);
        } else {
            return baseTag;
        }
    }

    /**
     * Returns the tag stored when the fragment was created, or null if none was stored; arguments
     * must not be null.
     */
    public static String getDialogTag(Bundle arguments) {
        return arguments.getString(DIALOG_TAG_KEY);
    }

    /**
     * Every early exit returns false. The activity is cast without an instanceof check, so an
     * activity of another type throws ClassCastException.
     */
    public static boolean isDialogShowing(String fragmentTag, Activity activity) {
        if (activity == null) {
            return false;
        }

        if (activity.isFinishing()) {
            return false;
        }

        if (activity.isDestroyed()) {
            return false;
        }

        BaseForNormalActivity baseActivity = (BaseForNormalActivity) activity;
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return false;
        }

        Fragment targetFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (targetFragment == null) {
            return false;
        }

        boolean isActivityAlive = false;
        // For a dialog fragment this is true only while its dialog shows. Other fragments use
        // isVisible().
        if (targetFragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) targetFragment;
            if (dialogFragment.getDialog() != null) {
                isActivityAlive = dialogFragment.getDialog().isShowing();
            }
        } else {
            isActivityAlive = targetFragment.isVisible();
        }
        return isActivityAlive;
    }

    /**
     * Delegates with a null bundle and isSameNameSupported true.
     */
    public static BaseBottomDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseBottomDialogFragment> activityClass) {
        return showDialog(fragmentTag, activity, activityClass, null, true);
    }

    /**
     * Delegates with isSameNameSupported true, so each call gets a fresh suffixed tag.
     */
    public static BaseBottomDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseBottomDialogFragment> activityClass, Bundle bundle) {
        return showDialog(fragmentTag, activity, activityClass, bundle, true);
    }

    /**
     * Returns the shown or reused BaseBottomDialogFragment. Returns null when a precondition fails
     * or the class cannot be created. Failures in show() are only logged, and the fragment is
     * still returned. A non-null caller bundle is changed in place with DIALOG_TAG_KEY.
     */
    public static BaseBottomDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseBottomDialogFragment> activityClass, Bundle bundle, boolean isSameNameSupported) {
        if (TextUtils.isEmpty(fragmentTag)) {
            LogUtils.e(TAG, "show dialog failure, fragmentTag = null");
            return null;
        }

        if (activity == null || activity.isFinishing() || !(activity instanceof BaseForNormalActivity)) {
            LogUtils.e(TAG, "show dialog failure, activity = null");
            return null;
        }

        BaseForNormalActivity baseActivity = (BaseForNormalActivity) activity;
        FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            LogUtils.e(TAG, "show %s dialog failure, FragmentManager = null", fragmentTag);
            return null;
        }

        // A fresh Bundle lets a new fragment store its tag even when the caller passes none.
        if (bundle == null) {
            bundle = new Bundle();
        }

        BaseBottomDialogFragment targetFragment = null;

        String actualTag = buildTag(fragmentTag, isSameNameSupported);

        LogUtils.d(TAG, "showDialog %s", actualTag);
        // With suffixed tags this lookup normally misses, so reuse of an existing dialog happens
        // mainly with isSameNameSupported false.
        Fragment fragment = fragmentManager.findFragmentByTag(actualTag);

        //1. 创建Fragment实例
        if (fragment == null) {
            try {
                // Requires an accessible no-argument constructor. If either caught exception
                // occurs, targetFragment stays null and nothing is shown.
                targetFragment = activityClass.newInstance();
                bundle.putString(DIALOG_TAG_KEY, actualTag);
                targetFragment.setArguments(bundle);
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, e);
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            //弹窗已显示
            targetFragment = (BaseBottomDialogFragment) fragment;
            // The existing instance is dismissed and then shown again below under the same tag,
            // without the caller's bundle. A fragment of another type under that tag makes the
            // cast throw.
            targetFragment.dismissAllowingStateLoss();
        }

        //2. 显示Fragment
        if (targetFragment != null) {
            try {
                targetFragment.show(fragmentManager, actualTag);
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

        return targetFragment;
    }

}
