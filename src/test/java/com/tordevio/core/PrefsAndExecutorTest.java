/*
 * Round-trips values through SharedPrefsUtil using both its context-taking and context-free
 * overloads, stores a serializable object and clears it with null. Also checks that
 * MainThreadExecutor runs a NamedTask and a delayed task on a thread other than the test's.
 */
package com.tordevio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tordevio.core.prefs.executor.MainThreadExecutor;
import com.tordevio.core.prefs.executor.impl.NamedTask;
import com.tordevio.core.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class PrefsAndExecutorTest {

    @Test
    public void prefsRoundTripValuesAndObjects() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.put("s", "text");
        SharedPrefsUtil.put(context, "i", 7);
        SharedPrefsUtil.put("l", 8L);
        SharedPrefsUtil.put("b", true);
        // The type of the default picks the getter, and a missing key returns that default, as the
        // "missing" case shows.
        String s = SharedPrefsUtil.getValue("s", "");
        int i = SharedPrefsUtil.getValue(context, "i", 0);
        long l = SharedPrefsUtil.getValue("l", 0L);
        assertEquals("text", s);
        assertEquals(7, i);
        assertEquals(8L, l);
        assertTrue(SharedPrefsUtil.getValue("b", false));
        assertEquals("dflt", SharedPrefsUtil.getValue("missing", "dflt"));

        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        SharedPrefsUtil.putObject(context, "obj", list);
        // The list read back is compared by equals, not by identity.
        assertEquals(list, SharedPrefsUtil.getObject(context, "obj"));
        // Storing null clears the entry, so the next read returns null.
        SharedPrefsUtil.putObject(context, "obj", null);
        assertNull(SharedPrefsUtil.getObject(context, "obj"));
    }

    @Test
    public void executorsRunNamedTasksOffTheMainThread() throws Exception {
        // Counts down once for the immediate task and once for the task scheduled after 50 ms.
        CountDownLatch done = new CountDownLatch(2);
        Thread[] ran = new Thread[1];
        MainThreadExecutor.execute(new NamedTask() {
            @Override
            public String getName() {
                return "named";
            }

            @Override
            public void run() {
                ran[0] = Thread.currentThread();
                done.countDown();
            }
        });
        MainThreadExecutor.schedule(done::countDown, 50);
        // The test thread blocks here, so tasks queued on its own thread could never run and the 5
        // s wait would fail.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(ran[0] != Thread.currentThread());
    }
}
