/*
 * Drives the UrlSelector singleton over the app's product_url list under Robolectric and checks
 * its failover rule: the current URL survives two reported failures, the third moves on to the
 * next URL and calls the listener once, and failures past the last URL wrap back to the first.
 */
package com.tordevio.core;

import static org.junit.Assert.assertEquals;

import com.tordevio.core.url.UrlSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class UrlSelectorTest {

    @Test
    public void failsOverOnTheThirdFailureAndStartsOverWhenAllFailed() {
        String[] urls = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.product_url);
        UrlSelector selector = UrlSelector.getInstance();
        int[] failovers = new int[1];
        selector.setListener(() -> failovers[0]++);
        selector.init(RuntimeEnvironment.getApplication(), false);
        assertEquals(urls[0], selector.getUrl());

        selector.onUrlFailed(urls[0]);
        selector.onUrlFailed(urls[0]);
        assertEquals(urls[0], selector.getUrl());
        selector.onUrlFailed(urls[0]);
        assertEquals(1, failovers[0]);
        assertEquals(urls[1], selector.getUrl());

        // Runs urls.length - 1 rounds of three failures, each reporting an address that is not in
        // the list; with three URLs the test expects the two rounds to move from urls[1] to
        // urls[2] and then back to urls[0].
        for (int i = 2; i < urls.length + 1; i++) {
            selector.onUrlFailed("x");
            selector.onUrlFailed("x");
            selector.onUrlFailed("x");
        }
        assertEquals(urls[0], selector.getUrl());
    }
}
