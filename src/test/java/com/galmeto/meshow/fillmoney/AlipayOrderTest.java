package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.alipay.sdk.app.PayTask;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.MyMoneyActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Recharge's rules past the order (the job itself, unpaid, is RechargeTest): only the payer stand-in's test hook makes
// it pay, which returns the order id and opens the success page; an order over the server's limit never reaches the payer.
@RunWith(RobolectricTestRunner.class)
public class AlipayOrderTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PayTask.setPayStatusForTest("4000");
        UserRun.stopServer();
    }

    // Taps 50 yuan, Alipay and charge; the payer's page answers and the recharge screen shows again.
    private static AlipayActivity chargeFifty(PaymentMethods screen) {
        UserRun.click(screen.findViewById(R.id.money_50_view));
        UserRun.click(UserRun.waitForText(screen, "Fill money alipay"));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        UserRun.returnTo(screen, pay);
        return pay;
    }

    @Test
    public void anOrderOverTheLimitNeverReachesThePayerAndAPaidOneOpensTheSuccessPage() {
        UserRun.fromMeTab("dan", "dan-pass", R.id.me_money_layout);
        UserRun.click(UserRun.next(MyMoneyActivity.class).findViewById(R.id.recharge_btn));
        PaymentMethods screen = UserRun.next(PaymentMethods.class);
        PayTask.setPayStatusForTest("9000"); // the payer pays what reaches it
        JsonObject answers = UserRun.server().data.getAsJsonObject("answers");
        JsonElement order = answers.get("10005062");
        answers.add("10005062", JsonParser.parseString("{\"TagCode\":\"5040150\",\"maxamount\":30}"));
        AlipayActivity pay = chargeFifty(screen);
        assertEquals(pay.getString(R.string.payment_get_order_failed_limit_amount, "30"), ShadowToast.getTextOfLatestToast());
        assertEquals(-100, shadowOf(pay).getResultCode());
        UserRun.back(UserRun.next(PayFailActivity.class));

        answers.add("10005062", order);
        UserRun.server().data.getAsJsonArray("users").get(3).getAsJsonObject().getAsJsonObject("profile")
                .addProperty("money", 50000); // Dan's balance, as the server books the payer's notice
        pay = chargeFifty(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("A10001", shadowOf(pay).getResultIntent().getStringExtra("order_id"));
        assertEquals(50, UserRun.next(PaySuccessActivity.class).getIntent().getIntExtra("money", 0));
        assertEquals(2, CommonSettings.getInstance().getPayModeRemember());
    }
}
