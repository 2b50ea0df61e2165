/*
 * Logs each call through the logger: the request line, headers at HEADERS or above, bodies at
 * BODY, then the status and elapsed time, and returns the response unchanged. Paths given to
 * addPath never get their bodies logged.
 */
package com.brivotra.shadowsocks.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request and reply; bodies are left out at levels below BODY and for the paths given
 * to addPath.
 */
public class MyHttpLoggingInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    public interface Logger {
        void log(String message);
    }

    private final Logger logger;
    private final Set<String> paths = new HashSet<>();
    /**
     * Starts at NONE, so nothing is logged until setLevel raises it.
     */
    private volatile Level level = Level.NONE;

    public MyHttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public MyHttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        // Matches on the exact encoded path without the query string, so a path must be registered
        // in encoded form.
        boolean logBody = level == Level.BODY && !paths.contains(request.url().encodedPath());
        logger.log("--> " + request.method() + " " + request.url());
        if (level.compareTo(Level.HEADERS) >= 0) {
            logger.log(request.headers().toString());
        }
        if (logBody && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            logger.log(buffer.readString(StandardCharsets.UTF_8));
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Elapsed nanoseconds divided by 1,000,000 and truncated; for example, 2,700,000 ns logs
        // as 2ms.
        logger.log("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        if (logBody && response.body() != null) {
            // peekBody reads a copy, so the caller can still read the real body.
            logger.log(response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
