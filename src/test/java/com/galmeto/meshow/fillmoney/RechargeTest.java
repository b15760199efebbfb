package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.MyMoneyActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// Recharge as a user does it: signed in, the me tab's money entry, recharge, the server's pay channels on the recharge
// screen; 50 yuan by Alipay sends the order with its amount, and the payer stand-in answers unpaid: the failure page.
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void fiftyByAlipayGoesOutAndEndsUnpaid() throws Exception {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_money_layout);
        MyMoneyActivity money = UserRun.next(MyMoneyActivity.class);
        UserRun.click(money.findViewById(R.id.recharge_btn));
        PaymentMethods screen = UserRun.next(PaymentMethods.class);
        UserRun.waitForText(screen, "Fill money payeco"); // the server's channels, WeChat only before

        UserRun.click(screen.findViewById(R.id.money_50_view));
        UserRun.click(UserRun.find(screen.getWindow().getDecorView(), "Fill money alipay"));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        shadowOf(screen).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        JSONObject sent = new JSONObject(order.substring(order.indexOf(' ') + 1));
        assertEquals(5000, sent.getLong("payMoney"));
        assertEquals(2, sent.getInt("paymentMode"));
        assertEquals(PayFailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
