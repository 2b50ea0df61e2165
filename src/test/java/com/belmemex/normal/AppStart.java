/*
 * Starts the app under Robolectric as a device would and provides helpers that other tests reuse.
 * freshInstall resets static state and wires the VPN service, and launch and start build
 * activities and record their controllers in a shared static list. follow, settle and waitFor
 * advance the main looper while sleeping so network threads can answer, and closeAll and
 * background drive the recorded controllers through their lifecycle. Because started and vpn are
 * static, freshInstall must come before launch, and closeAll before any later launch.
 */
package com.belmemex.normal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.belmemex.mobile.widget.ConnectView;
import com.brivotra.shadowsocks.api.ApiClient;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.RspBase;
import com.brivotra.shadowsocks.net.RequestManager;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.IShadowsocksService;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.google.android.material.tabs.TabLayout;
import com.tordevio.core.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The README start command, not a test (its name is outside Surefire's patterns, so only
 * -Dtest=AppStart runs it): starts the stand-in API server, starts the app from its manifest
 * launcher, agrees to the privacy dialog, follows it to Home, opens the three tabs, then starts
 * the app a second time (splash straight to Home). Each screen passed is written to
 * target/screens/ as a PNG plus the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /**
     * Size of every saved image; the activity is laid out to exactly this size before it is drawn.
     */
    private static final int W = 720, H = 1280;
    /**
     * Output folder, taken from the screens.dir system property, else target/screens.
     */
    private final File out = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        try (AutoCloseable server = StandInApi.start()) {
            freshInstall();
            Activity splash = launch();
            // The privacy dialog is the latest dialog once launch has settled; it is saved over
            // the splash before its agree button is tapped.
            Dialog privacy = ShadowDialog.getLatestDialog();
            save("splash-privacy", splash, privacy);
            privacy.findViewById(R.id.agree).performClick();
            // Agreeing makes the splash start its next screen; follow waits for that intent and
            // starts it.
            Activity home = follow(splash);
            TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                // Two seconds per tab give each tab's requests time to answer before the screen is
                // saved.
                settle(Duration.ofSeconds(2));
                save("home-tab" + i, home, null);
            }
            // closeAll empties the started list, so the second launch records only its own
            // screens, while files written in the first run remain.
            closeAll();

            Activity splash2 = launch();
            save("splash-later-run", splash2, null);
            save("home-later-run", follow(splash2), null);
            closeAll();
        }
    }

    /**
     * A fresh install: the app's files are new in each Robolectric test, its singletons are not.
     * Also hands the VPN service's binder to bindService, which Robolectric does not create.
     */
    /** The system starts the manifest's providers with the app; Robolectric leaves that to its host. */
    public static void startManifestProviders() {
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.belmemex.normal.com.squareup.picasso");
    }

    /**
     * Must run before launch in every test, because these statics persist from one Robolectric
     * test to the next in the same JVM.
     */
    public static void freshInstall() throws Exception {
        com.brivotra.shadowsocks.MainLooperReset.run();
        startManifestProviders();
        // Cached responses from an earlier test are dropped, so waits on RspBase.getCache end only
        // on answers from this run.
        RspBase.cacheMap = null;
        com.brivotra.shadowsocks.BaseApp.sandboxMode = false; // a new process: no refused region yet
        ApiClient.getInstance().clearCookies();
        // Clearing these singleton fields by reflection keeps any instance built during an earlier
        // test from being reused.
        setStatic(LineManager.class, "instance", null);
        setStatic(RequestManager.class, "instance", null);
        setStatic(SharedPrefsUtil.class, "prefs", null);
        // the engine's sockets need a short path (a unix socket path holds 108 bytes)
        Constants.Path.BASE = Files.createTempDirectory("ss").toString();
        // the executables the app ships: their stand-ins, beside the JNI stand-ins
        File exe = Files.createTempDirectory("exe").toFile();
        // Each listed executable is linked from java.library.path into a new temp folder that EXE
        // then points to. createSymbolicLink does not check that the target exists, and a new
        // folder per call means repeated runs never clash with earlier links.
        for (String name : new String[]{"libtun2socks.so", "libss-local.so", "libss-tunnel.so", "libpdnsd.so"}) {
            Files.createSymbolicLink(new File(exe, name).toPath(), new File(System.getProperty("java.library.path"), name).toPath());
        }
        Constants.Path.EXE = exe.getPath();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(Constants.Action.SERVICE);
        // The service is built and created directly. Its binder serves both as the
        // IShadowsocksService kept in vpn for closeAll and as the answer the shadow application
        // gives to bindService for ShadowsocksVpnService.
        ShadowsocksVpnService service = Robolectric.buildService(ShadowsocksVpnService.class, bind).create().get();
        vpn = IShadowsocksService.Stub.asInterface(service.onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShadowsocksVpnService.class), service.onBind(bind));
    }

    /**
     * Set by freshInstall and read by closeAll to stop a running VPN; while it is null, closeAll
     * skips the stop.
     */
    private static IShadowsocksService vpn;

    /**
     * Writes a static field, private ones included; a null value clears it. getDeclaredField
     * throws if the field is missing, so a renamed field makes freshInstall fail at once.
     */
    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER. */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only the first resolved activity is used; an empty result throws
        // IndexOutOfBoundsException from get(0).
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity a = start(main);
        // 200 ms of looper time lets the new screen run its first posted work, such as showing the
        // privacy dialog.
        settle(Duration.ofMillis(200));
        return a;
    }

    /**
     * Every controller that start creates is kept here for closeAll, background and controllerOf;
     * closeAll empties the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component class. setup then takes the activity through create,
        // start and resume.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        started.add(controller);
        return controller.setup().get();
    }

    static ActivityController<?> controllerOf(Activity activity) {
        // Matches by identity; an activity not started through start throws
        // IllegalArgumentException.
        for (ActivityController<?> c : started) if (c.get() == activity) return c;
        throw new IllegalArgumentException();
    }

    /** Every screen leaves the foreground (pause, stop); finished ones are destroyed. */
    static void background() {
        for (ActivityController<?> c : started) {
            // The state is read once before the calls, so an activity found resumed is paused and
            // then stopped in the same pass.
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            // Only finishing activities are destroyed here; the others stay stopped so they can
            // return.
            if (c.get().isFinishing() && state.isAtLeast(Lifecycle.State.CREATED)) c.destroy();
        }
    }

    /** Ends every screen this run started and the VPN, as a closed app would. */
    public static void closeAll() throws Exception {
        // The VPN is stopped, with 300 ms to settle, only when it is neither INIT nor STOPPED; a
        // null vpn skips this.
        if (vpn != null && vpn.getState() != Constants.State.INIT && vpn.getState() != Constants.State.STOPPED) {
            vpn.stop();
            settle(Duration.ofMillis(300));
        }
        for (ActivityController<?> c : started) {
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            // Unlike background, this destroys every created controller, finishing or not, before
            // the list is cleared.
            if (state.isAtLeast(Lifecycle.State.CREATED)) c.destroy();
        }
        started.clear();
    }

    /** Waits (main looper and the network threads) until {@code from} starts its next screen. */
    static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the oldest intent recorded for from, and the assignment
        // inside the condition keeps it for start. If none arrives within 15 seconds, an
        // AssertionError is thrown.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, Duration.ofSeconds(15));
        Activity a = start(next[0]);
        settle(Duration.ofSeconds(2));
        return a;
    }

    /** Runs the main looper's tasks for {@code time}, letting background threads answer meanwhile. */
    static void settle(Duration time) throws InterruptedException {
        // Each step adds 50 ms of looper time and 10 ms of real sleep, so 2 seconds means 40 steps
        // and about 400 ms of wall time plus task time.
        for (long t = 0; t < time.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Taps Home's connect button once its animation is over (a tap during it only shows the wait dialog). */
    public static void tapConnect(Activity home) throws InterruptedException {
        ConnectView view = home.findViewById(R.id.connect_view);
        // This waits up to 20 seconds. iv_connect_inner, not the ConnectView itself, is the view
        // that takes the tap.
        waitFor(() -> !view.isSpotAnimating(), Duration.ofSeconds(20));
        view.findViewById(R.id.iv_connect_inner).performClick();
    }

    static void waitFor(BooleanSupplier done, Duration timeout) throws InterruptedException {
        // The condition is checked before the deadline, so one already true returns at once
        // without running the looper; each round adds 100 ms of looper time and 20 ms of real
        // sleep.
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void save(String name, Activity activity, Dialog dialog) throws IOException {
        // ++shot numbers screens from 01: the first save is named 01-splash-privacy and writes
        // 01-splash-privacy.png and 01-splash-privacy.txt.
        String base = String.format("%02d-%s", ++shot, name);
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<String> texts = new ArrayList<>();
        draw(activity.getWindow().getDecorView(), canvas, W, H, texts);
        if (dialog != null && dialog.isShowing()) {
            // A black layer at alpha 120 of 255 dims the activity beneath the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            View d = dialog.getWindow().getDecorView();
            // The dialog may be at most 80 pixels narrower than the image and may use the full
            // height, and it is then centered. A 560-wide dialog, for example, is shifted right by
            // (720 - 560) / 2 = 80.
            d.measure(View.MeasureSpec.makeMeasureSpec(W - 80, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
            d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
            // save and restore limit the translation to the dialog's drawing.
            canvas.save();
            canvas.translate((W - d.getMeasuredWidth()) / 2f, (H - d.getMeasuredHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
            // The dialog's texts follow a marker line after the activity's texts.
            texts.add("--- dialog ---");
            collect(d, texts);
        }
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Texts are joined by newlines and written as UTF-8; the same list is also printed to
        // standard output.
        Files.write(new File(out, base + ".txt").toPath(), String.join("\n", texts).getBytes(StandardCharsets.UTF_8));
        System.out.println("screen " + base + " (" + activity.getClass().getSimpleName() + "): " + texts);
    }

    private static void draw(View v, Canvas canvas, int w, int h, List<String> texts) {
        // The view is forced to exactly w by h, whatever size it would choose, so every image has
        // the same frame.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        v.draw(canvas);
        collect(v, texts);
    }

    /** The texts of the visible TextViews, in layout order. */
    private static void collect(View v, List<String> texts) {
        // A view that is not VISIBLE is skipped along with all its children, and TextViews with
        // empty text add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
