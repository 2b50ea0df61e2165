/*
 * Checks UI-layer rules under Robolectric against live activities, the app's singletons and the
 * default EventBus. It covers tag-based dialog bookkeeping in DialogFragmentUtils and
 * DialogHelper, the order QuickStartAppManager gives installed apps, and locale storage and
 * line-mode labels in LocaleUtils. It also checks that notification intents reach HomeFragment
 * through the bus and how MyTitleBar routes its clicks. Each test builds its own activity, and
 * idle is called after each show or dismiss before any state is read.
 */
package com.belmemex.mobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.belmemex.mobile.broadcast.NotificationReceiver;
import com.belmemex.mobile.fragment.BaseBottomDialogFragment;
import com.belmemex.mobile.fragment.BaseDialogFragment;
import com.belmemex.mobile.fragment.HomeFragment;
import com.belmemex.mobile.helper.QuickStartAppManager;
import com.belmemex.mobile.widget.MyTitleBar;
import com.belmemex.mobile.widget.dialog.LineModeDialog;
import com.belmemex.mobile.widget.dialog.SubsGoogleDialog;
import com.brivotra.shadowsocks.ApiTestBase;
import com.brivotra.shadowsocks.ClientConstants;
import com.brivotra.shadowsocks.connection.LineManager;
import com.brivotra.shadowsocks.entity.LineMode;
import com.brivotra.shadowsocks.entity.conf.ProxyAppInfo;
import com.brivotra.shadowsocks.vpn.VpnConnection;
import com.tordevio.core.entity.AppInfo;
import com.tordevio.core.util.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** Rules of the mobile UI layer that the screens rest on. */
public class MobileUiRulesTest extends ApiTestBase {

    /**
     * Runs every task now queued on the main looper, posted fragment work included, without moving
     * its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsAreShownFoundAndDismissedByTag() {
        BaseForNormalActivity activity = Robolectric.buildActivity(BaseForNormalActivity.class).setup().get();
        // DialogFragmentUtils keeps the caller's tag unchanged: getDialogTag reads the same string
        // back from the fragment's arguments, and dismissing by that string removes the dialog.
        BaseDialogFragment mode = DialogFragmentUtils.showDialog("LineMode", activity, LineModeDialog.class, null, false);
        idle();
        assertNotNull(mode);
        assertTrue(DialogFragmentUtils.isDialogShowing("LineMode", activity));
        assertEquals("LineMode", DialogFragmentUtils.getDialogTag(mode.getArguments()));
        DialogFragmentUtils.dismissDialog("LineMode", activity);
        idle();
        assertFalse(DialogFragmentUtils.isDialogShowing("LineMode", activity));

        // DialogHelper instead builds the tag from the caller's name plus a subs_ prefix and more
        // after it. Later checks must therefore use the tag read from the arguments, because the
        // bare name finds no dialog.
        BaseBottomDialogFragment subs = DialogHelper.showDialog("subs", activity, SubsGoogleDialog.class);
        idle();
        String tag = DialogHelper.getDialogTag(subs.getArguments());
        assertTrue(tag.startsWith("subs_"));
        assertTrue(DialogHelper.isDialogShowing(tag, activity));
        assertFalse(DialogHelper.isDialogShowing("subs", activity));

        // A plain Activity, which is not a BaseForNormalActivity, gets null back from
        // DialogHelper.showDialog, so callers must cope with a dialog that was never shown.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(DialogHelper.showDialog("subs", plain, SubsGoogleDialog.class));
    }

    /**
     * Registers each name with Robolectric's package manager as an installed package whose package
     * and application names both equal it, so the quick-start list can include it.
     */
    private static void install(String... packages) {
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.name = pkg;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /**
     * reload is called first so the list reflects the packages and preferences set just before,
     * not a list the singleton built earlier.
     */
    private static List<String> quickStartOrder() {
        QuickStartAppManager.getInstance().reload();
        List<String> order = new ArrayList<>();
        for (AppInfo app : QuickStartAppManager.getInstance().getAppList()) {
            order.add(app.getPackageName());
        }
        return order;
    }

    @Test
    public void quickStartPutsSavedOrderProxiedAppsAndTheRestInPlace() {
        install("a.one", "b.two", "c.three", "d.four", "tv.danmaku.bili");
        // With no saved order and no proxied apps, tv.danmaku.bili comes first among the five
        // installed packages.
        assertEquals("tv.danmaku.bili", quickStartOrder().get(0));

        ProxyAppInfo proxy = new ProxyAppInfo();
        proxy.setApps(new HashSet<>(Arrays.asList("b.two")));
        LineManager.getInstance().setProxyApp(proxy);
        // The saved order is a JSON array of package names. gone.app is not installed and takes
        // none of the first five places.
        SharedPrefsUtil.put(QuickStartAppManager.quick_start_app, "[\"d.four\",\"gone.app\",\"a.one\"]");
        List<String> order = quickStartOrder();
        // Traced result: b.two comes first because it is proxied, then d.four and a.one in saved
        // order, then c.three and tv.danmaku.bili in either order.
        assertEquals(Arrays.asList("b.two", "d.four", "a.one"), order.subList(0, 3));
        assertEquals(new HashSet<>(Arrays.asList("c.three", "tv.danmaku.bili")), new HashSet<>(order.subList(3, 5)));
    }

    @Test
    public void languageAndLineModeNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // applyLocale stores the locale it applies: getSavedLocale reads back English, and
        // isLocaleApplied holds for this activity.
        LocaleUtils.applyLocale(activity, Locale.ENGLISH, true);
        assertEquals(Locale.ENGLISH, LocaleUtils.getSavedLocale(activity));
        assertTrue(LocaleUtils.isLocaleApplied(activity));
        // Saving French does not keep French: the saved locale afterwards has the language zh.
        LocaleUtils.saveLanguage(activity, Locale.FRENCH);
        assertEquals("zh", LocaleUtils.getSavedLocale(activity).getLanguage());

        assertEquals(activity.getString(R.string.global_mode), LocaleUtils.getLineModeName(LineMode.GLOBAL));
        assertEquals(activity.getString(R.string.setting_cn), LocaleUtils.getLineModeName(LineMode.BYPASS_CHN));
        assertEquals(activity.getString(R.string.fix_mode_short), LocaleUtils.getLineModeShortName(LineMode.GTS));
        assertEquals(activity.getString(R.string.setting_media_short), LocaleUtils.getLineModeShortName(LineMode.MEDIA));
        // stripPunctuation drops the spaces and the exclamation mark but keeps letters, digits and
        // the hyphen, so " Map App-1! " becomes MapApp-1.
        assertEquals("MapApp-1", LocaleUtils.stripPunctuation(" Map App-1! "));
    }

    /**
     * Counts onConnectClick calls instead of running HomeFragment's own connect handling, so the
     * test sees whether the connect action arrived.
     */
    public static class RecordingHome extends HomeFragment {
        int connectClicks;

        @Override
        public void onConnectClick() {
            connectClicks++;
        }
    }

    @Test
    public void notificationActionsReachHomeHandlers() throws Exception {
        RecordingHome home = new RecordingHome();
        List<String> vpnCalls = new ArrayList<>();
        // A java.lang.reflect.Proxy implements VpnConnection by only recording the name of each
        // method called. Reflection puts it into the private vpnHelper field, so the disconnect
        // path is observed without a real connection.
        VpnConnection vpn = (VpnConnection) Proxy.newProxyInstance(VpnConnection.class.getClassLoader(),
                new Class<?>[]{VpnConnection.class}, (p, m, a) -> vpnCalls.add(m.getName()));
        Field helper = HomeFragment.class.getDeclaredField("vpnHelper");
        helper.setAccessible(true);
        helper.set(home, vpn);
        // The EventBus registration is the only link the test makes between the receiver and this
        // fragment. The finally block unregisters it so later tests deliver no events to this
        // instance.
        EventBus.getDefault().register(home);
        try {
            NotificationReceiver receiver = new NotificationReceiver();
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ClientConstants.ACTION_CONNECT));
            assertEquals(1, home.connectClicks);
            // ACTION_DISCONNECT ends in exactly one VpnConnection call, stop.
            receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ClientConstants.ACTION_DISCONNECT));
            assertEquals(Arrays.asList("stop"), vpnCalls);
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }

    @Test
    public void titleBarCallsEachCallersBackAndRightMethods() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyTitleBar bar = new MyTitleBar(activity);
        List<String> calls = new ArrayList<>();
        bar.setOnMyTitleBarListener(new MyTitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
                calls.add("left");
            }

            @Override
            public void onRightClick() {
                calls.add("right");
            }
        });
        ((ViewGroup) bar).getChildAt(0).performClick();
        ((ViewGroup) bar).getChildAt(2).performClick();
        // Child 0 of the bar is the left control and child 2 the right, so the recorded order is
        // left then right.
        assertEquals(Arrays.asList("left", "right"), calls);

        // Without a listener set, a tap on the left control finishes the hosting activity.
        MyTitleBar plain = new MyTitleBar(activity);
        plain.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
