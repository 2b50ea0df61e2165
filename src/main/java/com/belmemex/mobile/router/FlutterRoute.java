/*
 * Wraps one activity class as an immutable route entry, built only through the create factory.
 */
package com.belmemex.mobile.router;

/**
 * One entry of FlutterRouteTable: the activity that a "flutter://" link opens.
 */
public class FlutterRoute {
    private final Class<?> activityClass;

    /**
     * Private, so create is the only way to build one.
     */
    private FlutterRoute(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public static FlutterRoute create(Class<?> activityClass) {
        return new FlutterRoute(activityClass);
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }
}
