/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan.unit;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;

public class SpecialTextUnit extends BaseSpecialUnit {
    private int textColor;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    public SpecialTextUnit setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit clickableUnit) {
        this.clickableUnit = clickableUnit;
        return this;
    }

    @Override
    public void applyTo(Spannable spannable, int start, int end) {
        if (textColor != 0) {
            spannable.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (clickableUnit != null) {
            spannable.setSpan(new CustomClickableSpan(clickableUnit, textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
