/*
 * Tests the notice-credit purchase screen against a billing service registered with Robolectric.
 * catalogue() builds the three products and store() makes that service answer the screen's billing
 * bind. Each test opens the purchase screen, either through the notice screen or directly with
 * buyIntent(), and waits until product rows are shown. Two tests tap a buy button, after which
 * nothingBought() waits for the "not charged" alert and checks that the group on the server still
 * has its 30 credits. The middle test answers the screen's service connections itself, in reverse
 * bind order, before the screen starts.
 */
package com.velterix.web.notices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.StoreBillingStandIn;
import com.velterix.web.R;
import com.velterix.web.View.Noti.NotiSetActivity;
import com.velterix.web.View.Noti.NotiSetIApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** G5: buy notice credits; the store answers unpaid, so nothing is bought. */
public class BuyCreditsTest extends NoticeTest {

    /** The store's catalogue for the app's three products (description: text:count:sale:sale text). */
    static StoreBillingStandIn.Product[] catalogue() {
        // The ids come from the app's own string resources so the products match the SKUs the
        // screen asks for, in order: index 0 is item 1. In each description the second colon field
        // is the count and the fourth is the sale text, so the first product's row shows "10" and
        // the third shows "30% off".
        String[] ids = {app().getString(R.string.IAPP_ITEM1), app().getString(R.string.IAPP_ITEM2), app().getString(R.string.IAPP_ITEM3)};
        return new StoreBillingStandIn.Product[] {
                new StoreBillingStandIn.Product(ids[0], "$0.99", "10 alerts (Velterix)", "A small pack:10:할인X:-"),
                new StoreBillingStandIn.Product(ids[1], "$2.49", "30 alerts (Velterix)", "For a family:30:할인X:-"),
                new StoreBillingStandIn.Product(ids[2], "$6.99", "100 alerts (Velterix)", "For big groups:100:할인O:30% off")};
    }

    /** The store, bound as the host binds it for the billing intent. */
    static void store(StoreBillingStandIn billing) {
        // Robolectric resolves a bindService call by an equal intent, so both the action and the
        // package must be those the screen binds with. Otherwise no connection would reach the
        // billing object.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // This is registered on the application's shadow, so it covers every screen built later in
        // the test. It must run before the purchase screen is created.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, STORE, billing);
    }

    /**
     * The component name handed to onServiceConnected, both by Robolectric for the registered
     * binding and by hand in the connection-order test.
     */
    static final ComponentName STORE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    @Test
    public void packsAreListedAndTheUnpaidStoreBuysNothing() {
        // Starts with 30 credits, the number nothingBought() expects to find unchanged.
        ownerWithGroup(30);
        store(new StoreBillingStandIn(catalogue()));
        NotiSetActivity notices = openNotices().get();
        notices.findViewById(R.id.iAppBtn).performClick();
        NotiSetIApp buy = next(NotiSetIApp.class);
        // The third product row becoming visible marks that the catalogue answer has reached the
        // screen, so the row texts below can be read.
        waitFor(() -> buy.findViewById(R.id.iAPPIT3).getVisibility() == View.VISIBLE);
        // "10" is the count field of the first product's description, and "$2.49" is the second
        // product's price.
        assertEquals("10", text(buy, R.id.iappc_1));
        assertEquals("$2.49", text(buy, R.id.iappp_2));
        // Only the third product carries sale text, and its sale badge and sub-text are shown.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.sale3).getVisibility());
        assertEquals("30% off", text(buy, R.id.textsub3));
        // The header shows the 30 credits the group started with.
        assertEquals("30 alerts", text(buy, R.id.notiCount));

        // Buys the second pack. The catalogue-only billing object does not answer with a paid
        // purchase, so the screen must report that nothing was charged.
        buy.findViewById(R.id.iappbtn2).performClick();
        nothingBought();
    }

    @Test
    public void packsAreListedWhicheverBillingConnectionComesFirst() {
        ownerWithGroup(30);
        StoreBillingStandIn billing = new StoreBillingStandIn(catalogue());
        store(billing);
        // A device keeps no order between connections to one service: here the store answers the last binding first.
        ActivityController<NotiSetIApp> c = Robolectric.buildActivity(NotiSetIApp.class, buyIntent()).create();
        List<ServiceConnection> bound = shadowOf(app()).getBoundServiceConnections();
        // Walks the connections from last bound to first, so the binding made last is answered
        // first. The screen must still list its packs and raise no alert whatever the order.
        for (int i = bound.size() - 1; i >= 0; i--) bound.get(i).onServiceConnected(STORE, billing);
        NotiSetIApp buy = c.start().resume().visible().get();
        waitFor(() -> buy.findViewById(R.id.iAPPIT1).getVisibility() == View.VISIBLE);
        // A null alert means the screen reported no error for the reversed order.
        assertNull(alert());
    }

    /** A store that answers paid: the buy screen is shown and the test answers for it. */
    static class PaidStore extends StoreBillingStandIn {
        PaidStore() {
            super(catalogue());
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions. The intent
            // is only recorded by Robolectric and never launched.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app(), 0, new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Test
    public void evenAPaidAnswerAddsNoCreditsWithoutAValidSignature() {
        ownerWithGroup(30);
        store(new PaidStore());
        // setup() runs create through resume at once, so the store is answered as it would be on a
        // normal start.
        NotiSetIApp buy = Robolectric.buildActivity(NotiSetIApp.class, buyIntent()).setup().get();
        waitFor(() -> buy.findViewById(R.id.iAPPIT1).getVisibility() == View.VISIBLE);
        buy.findViewById(R.id.iappbtn1).performClick();
        // The request code the screen chose for the purchase. The result below must come back
        // under the same code to reach its handling.
        assertEquals(10001, shadowOf(buy).getLastIntentSenderRequest().requestCode);
        // A result in the in-app billing shape: response code 0, purchase data naming the first
        // SKU as product and payload, and a signature string. Because the signature does not
        // verify, the purchase must be rejected.
        Intent paid = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"" + buy.getString(R.string.IAPP_ITEM1)
                        + "\",\"purchaseToken\":\"t1\",\"developerPayload\":\"" + buy.getString(R.string.IAPP_ITEM1) + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // Delivers the purchase result to the screen as the store's purchase page would on
        // returning.
        shadowOf(buy).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        nothingBought();
    }

    /** The store's answer did not go through: the app says so, and the group keeps its credits. */
    private void nothingBought() {
        // Waits because the alert follows the store's answer rather than the click itself.
        waitFor(() -> app().getString(R.string.NOTI_SET_CHARGE_NOT).equals(alert()));
        // The group lives in the shared store, which these tests only read or write while holding
        // its lock.
        synchronized (store) {
            assertEquals(30, group.pushCount);
        }
    }

    /**
     * The extras the purchase screen reads when opened directly: the group's id and name, its 3
     * members and its current credits.
     */
    private Intent buyIntent() {
        return new Intent(app(), NotiSetIApp.class).putExtra("gid", group.gid).putExtra("gname", group.gname)
                .putExtra("gcount", 3).putExtra("push_count", group.pushCount);
    }
}
