/*
 * Drives Play billing through the BillingHelper that BillingFactory builds, against the inherited
 * server that verifies purchase tokens. Before each test, the store's owned subscriptions are set
 * to empty, a new activity is built and the helper is set up until it reports onBillingReady to
 * the Recorder. Outcomes are then read from the Recorder's fields, the latest toast and the
 * RestoreSuccessEvent posts on the default EventBus. A purchase counts as restored or verified
 * only after the server marks its token paid.
 */
package com.belmemex.mobile.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belmemex.mobile.R;
import com.belmemex.mobile.activity.BaseForNormalActivity;
import com.brivotra.shadowsocks.ApiTestBase;
import com.brivotra.shadowsocks.entity.GoodsInfo;
import com.brivotra.shadowsocks.entity.OrderInfo;
import com.brivotra.shadowsocks.entity.RspPlay;
import com.brivotra.shadowsocks.event.RestoreSuccessEvent;
import com.brivotra.shadowsocks.utils.PrefsUtils;
import com.tordevio.core.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Play billing through the presenter: the stand-in store sells nothing, the server verifies. */
public class GooglePurchasePresenterTest extends ApiTestBase {
    private BaseForNormalActivity activity;
    private BillingHelper billing;
    /**
     * One Recorder serves as both the billing listener and an EventBus subscriber, so close must
     * unregister it.
     */
    private final Recorder recorder = new Recorder();

    /**
     * Keeps only what the assertions need: whether billing is ready, whether a purchase completed,
     * the last purchase-result flag (-1 until one arrives) and the number of restore events.
     */
    public static class Recorder implements PurchaseListener {
        boolean ready;
        boolean purchaseComplete;
        int result = -1;
        int restored;

        @Override
        public void onPurchaseComplete(String originalJson, String signature) {
            purchaseComplete = true;
        }

        @Override
        public void onPurchaseResult(int flag, RspPlay rspPlay) {
            result = flag;
        }

        @Override
        public void onOrderResult(int flag, OrderInfo orderInfo) {
        }

        @Override
        public void onBillingReady() {
            ready = true;
        }

        @Override
        public void onSkuDetails(JSONArray skuDetailsArray) {
        }

        @Override
        public void onError(int code, String message, String errorMessage) {
        }

        @Subscribe
        public void onRestored(RestoreSuccessEvent event) {
            restored++;
        }
    }

    @Before
    public void openBilling() throws Exception {
        // Owned subscriptions are reset to empty before anything else, so each test starts from no
        // owned purchase, whatever an earlier test set.
        BillingClient.setOwnedPurchasesForTest(BillingClient.SkuType.SUBS, Collections.<Purchase>emptyList());
        activity = Robolectric.buildActivity(BaseForNormalActivity.class).setup().get();
        EventBus.getDefault().register(recorder);
        billing = BillingFactory.create(activity);
        billing.setListener(recorder);
        billing.init();
        // The tests depend on onBillingReady having arrived before they start, so setup waits for
        // it.
        idleUntil(() -> recorder.ready);
    }

    @After
    public void close() {
        EventBus.getDefault().unregister(recorder);
    }

    @Test
    public void unpaidDeviceHasNothingToRestoreAndCannotBuy() throws Exception {
        assertTrue(recorder.ready);
        // With no owned purchases, restoring ends in the no_restore_order toast.
        billing.restorePurchases(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_restore_order), ShadowToast.getTextOfLatestToast());

        GoodsInfo goods = new GoodsInfo();
        goods.type = "vip";
        goods.google_product_id = "vip_month";
        // Buying vip_month here neither calls onPurchaseComplete nor stores anything under
        // PurchaseCache in PrefsUtils.
        billing.purchase(goods);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recorder.purchaseComplete);
        assertNull(PrefsUtils.readObject(activity, "PurchaseCache"));
    }

    @Test
    public void purchaseSetByTestIsRestoredOnlyOnceTheServerMarksItPaid() throws Exception {
        // A minimal purchase record: the app's own package name plus the product, token and order
        // id. The token is what the server is later told is paid.
        String json = "{\"packageName\":\"" + DeviceUtils.getPackageName()
                + "\",\"productId\":\"vip_month\",\"purchaseToken\":\"tok-1\",\"orderId\":\"GPA.1\"}";
        BillingClient.setOwnedPurchasesForTest(BillingClient.SkuType.SUBS,
                Collections.singletonList(new Purchase(json, "sig")));

        // On the first restore tok-1 is unpaid, so verification fails with a toast and no
        // RestoreSuccessEvent.
        billing.restorePurchases(false);
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("The purchase could not be verified", ShadowToast.getTextOfLatestToast());
        assertEquals(0, recorder.restored);

        // Once tok-1 is marked paid, the same restore posts exactly one event and shows
        // restore_success.
        server.markPurchasePaid("tok-1");
        billing.restorePurchases(false);
        idleUntil(() -> recorder.restored > 0);
        assertEquals(1, recorder.restored);
        assertEquals(activity.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verificationRetriesThenSucceedsForALaterPaidPurchase() throws Exception {
        String json = "{\"packageName\":\"" + DeviceUtils.getPackageName()
                + "\",\"productId\":\"vip_year\",\"purchaseToken\":\"tok-2\",\"orderId\":\"GPA.2\"}";
        // checkPurchase answers through onPurchaseResult: flag 2 while tok-2 is unpaid, and flag 1
        // after the server marks it paid.
        billing.checkPurchase(json, "sig");
        idleUntil(() -> recorder.result != -1);
        assertEquals(2, recorder.result);

        // Resetting to -1 makes the second wait end only on a new answer, not on the old flag 2.
        recorder.result = -1;
        server.markPurchasePaid("tok-2");
        billing.checkPurchase(json, "sig");
        idleUntil(() -> recorder.result != -1);
        assertEquals(1, recorder.result);
    }
}
