/*
 * Forwards the app's analytics calls to Firebase Analytics and logs each one through LogUtils
 * first. Value-style calls all go through setUserProperty, which sends an event named by the key
 * and puts the value in a "value" parameter.
 */
package com.belmemex.mobile.payment;

import android.content.Context;
import android.os.Bundle;

import com.tordevio.core.log.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivotra.shadowsocks.event.AnalyticsFacade;

import java.util.Map;

public class AnalyticsTracker implements AnalyticsFacade.AnalyticsDelegate {

  private FirebaseAnalytics analytics;

  /**
   * Collection is switched on for the app's Firebase instance as soon as the tracker is built.
   */
  public AnalyticsTracker(Context context) {
    analytics = FirebaseAnalytics.getInstance(context);
    analytics.setAnalyticsCollectionEnabled(true);
  }

  @Override
  public void screenView(String screenName) {
    // The screen name is passed to setUserId; it is not sent as an event.
    LogUtils.i("setUserId userId = " + screenName);
    analytics.setUserId(screenName);
  }

  @Override
  public void logEventWithParams(Context context, String key, Map<String, String> map) {
    LogUtils.i("onEvent key = " + key + " |  map = " + map);
    Bundle bundle = new Bundle();
    // Each map entry becomes a string parameter of the event, so the map must be non-null.
    for (String localKey : map.keySet()) {
      String value = map.get(localKey);
      bundle.putString(localKey, value);
    }
    analytics.logEvent(key, bundle);
  }

  @Override
  public void logEventWithValue(Context context, String key, String value) {
    setUserProperty(key, value);
  }

  @Override
  public void logEventName(Context context, String id) {
    LogUtils.i("onEvent key = " + id);
    analytics.logEvent(id, null);
  }

  @Override
  public void initialize(Context application) {
    // Sends an event named after the context's class name, with the value "onResume".
    setUserProperty(application.getClass().getSimpleName(), "onResume");
  }

  @Override
  public void onSession(Context application) {
    setUserProperty(application.getClass().getSimpleName(), "onPause");
  }

  @Override
  public void setUserProperty(String key, String name) {
    LogUtils.i("onEvent key = " + key + " |  value = " + name);
    Bundle bundle = new Bundle();
    bundle.putString("value", name);
    analytics.logEvent(key, bundle);
  }

  @Override
  public void logEventBundle(Bundle bundle) {

  }
}
