/*
 * Static logging hooks whose bodies are empty, so calling them has no effect.
 */
package com.belmemex.mobile.payment;

import android.content.Context;

public class AnalyticsUtils {

  public static void logEvent(Context context, String event) {
  }

  public static void logScreenName(String screenName) {
  }
}
