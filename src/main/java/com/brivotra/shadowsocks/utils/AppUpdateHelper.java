/*
 * Runs the app's update check through the AllenVersionChecker library. buildUpdateRequest asks
 * ApiClient's update URL for JSON, parses it into RspUpdateInfo and compares its version with the
 * installed version code. It then shows a store dialog on the "google" channel, returns UIData so
 * the library shows its own dialog, or returns null to do nothing. The shared state is the
 * "notify_update" preference: the dialog methods stamp it through saveNotifyTime, and
 * isUpdateReminderDue reads it to hold non-forced reminders to one per 24 hours. Forced updates
 * come from force_version and end the process after posting ForceUpdateExitEvent. The store
 * helpers try the Play Store app, then a web URL, then a toast.
 */
package com.brivotra.shadowsocks.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.ToastUtils;
import com.google.gson.JsonSyntaxException;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.R;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.api.AppApi;
import com.brivotra.shadowsocks.entity.RspUpdateInfo;
import com.brivotra.shadowsocks.event.ForceUpdateExitEvent;
import com.brivotra.shadowsocks.widget.AppUpdateDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;

public class AppUpdateHelper {

    /**
     * Stores the current epoch milliseconds under "notify_update". isUpdateReminderDue measures
     * its 24-hour window from this value, so each dialog path calls it to restart the interval.
     */
    public static void saveNotifyTime() {
        PrefsUtils.putValue(BaseApp.getAppContext2(), "notify_update", System.currentTimeMillis());
    }

    /**
     * Variant that only sets the download notification's small icon; buildUpdateRequest applies it
     * only when it is positive.
     */
    public static void checkUpdateWithIcon(final Context context, int smallIcon) {
        DownloadBuilder builder = buildUpdateRequest(context, null, smallIcon, false);
        builder.executeMission(context);
    }

    /**
     * Passes pkgName so that on the "google" channel the store dialog opens that package's listing
     * instead of this app's.
     */
    public static void checkUpdateWithPackage(final Context context, String pkgName) {
        DownloadBuilder builder = buildUpdateRequest(context, pkgName, 0, false);
        builder.executeMission(context);
    }

    /**
     * With skipInterval true, isUpdateReminderDue returns true, so a newer version is offered even
     * if a reminder was shown within the last 24 hours.
     */
    public static void checkUpdateSkipInterval(final Context context, boolean skipInterval) {
        DownloadBuilder builder = buildUpdateRequest(context, null, 0, skipInterval);
        builder.executeMission(context);
    }

    /**
     * Builds the version request but does not start it; callers run it with executeMission. The
     * response is handled in onRequestVersionSuccess: returning UIData hands the dialog to the
     * library, and every other path returns null.
     */
    private static DownloadBuilder buildUpdateRequest(final Context context, String pkg_name, int smallIcon, boolean skipInterval) {

        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl(ApiClient.getInstance().getUpdateInfoUrl())
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        // An empty body has nothing to parse, so no update is offered.
                        if (TextUtils.isEmpty(result)) {
                            return null;
                        }
                        RspUpdateInfo info;
                        // Malformed JSON is caught and treated as no update rather than escaping
                        // from the library callback.
                        try {
                            info = AppApi.gson.fromJson(result, RspUpdateInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                        if (info != null && info.update_info != null) {
                            // Called before the version comparison, so it runs for every parsed
                            // response that has update_info, whether or not an update follows.
                            info.setCache();
                            RspUpdateInfo.UpdateInfo updateInfo = info.update_info;
                            int newVersion = updateInfo.version;
                            int currVersion = DeviceUtils.getVersionCode(BaseApp.getAppContext2());
                            // Only a strictly newer server version goes on; an equal or older one
                            // falls through to return null. Example: installed 41 with server 42
                            // goes on, installed 42 with server 42 stops.
                            if (currVersion < newVersion) {

                                // Force update callback
                                if (currVersion <= updateInfo.force_version) {
                                    // Forcing applies when the installed code is at or below
                                    // force_version. Example: installed 40 with force_version 40
                                    // forces, installed 41 does not. The listener posts
                                    // ForceUpdateExitEvent and then ends the process with
                                    // System.exit(0).
                                    downloadBuilder.setForceUpdateListener(() -> {
                                        EventBus.getDefault().post(new ForceUpdateExitEvent());
                                        System.exit(0);
                                    });
                                }

                                // Check if should show Google Play update dialog
                                if ("google".equals(BaseApp.channelName)) {
                                    // A forced update skips the 24-hour throttle; otherwise the
                                    // reminder interval, or skipInterval, decides. Either way this
                                    // channel returns null, so the library gets no download URL
                                    // and the user is sent to the store instead.
                                    if (currVersion <= updateInfo.force_version || isUpdateReminderDue(skipInterval)) {
                                        if (TextUtils.isEmpty(pkg_name)) {
                                            LogUtils.i("gotoStore and package name = empty");
                                            // With no package given, the store dialog targets this
                                            // app's own package name.
                                            showStoreUpdateDialog(context, updateInfo.whatsnew);
                                        } else {
                                            LogUtils.i("gotoStore and package name = " + pkg_name);
                                            showStoreUpdateDialogWithPackage(context, updateInfo.whatsnew, pkg_name);
                                        }
                                    }
                                    return null;
                                }

                                // Check if should show update dialog
                                if (currVersion <= updateInfo.force_version || isUpdateReminderDue(skipInterval)) {
                                    prepareUpdateDialog(context, updateInfo.whatsnew);
                                    return UIData
                                            .create()
                                            .setTitle("")
                                            .setContent(updateInfo.whatsnew)
                                            .setDownloadUrl(updateInfo.download_url);
                                }
                            }

                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                    }
                })
                .setCustomVersionDialogListener((ctx, versionBundle) -> {
                    LogUtils.e("robin getCustomVersionDialog aaaaaaa");
                    AppUpdateDialog dialog = new AppUpdateDialog(ctx, R.style.BaseDialog, R.layout.dialog_app_update);
                    TextView version = dialog.findViewById(R.id.updateVersion);
                    version.setText(versionBundle.getTitle());

                    // In force mode the force notice is put before the release notes, and the key
                    // listener returns true for every key, which consumes Back so the dialog
                    // cannot be closed that way.
                    if (RspUpdateInfo.isForceUpdate()) {
                        TextView textView = dialog.findViewById(R.id.updateContent);
                        String prepend = BaseApp.getAppContext2().getResources().getString(R.string.force_update_content);
                        textView.setVisibility(View.VISIBLE);
                        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        textView.setText(prepend + "\n\n" + versionBundle.getContent());
                        dialog.setOnKeyListener((dialog12, keyCode, event) -> true);
                    } else {
                        TextView textView = dialog.findViewById(R.id.updateContent);
                        textView.setVisibility(View.VISIBLE);
                        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                        textView.setText(versionBundle.getContent());

                        TextView textView2 = dialog.findViewById(R.id.forceUpdateContent);
                        textView2.setVisibility(View.GONE);
                    }

                    // Cancel only dismisses this dialog, in both modes.
                    dialog.findViewById(R.id.versionchecklib_version_dialog_cancel)
                            .setOnClickListener(view -> dialog.dismiss());
                    return dialog;
                });

        // Only a positive resource id is used, so checkUpdateWithPackage and
        // checkUpdateSkipInterval, which pass 0, leave the notification builder unset.
        if (smallIcon > 0) builder.setNotificationBuilder(NotificationBuilder.create().setIcon(smallIcon));

        return builder;
    }

    /**
     * Shows the store dialog for this app's own package. It stamps the reminder time first, so the
     * next non-forced reminder waits 24 hours.
     */
    public static void showStoreUpdateDialog(Context context, String whatsNew) {
        saveNotifyTime();

        AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.BaseDialog, R.layout.dialog_app_update);
        if (RspUpdateInfo.isForceUpdate()) {
            TextView textView = dialog.findViewById(R.id.updateContent);
            String prepend = BaseApp.getAppContext2().getResources().getString(R.string.force_update_content);
            textView.setVisibility(View.VISIBLE);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(prepend + "\n\n" + whatsNew);
            dialog.setOnKeyListener((dialog12, keyCode, event) -> true);
        } else {
            TextView textView = dialog.findViewById(R.id.updateContent);
            textView.setVisibility(View.VISIBLE);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(whatsNew);

            TextView textView2 = dialog.findViewById(R.id.forceUpdateContent);
            textView2.setVisibility(View.GONE);
        }

        // Opening the store takes three steps: the market URI limited to the Play Store app
        // package, then the same listing as an https URL for any handler, then a toast when
        // neither resolves. An ActivityNotFoundException from startActivity also ends in the
        // toast.
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).setOnClickListener(v -> {
            Context ctx = v.getContext();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String appPkg = ctx.getPackageName();
                intent.setData(Uri.parse("market://details?id=" + appPkg));
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                } else {
                    Intent intent_google = new Intent(Intent.ACTION_VIEW);
                    intent_google.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
                    if (intent_google.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(intent_google);
                    } else {
                        ToastUtils.showResToastWithDuration(ctx.getApplicationContext(), R.string.update_message_google, 1);
                    }
                }
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResToastWithDuration(ctx.getApplicationContext(), R.string.update_message_google, 1);
            }
        });

        // In force mode, cancelling posts ForceUpdateExitEvent and exits, so the user can only
        // update or quit; otherwise it just closes the dialog.
        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel)
                .setOnClickListener(view -> {
                    if (RspUpdateInfo.isForceUpdate()) {
                        EventBus.getDefault().post(new ForceUpdateExitEvent());
                        System.exit(0);
                    } else {
                        dialog.dismiss();
                    }
                });
        // The dialog is cancelable, but in force mode the key listener above still consumes Back.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Variant for another package's listing. It never checks force mode, only sets the notes text
     * without changing visibility, and cancel always just dismisses. The store opening uses the
     * same three-step fallback as showStoreUpdateDialog, with pkgName.
     */
    public static void showStoreUpdateDialogWithPackage(Context context, String whatsNew, String pkgName) {
        saveNotifyTime();

        AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.BaseDialog, R.layout.dialog_app_update);

        TextView textView = dialog.findViewById(R.id.updateContent);
        textView.setText(whatsNew);

        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).setOnClickListener(v -> {
            Context ctx = v.getContext();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                intent.setPackage("com.android.vending");
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                } else {
                    Intent intent_google = new Intent(Intent.ACTION_VIEW);
                    intent_google.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                    if (intent_google.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(intent_google);
                    } else {
                        ToastUtils.showResToastWithDuration(ctx.getApplicationContext(), R.string.update_message_google, 1);
                    }
                }
            } catch (ActivityNotFoundException e) {
                ToastUtils.showResToastWithDuration(ctx.getApplicationContext(), R.string.update_message_google, 1);
            }
        });

        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel)
                .setOnClickListener(view -> dialog.dismiss());

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Opens this app's store listing outside any dialog, with the same market URI, web URL and
     * toast fallback.
     */
    public static void openAppInStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String appPkg = context.getPackageName();
            intent.setData(Uri.parse("market://details?id=" + appPkg));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent intent_google = new Intent(Intent.ACTION_VIEW);
                intent_google.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg));
                if (intent_google.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent_google);
                } else {
                    ToastUtils.showResToastWithDuration(context.getApplicationContext(), R.string.update_message_google, 1);
                }
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.showResToastWithDuration(context.getApplicationContext(), R.string.update_message_google, 1);
        }
    }

    /**
     * Like openAppInStore for any package, but silent: when nothing resolves or
     * ActivityNotFoundException is thrown, nothing happens and no toast is shown.
     */
    public static void openStoreWithPackage(Context context, String pkgName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent intent_google = new Intent(Intent.ACTION_VIEW);
                intent_google.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                if (intent_google.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent_google);
                }
            }
        } catch (ActivityNotFoundException e) {
            //do nothing
        }
    }

    /**
     * Stamps the reminder time and fills the update dialog with the same force or normal text
     * layout as the store dialog; cancel only dismisses.
     */
    public static void prepareUpdateDialog(final Context context, String whatsNew) {
        saveNotifyTime();

        AppUpdateDialog dialog = new AppUpdateDialog(context, R.style.BaseDialog, R.layout.dialog_app_update);
        if (RspUpdateInfo.isForceUpdate()) {
            TextView textView = dialog.findViewById(R.id.updateContent);
            String prepend = BaseApp.getAppContext2().getResources().getString(R.string.force_update_content);
            textView.setVisibility(View.VISIBLE);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(prepend + "\n\n" + whatsNew);
            dialog.setOnKeyListener((dialog12, keyCode, event) -> true);
        } else {
            TextView textView = dialog.findViewById(R.id.updateContent);
            textView.setVisibility(View.VISIBLE);
            textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView.setText(whatsNew);

            TextView textView2 = dialog.findViewById(R.id.forceUpdateContent);
            textView2.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel)
                .setOnClickListener(view -> dialog.dismiss());
        dialog.setCancelable(true);
    }

    /**
     * Due when skipInterval is set, or when more than 24 hours (86,400,000 ms, which fits in an
     * int) have passed since "notify_update". The default of 0 makes it due when no stamp exists.
     * Example: stamped at T, a check at T+86,400,000 is not due, but one at T+86,400,001 is.
     */
    public static boolean isUpdateReminderDue(boolean skipInterval) {
        if (skipInterval) return true;
        Long last_remind = (Long) PrefsUtils.getValue(BaseApp.getAppContext2(), "notify_update", 0L);
        return System.currentTimeMillis() > last_remind + (1000 * 60 * 60 * 24);
    }

    /**
     * Launches another installed app by package name. Any exception from getting or starting the
     * launch intent is caught; a "downloading" toast is then shown and false returned.
     */
    public static boolean launchApp(Activity activity, String packageName) {
        try {
            Intent app = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            activity.startActivity(app);
            return true;
        } catch (Exception e) {
            ToastUtils.showTextWithDuration(activity, activity.getString(R.string.downloading), 1);
            return false;
        }
    }

    /**
     * Opens the system app-details settings screen for this app. Any failure to start it is
     * ignored.
     */
    private static void openAppSettings(Activity activity) {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(localIntent);
        } catch (Exception ex) {
            // do nothing
        }
    }

    /**
     * Instance method, unlike the rest. Sets today's local time to 00:00:00, with milliseconds
     * left as they were, and reports due when that instant is more than 24 hours past the
     * "update_date" value; the default of 0 makes it due.
     */
    public boolean isDailyCheckDue() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime().getTime() > (Long) PrefsUtils.getValue(BaseApp.getAppContext2(), "update_date", 0L) + (1000 * 60 * 60 * 24);
    }

}
