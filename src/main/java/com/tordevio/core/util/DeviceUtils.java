/*
 * Static queries about the device, this app and the installed packages, most of them reaching the
 * application through FobApp's context. Lookups that can fail return a fixed value instead of
 * throwing: "" for names, 0 for the version code, "official" for the channel and "none" for the
 * network. Both app-list methods share one filter in listApps, and the two validators check only
 * the shape of the text.
 */
package com.tordevio.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.entity.AppInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Facts about this device, this app and the installed apps. */
public class DeviceUtils {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** The process name: the framework's for this process (API 28+), else the process's command line. */
    public static String getProcessCmdline(int pid) {
        // The framework name is used only for this process. Other pids, or an empty name, fall
        // through to /proc.
        if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = android.app.Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            // cmdline holds the arguments separated by NUL characters and has no newline. The
            // single line read therefore holds all of them, and the part before the first NUL is
            // the process name.
            return line == null ? "" : line.split("\0")[0].trim();
        } catch (Exception e) {
            return "";
        }
    }

    /** The install channel from the manifest meta-data UMENG_CHANNEL; "official" when none. */
    public static String getChannel() {
        try {
            Context context = FobApp.getAppContext();
            // Any failure here, including a null context or an unknown package, is caught and
            // yields "official".
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String channel = meta != null ? meta.getString("UMENG_CHANNEL") : null;
            return TextUtils.isEmpty(channel) ? "official" : channel;
        } catch (Exception e) {
            return "official";
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 stands for a package whose info could not be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getVersionNameOfApp() {
        return getVersionName(FobApp.getAppContext());
    }

    public static String getPackageName() {
        return FobApp.getAppContext().getPackageName();
    }

    /**
     * This alias and the next both return exactly getPackageName().
     */
    public static String getPackageName2() {
        return getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage2() {
        Locale locale = Locale.getDefault();
        // Joins language and region with a hyphen, e.g. "en-US"; a locale with no country gives
        // "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** "wifi", "mobile", another type name in lower case, or "none" when offline. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // TYPE_WIFI and TYPE_MOBILE map to fixed words. Any other connected type, such as
            // Ethernet, is reported by its type name in lower case.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "none";
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String password) {
        // Only the space character is refused, so tabs and other whitespace pass. The length
        // counts UTF-16 chars.
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    /** Installed apps that are not system apps, less the given package and the excluded (comma-separated) ones. */
    public static List<AppInfo> getUserAppsExcept(String selfPackage, PackageManager pm, String excluded) {
        return listApps(selfPackage, pm, excluded, false);
    }

    /** All installed apps with a launcher entry, less the given package and the excluded ones. */
    public static List<AppInfo> getInstalledAppsExcept(String selfPackage, PackageManager pm, String excluded) {
        return listApps(selfPackage, pm, excluded, true);
    }

    /** Whether the comma-separated list holds the package. */
    private static boolean isListed(String list, String packageName) {
        if (list != null) {
            // Each item is trimmed, so "a.b, c.d" lists both packages, and a null list lists
            // nothing.
            for (String item : list.split(",")) {
                if (item.trim().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<AppInfo> listApps(String selfPackage, PackageManager pm, String excluded, boolean withSystem) {
        List<AppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (info.packageName.equals(selfPackage) || isListed(excluded, info.packageName)) {
                continue;
            }
            // Once past the exclusions, user apps are always kept, whether or not they have a
            // launcher entry. A system app is kept only when withSystem is true and it has a
            // launch intent.
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (system && (!withSystem || pm.getLaunchIntentForPackage(info.packageName) == null)) {
                continue;
            }
            // The label and icon are loaded here for every kept app, so the whole list is built
            // eagerly.
            apps.add(new AppInfo(info.packageName, String.valueOf(info.loadLabel(pm)), info.loadIcon(pm)));
        }
        return apps;
    }
}
