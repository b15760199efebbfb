package com.galmeto.meshow.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.bang1.wxapi.WXPayEntryActivity;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.meshow.UserRun;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Paying an order: the me tab's services, my orders, the unpaid order's detail; paying by Alipay hands the pay screen
// the order's money and postage together, which goes out with the order's number, and the payer stand-in answers unpaid;
// paying by WeChat, its order request goes out with the order's number too. The shop's orders' status tab turns its page,
// and each tab lists its own orders (all of them, the unpaid, those to be delivered); a tab with none, to receive, shows
// the order-empty picture and words.
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void anUnpaidOrderGoesToThePayerWithItsWholeAmount() throws Exception {
        UserRun.fromMeTab("bob", "bob-pass", R.id.business_services);
        BusinessServicesActivity services = UserRun.next(BusinessServicesActivity.class);
        UserRun.click(services.findViewById(R.id.buy_rl));
        MyOrderActivity orders = UserRun.next(MyOrderActivity.class);
        View row = (View) UserRun.waitForText(orders, "Mic stand").getParent();
        UserRun.click(row.findViewById(R.id.product_body));
        OrderDetailActivity detail = UserRun.next(OrderDetailActivity.class);
        UserRun.waitForText(detail, "Mic stand");
        View payButton = detail.findViewById(R.id.do_btn);
        assertTrue("pay has no size", payButton.getWidth() > 0 && payButton.getHeight() > 0); // a user must see it to tap it
        UserRun.click(payButton);
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        JSONObject sent = new JSONObject(order.substring(order.indexOf(' ') + 1));
        assertEquals(2790, sent.getLong("payMoney")); // 19.90 and 8.00 postage, in fen
        assertEquals("A100", sent.getString("params"));

        UserRun.click(detail.findViewById(R.id.wechat_area)); // then by WeChat: its order request names the order too
        UserRun.click(detail.findViewById(R.id.do_btn));
        WXPayEntryActivity wechat = UserRun.next(WXPayEntryActivity.class);
        UserRun.waitFor(wechat::isFinishing);
        String wechatOrder = UserRun.server().received.stream().filter(r -> r.startsWith("10005901 ")).findFirst().get();
        assertEquals("A100", new JSONObject(wechatOrder.substring(wechatOrder.indexOf(' ') + 1)).getString("params"));

        UserRun.back(detail);
        UserRun.back(orders);
        UserRun.click(services.findViewById(R.id.business_ll)); // the shop's orders: a status tab turns to its page
        MyOrderActivity shop = UserRun.next(MyOrderActivity.class); // its first tab, all, lists all three orders
        UserRun.waitFor(() -> lists(shop, "Mic stand") && lists(shop, "Voice lesson") && lists(shop, "Guitar strings"));
        UserRun.click(shop.findViewById(R.id.order_wait_paid));
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) shop.findViewById(R.id.view_page)).getCurrentItem() == 1);
        UserRun.waitFor(() -> lists(shop, "Mic stand") && !lists(shop, "Guitar strings")); // each tab its own orders: unpaid,
        UserRun.click(shop.findViewById(R.id.order_wait_deliver)); // and to be delivered
        UserRun.waitFor(() -> lists(shop, "Guitar strings") && !lists(shop, "Mic stand"));
        UserRun.click(shop.findViewById(R.id.order_wait_receive)); // none to receive: its page shows so
        UserRun.waitFor(() -> lists(shop, "Order empty"));
    }

    /** Whether the orders' page turned to lists the text. */
    private static boolean lists(MyOrderActivity orders, String text) {
        android.support.v4.view.ViewPager pager = orders.findViewById(R.id.view_page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && UserRun.find(page, text) != null) {
                return true;
            }
        }
        return false;
    }
}
