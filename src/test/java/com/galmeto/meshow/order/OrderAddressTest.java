package com.galmeto.meshow.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// An unpaid order's address changed from its detail: the address page saves the new address (51010102), and the order
// takes it (51060506, the order's number and the saved address's id) and shows it, as it does when opened again.
@RunWith(RobolectricTestRunner.class)
public class OrderAddressTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void anUnpaidOrderTakesANewAddress() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.business_services);
        BusinessServicesActivity services = UserRun.next(BusinessServicesActivity.class);
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity orders = UserRun.next(MyOrderActivity.class);
        View row = (View) UserRun.waitForText(orders, "Mic stand").getParent();
        UserRun.click(row.findViewById(R.id.product_body));
        OrderDetailActivity detail = UserRun.next(OrderDetailActivity.class);
        UserRun.waitForText(detail, "1 Elm St");
        UserRun.click(detail.findViewById(R.id.address_ll)); // the order's address
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        OrderAddressActivity address = UserRun.next(OrderAddressActivity.class);
        UserRun.waitForText(address, "1 Elm St");
        ((EditText) address.findViewById(R.id.consignee_address_et)).setText("9 Oak Ave");
        ((EditText) address.findViewById(R.id.consignee_mobile_et)).setText("13800000009 "); // a space typed after it
        UserRun.click(address.findViewById(R.id.right_bt_text));
        UserRun.waitFor(address::isFinishing);
        shadowOf(detail).receiveResult(started.intent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        UserRun.waitForText(detail, "9 Oak Ave");
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("51010102 ") && r.contains("9 Oak Ave")
                && r.contains("\"consigneeMobile\":\"13800000009\"")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("51060506 ") && r.contains("\"key\":\"A100\"")
                && r.contains("\"id\":1"))); // his address, not another user's

        UserRun.click(detail.findViewById(R.id.left_bt)); // my orders opened again: the order has kept it
        UserRun.closed(detail);
        UserRun.back(orders);
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity again = UserRun.next(MyOrderActivity.class);
        UserRun.click(((View) UserRun.waitForText(again, "Mic stand").getParent()).findViewById(R.id.product_body));
        UserRun.waitForText(UserRun.next(OrderDetailActivity.class), "9 Oak Ave");
    }
}
