/*
 * Resets, through reflection, two library flags that only a main-looper runnable would clear:
 * EventBus's main poster "active" flag and Butter Knife's static click-enabled flag. A field that
 * cannot be found or set is rethrown as IllegalStateException, so the test stops at once instead
 * of running with stuck state.
 */
package com.brivotra.shadowsocks;

import android.os.Handler;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Library singletons outlive a Robolectric test, its main looper's queue does not: a post that an
 * ended test left queued is dropped, and state that waits for it stays stuck in later tests.
 * Called as each test starts; puts such state back as a new process has it.
 */
public final class MainLooperReset {
    private MainLooperReset() {
    }

    public static void run() {
        try {
            // EventBus's main-thread poster stays marked active with its message gone, so no
            // MAIN subscriber hears anything again: send the message again (it delivers what it
            // holds, then goes idle).
            Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            Handler poster = (Handler) posterField.get(EventBus.getDefault());
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // Checked and resent while holding the poster's lock, so the resend does not
            // interleave with other code that locks the same poster.
            synchronized (poster) {
                // Resent only when marked active with nothing queued. obtainMessage gives what 0,
                // so hasMessages(0) shows whether such a message is still waiting and another
                // would be a duplicate.
                if (active.getBoolean(poster) && !poster.hasMessages(0)) {
                    poster.sendMessage(poster.obtainMessage());
                }
            }
            // Butter Knife's click debounce turns clicks off until a posted runnable turns them on.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            // A static field, hence the null target.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
