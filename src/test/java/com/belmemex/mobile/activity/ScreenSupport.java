/*
 * Helps Robolectric screen tests wait for asynchronous work on the main looper. call hands a
 * callback to a ServerApi request and returns whatever it delivers. waitFor advances the main
 * looper in 100 ms steps, with short real sleeps so worker threads can answer, until the condition
 * holds or 15 seconds of wall time pass. idle runs only the tasks already due.
 */
package com.belmemex.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;

import java.time.Duration;
import java.util.function.Consumer;

/** What the screen tests share: running the main looper, waiting on it, and ServerApi answers. */
final class ScreenSupport {

    private ScreenSupport() {
    }

    /**
     * Unlike BooleanSupplier, holds may throw InterruptedException, so a condition may itself wait
     * or sleep.
     */
    interface Condition {
        boolean holds() throws InterruptedException;
    }

    /** Runs a ServerApi call and returns its answer, or the RequestError. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object call(Consumer<RequestManager.RequestCallback> request) throws InterruptedException {
        Object[] answer = new Object[1];
        // A separate flag is needed because onSuccess may deliver null, which answer alone could
        // not tell apart from no answer yet.
        boolean[] done = new boolean[1];
        request.accept(new RequestManager.RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = o;
                done[0] = true;
            }

            @Override
            public void onError2(RequestError error) {
                answer[0] = error;
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return answer[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
