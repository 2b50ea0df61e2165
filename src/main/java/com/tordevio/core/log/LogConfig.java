/*
 * Two static paths with no logic, written by LogWriter's setters.
 */
package com.tordevio.core.log;

/** Where the logs live; kept equal to LogWriter's dirs by its setters, read by the VPN engine. */
public class LogConfig {
    public static String rootPath;
    public static String logDir;
}
