/*
 * An empty marker type; its instances differ only by identity.
 */
package com.belmemex.mobile.data;

/**
 * Carries no state; the explicit constructor takes no arguments.
 */
public class QuickStartChangedEvent {

    public QuickStartChangedEvent() {
    }
}
