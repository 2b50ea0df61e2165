/*
 * Callback that UrlSelector fires when it marks the current URL as failed.
 */
package com.tordevio.core.url;

public interface UrlFailoverListener {
    void onFailover();
}
