/*
 * Static helpers that keep the app's display language in step with a saved preference, map the
 * proxy line mode to localized labels, and handle small UI tasks: filtering app lists by a regex,
 * launching a package and sharing a download link. Locale state lives under LANGUAGE_KEY.
 * initLocale checks it against the live Configuration through isLocaleApplied. If they differ, it
 * passes the locale from getSavedLocale to applyLocale, which writes the Configuration and can
 * persist the language back through saveLanguage. Label lookups read string resources through the
 * app-wide context from BaseApp.
 */
package com.belmemex.mobile.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.util.CollectionUtils;
import com.tordevio.core.util.DeviceUtils;
import com.tordevio.core.util.IntentHelper2;
import com.belmemex.mobile.R;
import com.brivotra.shadowsocks.BaseApp;
import com.brivotra.shadowsocks.account.AppConfigManager;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.brivotra.shadowsocks.utils.ShareUtils;

import java.util.LinkedList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LocaleUtils {

    /**
     * Preferences key that holds only a language code such as "en" or "zh", never a country or
     * variant.
     */
    public static final String LANGUAGE_KEY = "app_language";

    /**
     * 去掉除"-"外的常见标点字符
     */
    public static String stripPunctuation(String string) throws PatternSyntaxException {
        // Removes ASCII and full-width punctuation and spaces, but keeps "-". The result is
        // trimmed.
        String strPattern = "[`~!@#$%^&*()+=|{}':;\\\\,\\[\\].<>/?！￥…— （）—【】‘；：”“’。，、？]";
        // The pattern is compiled on every call; with the full-width characters in the class, an
        // input like "a，b-c！" becomes "ab-c".
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(string);
        return m.replaceAll("").trim();
    }

    public static void applyLocale(Context context, Locale locale, boolean save) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // SDK 17 adds Configuration.setLocale; older versions only accept the public locale field.
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale);;
        } else {
            config.locale = locale;
        }
        // Pushes the modified Configuration back so later string lookups through these Resources
        // use the new locale.
        resources.updateConfiguration(config, dm);
        // Only the language is persisted, so a locale such as zh_TW is stored as "zh".
        if (save) {
            saveLanguage(context, locale);
        }
    }

    public static String getSavedLanguage(Context context) {
        // With nothing saved, this falls back to the device default language, and it returns the
        // stored code unmapped, unlike getSavedLocale.
        String language = (String) PrefsUtils.getValue(context, LANGUAGE_KEY, Locale.getDefault().getLanguage());
        return language;
    }

    public static Locale getSavedLocale(Context context) {
        String language = (String) PrefsUtils.getValue(context, LANGUAGE_KEY, Locale.getDefault().getLanguage());
        // Anything other than Chinese or English is forced to Chinese: a device default of "fr"
        // with nothing saved yields new Locale("zh").
        if (language != null && !language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) && !language.equals(Locale.ENGLISH.getLanguage())) {
            language = Locale.SIMPLIFIED_CHINESE.getLanguage();
        }
        // Stays null only if the stored value itself was null.
        Locale savedLocale = null;
        if (language != null) {
            savedLocale = new Locale(language);
        }
        return savedLocale;
    }

    public static String getCurrentLineModeShortName() {
        // Checks run in a fixed order: GTS, GLOBAL, then MEDIA only when isSswUsable. Every other
        // case, including MEDIA without ssw, falls to APP when app VPN is supported, else
        // BYPASS_CHN.
        if (LineManager.getInstance().getLineMode().equals(LineMode.GTS)) {
            return getLineModeShortName(LineMode.GTS);
        } else if (LineManager.getInstance().getLineMode().equals(LineMode.GLOBAL)) {
            return getLineModeShortName(LineMode.GLOBAL);
        } else if (LineManager.getInstance().isSswUsable() && LineManager.getInstance().getLineMode().equals(LineMode.MEDIA)) {
            return getLineModeShortName(LineMode.MEDIA);
        } else {
            if (AppConfigManager.getInstance().isAppVpnSupported()) {
                return getLineModeShortName(LineMode.APP);
            }
            return getLineModeShortName(LineMode.BYPASS_CHN);
        }
    }

    public static String getLineModeName(LineMode lineMode) {
        // Modes without a case return the empty string.
        String modeText = "";
        switch (lineMode) {
            case APP:
                modeText = BaseApp.getAppContext2().getString(R.string.proxied_apps_txt2);
                break;
            case GLOBAL:
                modeText = BaseApp.getAppContext2().getString(R.string.global_mode);
                break;
            case MEDIA:
                modeText = BaseApp.getAppContext2().getString(R.string.setting_media);
                break;
            case BYPASS_CHN:
                modeText = BaseApp.getAppContext2().getString(R.string.setting_cn);
                break;
            case GTS:
                modeText = BaseApp.getAppContext2().getString(R.string.fix_mode);
                break;
        }
        return modeText;
    }

    public static String getLineModeShortName(LineMode lineMode) {
        // Same mapping as getLineModeName but to the short resource variants; unmatched modes
        // return "".
        String notifyShortName = "";
        switch (lineMode) {
            case APP:
                notifyShortName = BaseApp.getAppContext2().getString(R.string.proxied_apps_txt2_short);
                break;
            case GLOBAL:
                notifyShortName = BaseApp.getAppContext2().getString(R.string.global_mode_short);
                break;
            case MEDIA:
                notifyShortName = BaseApp.getAppContext2().getString(R.string.setting_media_short);
                break;
            case BYPASS_CHN:
                notifyShortName = BaseApp.getAppContext2().getString(R.string.setting_cn_short);
                break;
            case GTS:
                notifyShortName = BaseApp.getAppContext2().getString(R.string.fix_mode_short);
                break;
        }
        return notifyShortName;
    }

    public static void initLocale(Context context) {
        // Compares against the raw saved code, so a saved "fr" that already matches the
        // configuration skips applying, even though getSavedLocale would map it to Chinese;
        // otherwise the mapped locale is applied and saved.
        if (!isLocaleApplied(context)) {
            applyLocale(context, getSavedLocale(context), true);
        }
    }

    public static boolean isNotGoogle() {
        // Case-insensitive, so "Google" or "GOOGLE" channels also count as Google.
        return !"google".equalsIgnoreCase(DeviceUtils.getChannel());
    }

    public static boolean isPrivacyAgreed() {
        // Defaults to false when the flag was never stored; the cast requires a Boolean value.
        return (boolean) PrefsUtils.getValue(BaseApp.getAppContext2(), "isAgreePrivacy", false);
    }

    public static boolean isLocaleApplied(Context context) {
        // Only language codes are compared, so en_US in the configuration matches a saved "en".
        String loc_language = context.getResources().getConfiguration().locale.getLanguage();
        String saved_language = getSavedLanguage(context);
        return loc_language.equals(saved_language);
    }

    public static LinkedList<AppInfo> filterNodes(String key, LinkedList<AppInfo> appInfos) {
        // Empty input returns null, while input with no matches returns an empty list.
        if (CollectionUtils.isEmpty(appInfos)) {
            return null;
        }
        LinkedList<AppInfo> list = new LinkedList<>();
        // key is compiled as a regular expression, so characters such as "(" or "[" in raw text
        // throw PatternSyntaxException unless removed first, e.g. by stripPunctuation.
        Pattern pattern = Pattern.compile(key);
        for (AppInfo appInfo : appInfos) {
            if (appInfo == null) {
                continue;
            }
            Matcher matcher = pattern.matcher(appInfo.getAppName());
            Matcher matcherLowercase = pattern.matcher(appInfo.getAppName().toLowerCase());
            // find() matches anywhere in the name, and the lowercased copy lets a lowercase key
            // match capitalized names: "chrome" finds "Chrome" through the second matcher.
            boolean filterSuccess = matcher.find() || matcherLowercase.find();
            if (filterSuccess) {
                list.add(appInfo);
            }
        }
        return list;
    }

    public static void launchPackage(Context context, String packageName) {
        if (context == null) {
            return;
        }

        // The helper's intent is preferred; the package manager launch intent is only a fallback,
        // and if neither exists nothing starts.
        Intent intent = IntentHelper2.getAppLaunchIntent(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Intent packageIntent = BaseApp.getAppContext2().getPackageManager().getLaunchIntentForPackage(packageName);
            if (packageIntent != null) {
                context.startActivity(packageIntent);
            }
        }
    }

    public static void saveLanguage(Context context, Locale locale) {
        PrefsUtils.putValue(context, LANGUAGE_KEY, locale.getLanguage());
    }

    public static void shareApp(Context context) {
        RspAppInfo rspAppInfo = RspBase.getCache(RspAppInfo.class);
        String shareUrl = null;
        String shareContent = null;
        // Case-sensitive check of BaseApp.channelName, unlike isNotGoogle, which reads
        // DeviceUtils.getChannel() ignoring case.
        if ("google".equals(BaseApp.channelName)) {
            // Google builds share the store listing built from the running package name and ignore
            // any cached share_url.
            shareUrl = "https://play.google.com/store/apps/details?id=" + BaseApp.getAppContext2().getPackageName();
        } else {
            if (rspAppInfo != null) {
                shareUrl = rspAppInfo.share_url;
            }
        }

        // Share text comes from the cached app-info response on every channel when it is present.
        if (rspAppInfo != null) {
            shareContent = rspAppInfo.share_content;
        }

        // Empty or missing values fall back to a built-in URL and the share_content string
        // resource.
        shareUrl = TextUtils.isEmpty(shareUrl) ? "https://www.share-download.example" : shareUrl;
        shareContent = TextUtils.isEmpty(shareContent) ? BaseApp.getAppContext2().getString(R.string.share_content) : shareContent;
        // The URL is appended directly after the text with no separator.
        shareContent += shareUrl;

        ShareUtils.shareText(context, shareContent);
    }
}
