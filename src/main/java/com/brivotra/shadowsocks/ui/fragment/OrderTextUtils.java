/*
 * Maps order status codes and a remaining time in seconds to localized display strings, reading
 * resources through the given Context and keeping no state.
 */
package com.brivotra.shadowsocks.ui.fragment;

import android.content.Context;

import com.brivotra.shadowsocks.R;

public class OrderTextUtils {

    /**
     * status must be non-null, because a switch on a null String throws; codes outside both groups
     * fall to the same pay_failed text as the failed group.
     */
    public static String getPayStatusText(Context context, String status) {
		switch (status) {
			case "unpaid":
			case "consigned":
			case "refunding":
			case "refunded":
				return context.getString(R.string.pay_failed);
			case "paid":
			case "delivered":
			case "finished":
			case "closed":
				return context.getString(R.string.pay_success);
			default:
				break;
		}
        return context.getString(R.string.pay_failed);
    }

    /**
     * Splits seconds into whole hours and leftover minutes and drops the remaining seconds. For
     * example, 7385 gives 2 and 3, and any negative value gives 0 and 0.
     */
    public static String formatExpireTime(Context context, long left) {
        if (left <= 0) left = 0;
        long hours = left / 3600;
        long min = left % 3600 / 60;
        return context.getString(R.string.expire_left_time, hours, min);
    }
}
