/*
 * Supplies the app name and id FobApp asks its subclasses for, and nothing else.
 */
package com.tordevio.core;

/** The smallest FobApp, so the core tests run through FobApp's own start-up. */
public class CoreTestApp extends FobApp {
    @Override
    protected String loadAppName() {
        return "core-test";
    }

    @Override
    protected String loadAppId() {
        return "1";
    }
}
