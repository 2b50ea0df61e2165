/*
 * Text view built from XML whose setUrlText shows plain text, turns the web addresses in it into
 * link spans and makes them react to taps.
 */
package com.belmemex.mobile.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows text with its web addresses as clickable links.
 */
public class HttpTextView extends AppCompatTextView {

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(String text) {
        setText(text);
        // Runs after setText because Linkify scans the text the view already holds.
        Linkify.addLinks(this, Linkify.WEB_URLS);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
