/*
 * Runs the app's API layer in Robolectric against a local ApiServer on port 18443, which is
 * started once per test class and closed after it. TestApp clears process-wide state in onPostInit
 * each time Robolectric builds it. freshInstall then drops cached singletons, prefs and cookies
 * before each test, so every test starts as a new install. Tests hand a Result callback to a
 * ServerApi call through request or ok. Those helpers pump the paused main looper until the
 * callback fires or 15 seconds pass.
 */
package com.brivotra.shadowsocks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestError;
import com.brivotra.shadowsocks.net.RequestManager;
import com.standin.apiserver.ApiServer;
import com.tordevio.core.url.UrlSelector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * Runs the API layer against the stand-in API server, each test as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiTestBase.TestApp.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ApiTestBase {
    /**
     * Shared by every test of a subclass, which read line session counts from it and change its
     * accounts and lines through it.
     */
    protected static ApiServer server;

    public static class TestApp extends BaseApp {
        @Override
        protected String loadAppId() {
            return "1";
        }

        @Override
        protected String loadAppName() {
            return "transocks";
        }

        @Override
        protected String loadAppName2() {
            return getPackageName();
        }

        @Override
        public void onPostInit() {
            // A test is a new process: statics an earlier test left (MyApp's trial mode, the
            // once-per-process line log) start over.
            trialMode = false;
            try {
                // Nulled so the next getInstance builds a new uploader with no memory of what an
                // earlier test already sent.
                setStatic(com.brivotra.shadowsocks.logupload.LineLogUploader.class, "instance", null);
                // and no probe results kept from an earlier test
                org.greenrobot.eventbus.EventBus.getDefault().unregister(com.brivotra.shadowsocks.available.AvailableManager.getInstance());
                setStatic(com.brivotra.shadowsocks.available.AvailableManager.class, "instance", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Runs on every app creation, so each test gets a usable EventBus main poster and
            // click debounce whatever the last test left queued.
            MainLooperReset.run();
            try {
                // nor URLs that earlier tests marked failed, nor their failure count
                Field failed = UrlSelector.class.getDeclaredField("failedUrls");
                failed.setAccessible(true);
                ((java.util.Map<?, ?>) failed.get(UrlSelector.getInstance())).clear();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Both the failed map and the fail count start empty before init, so no URL begins the
            // test already marked as failed.
            UrlSelector.getInstance().resetFailCount();
            UrlSelector.getInstance().init(this, false);
        }
    }

    /** The answer of one request: a value or a RequestError. */
    protected static class Result<T> extends RequestManager.RequestCallback<T> {
        public T value;
        public RequestError error;
        /**
         * Volatile so the polling loop in idleUntil sees the write, whichever thread runs the
         * callback.
         */
        volatile boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            // Written after value: the volatile write makes value visible to any reader that sees
            // done as true; onError2 orders error the same way.
            done = true;
        }

        @Override
        public void onError2(RequestError e) {
            error = e;
            done = true;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Fixed port; LinesConnectTest's failover test names this same address as the working one.
        server = ApiServer.start(18443);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /** Singletons outlive a Robolectric test, the app's prefs do not: start them over too. */
    @Before
    public void freshInstall() throws Exception {
        setStatic(com.tordevio.core.util.SharedPrefsUtil.class, "prefs", null);
        setStatic(com.tordevio.core.entity.MacInfo.class, "instance", null);
        // The static answer cache is cleared so getCache cannot return an answer from an earlier
        // test.
        RspBase.cacheMap = null;
        ApiClient.getInstance().clearCookies();
        // ApiClient outlives the test, so its cookies are cleared, onFailover is called and it is
        // set again as the UrlSelector's listener.
        ApiClient.getInstance().onFailover();
        UrlSelector.getInstance().setListener(ApiClient.getInstance());
        setStatic(LineManager.class, "instance", null);
        setStatic(RequestManager.class, "instance", null);
    }

    /**
     * Only for static fields: set with a null target fails on an instance field; setAccessible
     * lets it reach private ones.
     */
    protected static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 15-second deadline. A timeout returns quietly and leaves the failure to the caller's
        // next assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs whatever the callback itself posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T> Result<T> request(Consumer<Result<T>> call) throws InterruptedException {
        Result<T> result = new Result<>();
        call.accept(result);
        idleUntil(() -> result.done);
        return result;
    }

    /** Runs a request that must succeed and returns its answer. */
    protected static <T> T ok(Consumer<Result<T>> call) throws InterruptedException {
        Result<T> result = request(call);
        // The assertion message is the error's text, so a failed request shows what was reported.
        assertNull(result.error == null ? null : result.error.toString(), result.error);
        assertNotNull("no answer", result.value);
        return result.value;
    }
}
