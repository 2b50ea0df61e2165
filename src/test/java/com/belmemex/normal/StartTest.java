/*
 * Covers app start: the privacy dialog on a first launch, the splash-to-Home path, Home's three
 * tabs, the privacy countdown that agrees by itself, the update dialog when the server publishes a
 * build, the splash shown again after a return from the background, and push messages turned into
 * notifications. fresh() only brings up ApiServer and a fresh install; each test launches the app
 * itself through AppStart.launch and moves from splash to Home with AppStart.follow. close() shuts
 * every activity before the server so nothing is still asking it for data.
 */
package com.belmemex.normal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belmemex.mobile.common.LocaleUtils;
import com.belmemex.mobile.fragment.AccountFragment;
import com.belmemex.mobile.fragment.HomeFragment;
import com.belmemex.mobile.fragment.MoreFragment;
import com.belmemex.mobile.widget.PrivacyDialog;
import com.belmemex.normal.activity.HomeActivity;
import com.belmemex.normal.activity.SplashActivity;
import com.brivotra.shadowsocks.widget.AppUpdateDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J1 (first run through the privacy dialog, later run through the splash) and J2. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {
    /**
     * Handle returned by StandInApi.start and closed last in close().
     */
    private AutoCloseable server;

    @org.junit.Before
    public void fresh() throws Exception {
        server = StandInApi.start();
        AppStart.freshInstall();
    }

    @After
    public void close() throws Exception {
        AppStart.closeAll();
        server.close();
    }

    @Test
    public void firstRunAgreesToPrivacyThenHomeHasThreeTabs_laterRunGoesFromSplashToHome() throws Exception {
        Activity splash = AppStart.launch();
        assertTrue(splash instanceof SplashActivity);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        // Agreement is not recorded until the user acts, or until the countdown ends.
        assertFalse(LocaleUtils.isPrivacyAgreed());

        privacy.findViewById(R.id.agree).performClick();
        // The click records agreement at once, before any looper work runs.
        assertTrue(LocaleUtils.isPrivacyAgreed());
        Activity home = AppStart.follow(splash);
        assertTrue(home instanceof HomeActivity);

        TabLayout tabs = home.findViewById(R.id.bottom_tab_layout);
        assertEquals(3, tabs.getTabCount());
        Class<?>[] kinds = {HomeFragment.class, AccountFragment.class, MoreFragment.class};
        String[] titles = {home.getString(R.string.home), home.getString(R.string.user_account), home.getString(R.string.more)};
        // Each tab is selected and settled before its title view and fragment are checked; the
        // fragment is looked up by its index as the tag, "0" to "2".
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            AppStart.settle(Duration.ofMillis(300));
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
            assertTrue(kinds[i].isInstance(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(String.valueOf(i))));
        }
        // Ends the first run without a fresh install, so the agreement saved above carries into
        // the second launch.
        AppStart.closeAll();

        // Cleared so that a null latest dialog proves the later launch showed no privacy dialog.
        ShadowDialog.reset();
        Activity later = AppStart.launch();
        assertTrue(later instanceof SplashActivity);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertTrue(AppStart.follow(later) instanceof HomeActivity);
    }

    @Test
    public void privacyDialogCountsDownThenAgreesByItself() throws Exception {
        Activity splash = AppStart.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView agree = privacy.findViewById(R.id.agree);
        String word = splash.getString(R.string.agree);
        // The countdown label reads the agree word, a space, a number and "s"; Pattern.quote makes
        // the word match literally even if it holds regex characters.
        AppStart.waitFor(() -> agree.getText().toString().matches(java.util.regex.Pattern.quote(word) + " \\d+s"), Duration.ofSeconds(5));
        AppStart.waitFor(() -> !privacy.isShowing(), Duration.ofSeconds(15));
        assertTrue(LocaleUtils.isPrivacyAgreed());
        // Once it agrees by itself the label goes back to the bare word, and the splash then moves
        // on to Home.
        assertEquals(word, agree.getText().toString());
        assertTrue(AppStart.follow(splash) instanceof HomeActivity);
    }

    @Test
    public void aNewerBuildOnTheServerShowsTheUpdateDialogAtStart() throws Exception {
        // The server now reports build 14 with the notes "Faster lines", which the update dialog
        // must show in updateContent.
        com.standin.apiserver.ApiServer.get().publishBuild(14, "Faster lines");
        Activity splash = AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        AppStart.follow(splash);
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog, Duration.ofSeconds(15));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Faster lines", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.updateContent)).getText().toString());
    }

    @Test
    public void backFromBackgroundShowsTheSplashAgainOverHome() throws Exception {
        Activity splash = AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        Activity home = AppStart.follow(splash);
        AppStart.settle(Duration.ofSeconds(1));
        AppStart.background();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // restart then resume is the return to the foreground after the app was sent to the
        // background.
        AppStart.controllerOf(home).restart().resume();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensHome() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The title and body go in as start-Intent extras, since the service is driven through
        // onStartCommand here.
        Intent message = new Intent(app, com.belmemex.normal.service.MyFirebaseMessagingService.class)
                .putExtra("title", "News").putExtra("body", "A new line is up");
        org.robolectric.Robolectric.buildService(com.belmemex.normal.service.MyFirebaseMessagingService.class, message)
                .create().startCommand(0, 1);
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        android.app.Notification shown = null;
        // When several notifications have the title "News", the last one listed is kept.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
            if ("News".equals(n.extras.getString(android.app.Notification.EXTRA_TITLE))) {
                shown = n;
            }
        }
        assertNotNull(shown);
        // The notification's PendingIntent must open HomeActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());

        // A message with only an "id" extra and no title or body must post nothing, so the count
        // stays the same.
        int count = shadowOf(manager).getAllNotifications().size();
        org.robolectric.Robolectric.buildService(com.belmemex.normal.service.MyFirebaseMessagingService.class,
                new Intent(app, com.belmemex.normal.service.MyFirebaseMessagingService.class).putExtra("id", "data only"))
                .create().startCommand(0, 2);
        assertEquals(count, shadowOf(manager).getAllNotifications().size());
    }
}
