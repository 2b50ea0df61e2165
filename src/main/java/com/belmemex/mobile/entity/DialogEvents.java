/*
 * Holds an empty marker class for a click on the upgrade action; it carries no data.
 */
package com.belmemex.mobile.entity;

public class DialogEvents {

    public static class UpgradeClickedEvent {
    }
}
