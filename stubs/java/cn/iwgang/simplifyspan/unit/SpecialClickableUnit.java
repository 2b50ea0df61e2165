/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan.unit;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.iwgang.simplifyspan.other.OnClickableSpanListener;

public class SpecialClickableUnit {
    public final TextView textView;
    public final OnClickableSpanListener listener;

    public SpecialClickableUnit(TextView textView, OnClickableSpanListener listener) {
        this.textView = textView;
        this.listener = listener;
        // Clickable spans only react on a TextView with a link movement method.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
