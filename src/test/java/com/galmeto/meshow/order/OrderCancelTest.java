package com.galmeto.meshow.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

// Cancelling a paid order: my orders, the paid order's detail, cancel; the cancel screen offers the whole amount (goods
// and postage) back, which goes out with the typed reason; the order then shows refunding, and its refund screen the
// server's refund of that amount and reason; my orders opened again show it refunding, in its row and its detail. A
// shipped order's receipt confirmed from its detail: opened again, it shows the deal done.
@RunWith(RobolectricTestRunner.class)
public class OrderCancelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPaidOrderIsCancelledForItsWholeAmountAndAShippedOneReceived() throws Exception {
        UserRun.fromMeTab("bob", "bob-pass", R.id.business_services);
        BusinessServicesActivity services = UserRun.next(BusinessServicesActivity.class);
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity orders = UserRun.next(MyOrderActivity.class);
        View row = (View) UserRun.waitForText(orders, "Guitar strings").getParent();
        UserRun.click(row.findViewById(R.id.product_body));
        OrderDetailActivity detail = UserRun.next(OrderDetailActivity.class);
        UserRun.waitForText(detail, detail.getString(R.string.kk_tab_wait_deliver));
        UserRun.click(detail.findViewById(R.id.do_btn));
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        OrderCancelActivity cancel = UserRun.next(OrderCancelActivity.class);
        UserRun.waitForText(cancel, "¥36.00"); // 2 x 15.00 and 6.00 postage
        ((EditText) cancel.findViewById(R.id.refund_reason_et)).setText("Wrong gauge");
        UserRun.click(cancel.findViewById(R.id.do_btn));
        UserRun.waitFor(cancel::isFinishing);
        String sent = UserRun.server().received.stream().filter(r -> r.startsWith("51060507 ")).findFirst().get();
        JSONObject refund = new JSONObject(sent.substring(sent.indexOf(' ') + 1));
        assertEquals("C300", refund.getString("name"));
        assertEquals(3600, refund.getLong("id"));
        assertEquals("Wrong gauge", refund.getString("refundReason"));

        shadowOf(detail).receiveResult(started.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        UserRun.waitForText(detail, detail.getString(R.string.kk_order_refunding));
        UserRun.click(detail.findViewById(R.id.do_btn));
        OrderRefundActivity refunded = UserRun.next(OrderRefundActivity.class);
        UserRun.waitForText(refunded, "¥36.00");
        UserRun.waitForText(refunded, "Wrong gauge");
        UserRun.back(refunded);
        UserRun.back(detail);
        UserRun.back(orders);
        orders = reopened(services, "Guitar strings", R.string.kk_order_refunding);
        detail = order(orders, "Guitar strings");
        UserRun.waitForText(detail, detail.getString(R.string.kk_order_refunding));
        UserRun.back(detail);

        detail = order(orders, "Capo"); // the shipped capo: its receipt confirmed
        UserRun.waitForText(detail, "PO500");
        UserRun.click(detail.findViewById(R.id.do_btn));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.kk_sure)));
        UserRun.waitFor(detail::isFinishing);
        UserRun.closed(detail);
        UserRun.back(orders);
        orders = reopened(services, "Capo", R.string.kk_order_success);
        detail = order(orders, "Capo");
        UserRun.waitForText(detail, detail.getString(R.string.kk_order_success));
    }

    /** My orders opened again: the order's row shows its state. */
    private static MyOrderActivity reopened(BusinessServicesActivity services, String product, int state) {
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity orders = UserRun.next(MyOrderActivity.class);
        assertNotNull(UserRun.find(row(orders, product), orders.getString(state)));
        return orders;
    }

    /** The order's row in my orders, the list dragged up as far as needed. */
    private static View row(MyOrderActivity orders, String product) {
        ViewGroup list = orders.findViewById(R.id.order_rv);
        UserRun.waitFor(() -> list.getChildCount() > 1);
        for (int i = 0; i < 5 && UserRun.find(list, product) == null; i++) {
            UserRun.swipe(list, 0.5f, 0.8f, 0.5f, 0.4f);
        }
        return (View) UserRun.waitForText(orders, product).getParent().getParent();
    }

    private static OrderDetailActivity order(MyOrderActivity orders, String product) {
        UserRun.click(row(orders, product).findViewById(R.id.product_body));
        return UserRun.next(OrderDetailActivity.class);
    }
}
