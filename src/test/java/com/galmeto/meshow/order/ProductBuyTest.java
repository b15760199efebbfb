package com.galmeto.meshow.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.meshow.UserRun;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Buying a product: my orders, a virtual order's detail, its product's page; buy, the count (two) confirmed, the pay
// screen creates the order with the product, its count and the user's address, and pays it: the payer stand-in answers
// unpaid, and the app opens the new order's detail, unpaid; my orders opened again list it.
@RunWith(RobolectricTestRunner.class)
public class ProductBuyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void twoLessonsBoughtGoToThePayer() throws Exception {
        UserRun.fromMeTab("bob", "bob-pass", R.id.business_services);
        BusinessServicesActivity services = UserRun.next(BusinessServicesActivity.class);
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity orders = UserRun.next(MyOrderActivity.class);
        View row = (View) UserRun.waitForText(orders, "Voice lesson").getParent();
        UserRun.click(row.findViewById(R.id.product_body));
        OrderDetailActivity detail = UserRun.next(OrderDetailActivity.class);
        UserRun.waitForText(detail, "Voice lesson");
        UserRun.click(detail.findViewById(R.id.product_body));
        ProductDetailActivity product = UserRun.next(ProductDetailActivity.class);
        UserRun.waitForText(product, "An hour of singing");
        UserRun.click(product.findViewById(R.id.product_buy_btn));
        View count = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        UserRun.click(count.findViewById(R.id.count_increase_btn));
        UserRun.click(count.findViewById(R.id.product_pop_buy_check_btn));
        OrderPayActivity pay = UserRun.next(OrderPayActivity.class);
        UserRun.waitForText(pay, "1 Elm St");
        UserRun.waitForText(pay, "198.00");
        UserRun.click(pay.findViewById(R.id.do_btn));
        AlipayActivity alipay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(alipay::isFinishing);
        String create = UserRun.server().received.stream().filter(r -> r.startsWith("51060513 ")).findFirst().get();
        JSONObject sent = new JSONObject(create.substring(create.indexOf(' ') + 1));
        assertEquals(72, sent.getLong("productId"));
        assertEquals(10001, sent.getLong("roomId"));
        assertEquals(2, sent.getInt("sortType")); // the count
        assertEquals(1, sent.getLong("timestamp")); // the address
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        JSONObject paid = new JSONObject(order.substring(order.indexOf(' ') + 1));
        assertEquals(19800, paid.getLong("payMoney"));
        assertEquals("D401", paid.getString("params")); // the order number the server gave, the run's first new one

        UserRun.returnTo(pay, alipay);
        OrderDetailActivity created = UserRun.next(OrderDetailActivity.class); // the new order, as the server keeps it
        UserRun.waitForText(created, "D401");
        UserRun.waitForText(created, created.getString(R.string.kk_tab_wait_paid));
        UserRun.waitForText(created, "¥198.00");
        UserRun.back(created);
        UserRun.back(product);
        UserRun.back(detail);
        UserRun.back(orders);
        UserRun.click(services.findViewById(R.id.buy_rl)); // my orders opened again: first, the new one
        MyOrderActivity again = UserRun.next(MyOrderActivity.class);
        View first = (View) UserRun.waitForText(again, "x2").getParent().getParent();
        assertNotNull(UserRun.find(first, "Voice lesson"));
        assertNotNull(UserRun.find(first, again.getString(R.string.kk_tab_wait_paid)));
    }
}
