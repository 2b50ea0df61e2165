/*
 * Holds one app row: a package name, a label and an icon with read-only getters, plus a single
 * mutable selection flag.
 */
package com.tordevio.core.entity;

import android.graphics.drawable.Drawable;

/** An installed app as the app lists show it. */
public class AppInfo {
    /**
     * id mirrors packageName and name mirrors appName, because the constructor fills each pair
     * from the same argument, so the two in a pair never differ.
     */
    private String id;
    private String name;
    private String appName;
    private String packageName;
    private Drawable icon;
    /**
     * The constructor leaves this public flag unset, so it starts false and changes only through
     * direct field writes.
     */
    public boolean isSelect;

    public AppInfo(String packageName, String appName, Drawable icon) {
        this.id = packageName;
        this.name = appName;
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
