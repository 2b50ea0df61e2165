/*
 * Stand-in for com.github.iwgang:simplifyspan (not served): builds a styled CharSequence from
 * text units with a colour and an optional click handler, over the platform span classes.
 */
package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;

import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;

public class SimplifySpanBuild {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        int start = builder.length();
        builder.append(unit.getText());
        unit.applyTo(builder, start, builder.length());
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
