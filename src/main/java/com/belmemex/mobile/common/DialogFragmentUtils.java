/*
 * Shows, finds and dismisses BaseDialogFragment dialogs in a BaseForNormalActivity's support
 * FragmentManager, keyed by fragment tag. showDialog turns a base tag into the real tag through
 * buildTag, creates the fragment by reflection, stores the real tag in its arguments and calls
 * show. dismissDialog and isDialogShowing then need that exact real tag, which getDialogTag reads
 * back from the fragment's arguments. The show, dismiss and query methods first reject a null or
 * finishing activity and return early. The static tagCounter is shared by every buildTag call in
 * the process.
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
import com.belmemex.mobile.fragment.BaseDialogFragment;

import java.lang.reflect.Field;
import java.util.Locale;

public class DialogFragmentUtils {

    private static final String TAG = "DialogFragmentUtils";
    /**
     * Key under which showDialog puts the real tag into a new fragment's arguments; getDialogTag
     * reads the same key.
     */
    public static final String DIALOG_TAG_KEY = "dialog_tag";
    /**
     * Next suffix for buildTag; starts at 0 and grows by one on each call with isSameNameSupported
     * true, across all callers.
     */
    private static int tagCounter = 0;

    /**
     * Dismisses the fragment under the exact tag given. For a dialog shown with
     * isSameNameSupported true, that is the suffixed tag such as "pay_3", not the base tag. Checks
     * run in order: empty tag, null activity, finishing, not a BaseForNormalActivity, destroyed,
     * null manager, no fragment; the first one that fails logs and returns.
     * dismissAllowingStateLoss lets the dismiss go through even after the activity has saved its
     * state.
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

        // show() commits its add transaction asynchronously, so a dialog shown moments earlier
        // cannot be found by tag until the pending transactions run.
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
     * Flushes the manager's pending transactions and swallows any exception. After a failure it
     * writes false into the private field mExecutingActions by reflection. getDeclaredField
     * searches only the manager's runtime class, not its superclasses, and any error there is only
     * logged. In every case the caller goes on to its tag lookup.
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
     * Returns baseTag unchanged when isSameNameSupported is false. Otherwise it appends an
     * underscore and the counter: "pay" gives "pay_0", and the next call gives "pay_1". Each true
     * call uses up one counter value, even if no dialog is shown afterwards.
     */
    public static String buildTag(String baseTag, boolean isSameNameSupported) {
        if (isSameNameSupported) {
            return String.format(Locale.CHINA, "%s_%d", baseTag, tagCounter++);
        } else {
            return baseTag;
        }
    }

    /**
     * Returns null if the key is absent; a null arguments bundle throws NullPointerException.
     */
    public static String getDialogTag(Bundle arguments) {
        return arguments.getString(DIALOG_TAG_KEY);
    }

    /**
     * Returns true only when a fragment exists under this exact tag and is showing; every early
     * exit returns false. There is no instanceof check before the cast, so an activity that is not
     * a BaseForNormalActivity throws ClassCastException.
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
            // A DialogFragment that has no Dialog object leaves the result false.
            if (dialogFragment.getDialog() != null) {
                isActivityAlive = dialogFragment.getDialog().isShowing();
            }
        } else {
            isActivityAlive = targetFragment.isVisible();
        }
        return isActivityAlive;
    }

    /**
     * Uses no bundle and isSameNameSupported true, so each call gets a fresh suffixed tag.
     */
    public static BaseDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseDialogFragment> activityClass) {
        return showDialog(fragmentTag, activity, activityClass, null, true);
    }

    /**
     * Same as the three-argument form, but with caller arguments.
     */
    public static BaseDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseDialogFragment> activityClass, Bundle bundle) {
        return showDialog(fragmentTag, activity, activityClass, bundle, true);
    }

    /**
     * Shows a fragment of the given class under buildTag(fragmentTag, isSameNameSupported) and
     * returns it. Returns null when the tag is empty, the activity is null, finishing or not a
     * BaseForNormalActivity, the manager is null, or the class cannot be instantiated. A non-null
     * result does not prove the dialog showed, because exceptions from show() are only logged. A
     * caller's bundle is changed in place when DIALOG_TAG_KEY is added.
     */
    public static BaseDialogFragment showDialog(String fragmentTag, Activity activity, Class<? extends BaseDialogFragment> activityClass, Bundle bundle, boolean isSameNameSupported) {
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

        if (bundle == null) {
            bundle = new Bundle();
        }

        BaseDialogFragment targetFragment = null;

        // With suffixed tags the lookup below normally misses, so a fresh instance is created.
        // Only unsuffixed tags usually find an earlier dialog.
        String actualTag = buildTag(fragmentTag, isSameNameSupported);

        LogUtils.d(TAG, "showDialog %s", actualTag);
        Fragment fragment = fragmentManager.findFragmentByTag(actualTag);

        //1. 创建Fragment实例
        if (fragment == null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. If one of the two
                // caught exceptions occurs, targetFragment stays null and nothing is shown.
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
            targetFragment = (BaseDialogFragment) fragment;
            // The existing instance is dismissed and then passed to show() again under the same
            // tag; the bundle is not applied to it. Any other fragment type under that tag makes
            // the cast throw.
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
