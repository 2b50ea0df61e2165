/*
 * Groups string and integer constants in nested holder classes and offers one helper that forces
 * English on a context's resources.
 */
package com.brivotra.shadowsocks;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleHelper {
    /**
     * A zone ID that TimeZone.getTimeZone resolves to Coordinated Universal Time.
     */
    public static final String TIME_ZONE_UTC = "UTC";

    public static class ServiceKeys {
        public static final String sponsor = "sponsor";

        public static final String boostService = "boost_service";

    }

    public static class GoodsPrefKeys {
        public static final String goods = "GOODS";

        public static final String hasShownTrailNotice = "HAS_SHOW_TRAIL_NOTICE";
    }

    public static class ErrorCodes {
        public static final int codeSuccess = 0;

        public static final int codeError = -1;

        public static final int codeInvalidParam = -3;

        public static final int codeUnauthorized = -4;

        /**
         * The 2000x codes sit apart from the small negative ones; only 20000, 20001 and 20007 are
         * named.
         */
        public static final int codeLoginRequired = 20000;

        public static final int codeVersionUpdate = 20001;

        public static final int codeTokenExpired = 20007;
    }

    public static class StatusCodes {
        public static final int statusA = 9;

        public static final int statusB = 10;

        public static final int statusC = 11;

        public static final int statusD = 12;

        public static final int statusE = 13;
    }

    public static class PayCodes {
        public static final int payCodeA = 101;

        public static final int payCodeB = 103;

        public static final int payCodeC = 104;
    }

    /**
     * String.equals is case-sensitive, so a value such as UNPAID would not match statusUnpaid.
     */
    public static class OrderStatus {
        public static final String statusUnpaid = "unpaid";

        public static final String statusPaid = "paid";

        public static final String statusConsigned = "consigned";

        public static final String statusDelivered = "delivered";

        public static final String statusRefunding = "refunding";

        public static final String statusRefunded = "refunded";

        public static final String statusClosed = "closed";

        public static final String statusFinished = "finished";
    }

    public static class OrderKeys {

        public static final String KEY_STATUS = "STATUS";

        public static final String KEY_ID = "ID";

        public static final String KEY_DATE_TYPE = "DATE_TYPE";

        public static final String KEY_TIME = "TIME";

        public static final String KEY_GOODS = "GOODS";

        public static final String KEY_ORDER = "ORDER";

        public static final String KEY_CHANNEL = "CHANNEL";

        public static final String KEY_PRICE = "PRICE";

        /**
         * The stored string is IS_PAIED, not the constant's name; data written under it is found
         * only through this exact value.
         */
        public static final String KEY_IS_PAID = "IS_PAIED";

        // about goods detail
        public static final String KEY_LEFT_DAYS = "LEFT_DAYS";

        public static final String KEY_IS_EXPIRED = "IS_EXPIRED";

        public static final String KEY_TRAIL_DAYS = "TRAIL_DAYS";

        // about feedback
        public static final String KEY_FEEDBACK_CONTENT = "FEED_BACK_CONTENT";

        public static final String KEY_FEEDBACK_STRONG = "FEED_BACK_STRONG";

        public static final String KEY_IS_SHOW_FEEDBACK = "IS_SHOW_FEED_BACK";
    }

    /**
     * On API 24 and up the locale list is replaced by English alone; on API 17 to 23 setLocale is
     * used; below 17 the configuration is left as is but still re-applied.
     */
    public static void setEnglishLocale(Context context) {
        final Resources res = context.getResources();
        final Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocales(new LocaleList(Locale.ENGLISH));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale.ENGLISH);
        }
        // Pushes the edited configuration into the given context's Resources, so strings looked up
        // through it afterwards resolve against English.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * Key string kept exactly as spelled; changing it would stop values stored under the old
     * spelling from being found.
     */
    public static final String bindEmailKey = "loacl_bind_email";
}
