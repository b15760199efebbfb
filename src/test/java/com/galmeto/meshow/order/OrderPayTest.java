package com.galmeto.meshow.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.bang1.wxapi.WXPayEntryActivity;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Paying an order: the me tab's services, my orders, the unpaid order's detail; paying by Alipay hands the pay screen
// the order's money and postage together, which goes out with the order's number, and the payer stand-in answers unpaid;
// paying by WeChat, its order request goes out with the order's number too. Then Ann, the seller, signed in: her shop's
// orders' status tab turns its page, and each tab lists its own orders (all of them, the unpaid, those to be delivered);
// the order to deliver shipped from its row with its tracking number and courier leaves its tab, which then shows the
// order-empty picture and words; her shop's orders opened again, the tab to receive lists it, and its detail shows the
// number.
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
        MainActivity main = UserRun.fromMeTab("bob", "bob-pass", R.id.business_services);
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
        UserRun.back(services);
        UserRun.click(main.findViewById(R.id.me_set_panel)); // Ann, the seller, signed in
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ann", "ann-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(main.findViewById(R.id.business_services));
        services = UserRun.next(BusinessServicesActivity.class);
        UserRun.click(services.findViewById(R.id.business_ll)); // her shop's orders: a status tab turns to its page
        MyOrderActivity shop = UserRun.next(MyOrderActivity.class); // its first tab, all, lists her orders
        UserRun.waitFor(() -> lists(shop, "Mic stand") && lists(shop, "Voice lesson") && lists(shop, "Guitar strings"));
        UserRun.click(shop.findViewById(R.id.order_wait_paid));
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) shop.findViewById(R.id.view_page)).getCurrentItem() == 1);
        UserRun.waitFor(() -> lists(shop, "Mic stand") && !lists(shop, "Guitar strings")); // each tab its own orders: unpaid,
        UserRun.click(shop.findViewById(R.id.order_wait_deliver)); // and to be delivered
        UserRun.waitFor(() -> lists(shop, "Guitar strings") && !lists(shop, "Mic stand"));

        View toShip = (View) shown(shop, "Guitar strings").getParent().getParent(); // shipped from its row
        UserRun.click(toShip.findViewById(R.id.do_order));
        View ship = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) ship.findViewById(R.id.add_tracking_number_et)).setText("SF123");
        ((EditText) ship.findViewById(R.id.add_express_company_et)).setText("SF Express");
        UserRun.click(ship.findViewById(R.id.sure_btn));
        UserRun.waitFor(() -> lists(shop, "Order empty")); // none left to deliver: its page shows so
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("51060505 ") && r.contains("\"name\":\"C300\"")
                && r.contains("\"phone\":\"SF123\"") && r.contains("\"code\":\"SF Express\"")));
        UserRun.back(shop);
        UserRun.click(services.findViewById(R.id.business_ll)); // opened again: it waits to be received
        MyOrderActivity again = UserRun.next(MyOrderActivity.class);
        UserRun.click(again.findViewById(R.id.order_wait_receive));
        UserRun.waitFor(() -> lists(again, "Guitar strings"));
        UserRun.click(((View) shown(again, "Guitar strings").getParent()).findViewById(R.id.product_body));
        OrderDetailActivity shipped = UserRun.next(OrderDetailActivity.class);
        UserRun.waitForText(shipped, "SF123");
        UserRun.waitForText(shipped, shipped.getString(R.string.kk_tab_wait_receive));
    }

    /** Whether the orders' page turned to lists the text. */
    private static boolean lists(MyOrderActivity orders, String text) {
        return shown(orders, text) != null;
    }

    /** The text's view on the orders' page turned to, else null. */
    private static android.widget.TextView shown(MyOrderActivity orders, String text) {
        android.support.v4.view.ViewPager pager = orders.findViewById(R.id.view_page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth() && UserRun.find(page, text) != null) {
                return UserRun.find(page, text);
            }
        }
        return null;
    }
}
