/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

public class CustomClickableSpan extends ClickableSpan {
    private final SpecialClickableUnit unit;
    private final int textColor;

    public CustomClickableSpan(SpecialClickableUnit unit, int textColor) {
        this.unit = unit;
        this.textColor = textColor;
    }

    @Override
    public void onClick(View widget) {
        if (unit.listener != null) {
            unit.listener.onClick(unit.textView, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (textColor != 0) {
            ds.setColor(textColor);
        }
        ds.setUnderlineText(false);
    }
}
