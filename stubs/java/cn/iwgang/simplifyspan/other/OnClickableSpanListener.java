/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan.other;

import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

public interface OnClickableSpanListener {
    void onClick(TextView textView, CustomClickableSpan clickableSpan);
}
