package com.allenliu.versionchecklib.v2.builder;

/**
 * Stand-in for the version-check library: the download notification's icon.
 */
public class NotificationBuilder {
    int icon;

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }
}
