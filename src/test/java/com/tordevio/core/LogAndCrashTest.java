/*
 * Checks that log lines reach the day's file with correct format handling and that zipLogs packs
 * that file. Also checks that CrashHandler sets the crash flag and passes the exception on to the
 * handler that was installed before it.
 */
package com.tordevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordevio.core.crash.CrashHandler;
import com.tordevio.core.crash.CrashState;
import com.tordevio.core.log.LogManager;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.LogWriter;
import com.tordevio.core.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LogAndCrashTest {

    @Test
    public void logLinesReachTheDaysFileAndZipPacksThem() throws Exception {
        // With arguments the message is a format string, so %% prints as %; without arguments the
        // text is written as is, so "50%" comes out unchanged.
        LogUtils.i("tag", "100%% sure %s", "formatted");
        LogUtils.i("raw 50% text");

        File dir = new File(LogWriter.rootDir + LogWriter.logDir);
        // The day's file is named yyyy-MM-dd-log.txt from the current time.
        File today = new File(dir, DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd") + "-log.txt");
        String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("100% sure formatted"));
        assertTrue(text.contains("raw 50% text"));

        // The zip is written into the log dir itself, and it is expected to hold only today's log,
        // not a copy of itself.
        LogManager.zipLogs("logs.zip");
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(dir, "logs.zip"))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        assertEquals(java.util.Collections.singletonList(today.getName()), names);
    }

    @Test
    public void crashHandlerSetsTheFlagAndHandsOver() {
        // The default handler is JVM-wide, so it is saved here and restored in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] seen = new Throwable[1];
        // Installed before CrashHandler, so this recording handler is the one the crash gets
        // passed to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
        try {
            CrashHandler.install();
            assertFalse(CrashState.isLastCrash());
            RuntimeException crash = new RuntimeException("boom");
            // The exception is passed on unchanged, as the same object.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertTrue(CrashState.isLastCrash());
            assertSame(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
