/*
 * Applies a language choice to an Android app by rewriting resource configurations.
 * initAppLanguage first updates the application-wide Resources obtained from BaseApp, then
 * localizes the passed Context. On API 24 and above it returns a new configuration context built
 * with a LocaleList. Below API 24 it updates the passed context's resources in place and returns
 * that same context, so callers must use the returned Context.
 */
package com.brivotra.shadowsocks.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;

import com.tordevio.core.log.LogUtils;
import com.brivotra.shadowsocks.BaseApp;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Builds a new Context rather than mutating the given one, and also replaces the process-wide
     * default LocaleList with a list holding only the requested locale.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Context setLocaleApi24(Context paramContext, String paramString) {
        Resources resources = paramContext.getResources();
        Locale locale = new Locale(paramString);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        LocaleList vLocaleList = new LocaleList(locale);
        LocaleList.setDefault(vLocaleList);
        configuration.setLocales(vLocaleList);
        Context ctx = paramContext.createConfigurationContext(configuration);
        return ctx;
    }

    /**
     * On API 24 and above only the first entry of the configuration's locale list is checked. The
     * result is true only for the exact language code "zh", so a region such as "zh-TW" counts
     * only through its language part.
     */
    private static boolean isChineseLocale(Context paramContext) {
        String str = "";

        if (Build.VERSION.SDK_INT >= 24) {

            str = paramContext.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            str = paramContext.getResources().getConfiguration().locale.getLanguage();
        }
        String debugMessage = "language = "+ str;
        return TextUtils.equals("zh", str);
    }

    /**
     * The string must be non-null, since equals is called on it. Only "zh" maps to Simplified
     * Chinese for the application resources, and any other value falls back to English there. The
     * returned context is built from new Locale(paramString) instead, so for "fr" the app
     * resources become English while the returned context is French.
     */
    public static Context initAppLanguage(Context paramContext, String paramString) {
        LogUtils.i("initAppLanguage language " + paramString);

        Locale locale = Locale.ENGLISH;
        if (paramString.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (paramString.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }
        Resources resources = BaseApp.getAppContext2().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, metrics);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.i("LanguageUtil", "7.0及以上");
            return setLocaleApi24(paramContext, paramString);
        } else {
            LogUtils.i("LanguageUtil", "7.0以下");
            setLocaleLegacy(paramContext, paramString);
            return paramContext;
        }
    }

    /**
     * Changes Locale.setDefault for the whole process and updates the given context's Resources in
     * place. This is why initAppLanguage can return the original context on this path.
     */
    private static void setLocaleLegacy(Context paramContext, String paramString) {
        Resources resources = paramContext.getResources();
        Locale locale = new Locale(paramString);
        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
