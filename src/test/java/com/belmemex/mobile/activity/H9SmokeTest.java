package com.belmemex.mobile.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belmemex.mobile.R;
import com.belmemex.mobile.payment.GpReviewDialog;
import com.belmemex.mobile.widget.PrivacyDialog;
import com.belmemex.mobile.widget.UpgradeDialog;
import com.belmemex.mobile.widget.speed.ConfirmCloseDialog;
import com.belmemex.mobile.widget.speed.SpeedTestTipsDialog;
import com.belmemex.mobile.common.UrlJumper;
import com.belmemex.normal.activity.MemberCenterActivity;
import com.brivotra.shadowsocks.entity.RspAppInfo;
import com.standin.apiserver.ApiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class H9SmokeTest {
    static ApiServer server;
    @BeforeClass public static void s() throws Exception { server = ApiServer.start(18443); }
    @AfterClass public static void e() { server.close(); }

    void settle() throws Exception { for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20);} }

    @Test public void screens() throws Exception {
        for (Class<? extends Activity> c : new Class[]{MemberCenterActivity.class, PayerListActivity.class, OrderListActivity.class, HelpActivity.class, AboutActivity.class, MessageListActivity.class, QuickStartActivity.class}) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            settle();
            System.out.println("H9SMOKE " + c.getSimpleName() + " finishing=" + a.isFinishing() + " toast=" + ShadowToast.getTextOfLatestToast());
            if (a instanceof OrderListActivity) {
                ((com.belmemex.mobile.widget.MyTitleBar) a.findViewById(R.id.title_bar)).findViewById(R.id.title_bar);
            }
            if (a instanceof MemberCenterActivity) {
                a.findViewById(R.id.btn_buy).performClick(); settle();
                System.out.println("H9SMOKE buy -> " + shadowOf(a).getNextStartedActivity() + " toast=" + ShadowToast.getTextOfLatestToast());
            }
            if (a instanceof AboutActivity) {
                for (int i = 0; i < 5; i++) a.findViewById(R.id.icon).performClick();
                a.findViewById(R.id.rl_customer).performClick();
                System.out.println("H9SMOKE about terms -> " + shadowOf(a.getApplication()).getNextStartedActivity());
            }
            new UpgradeDialog(a).show(); settle();
            System.out.println("H9SMOKE upgrade " + ShadowDialog.getLatestDialog());
            new SpeedTestTipsDialog(a).show(); settle();
            new ConfirmCloseDialog(a).show(); settle();
            PrivacyDialog p = new PrivacyDialog(a); p.show(); settle();
            new GpReviewDialog(a).checkShowReview();
            UrlJumper.jumpToUrl(a, "flutter://help"); UrlJumper.jumpToUrl(a, "native://messagecenter"); UrlJumper.jumpToUrl(a, "flutter://lineView");
            System.out.println("H9SMOKE jumps " + shadowOf(a).getNextStartedActivity());
            break;
        }
    }
}
