/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan.unit;

import android.text.Spannable;

public abstract class BaseSpecialUnit {
    protected final String text;

    protected BaseSpecialUnit(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Puts this unit's spans over [start, end) of the built text. */
    public abstract void applyTo(Spannable spannable, int start, int end);
}
