package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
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
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Recharge as a user does it: signed in, the me tab's money entry, recharge, the server's pay channels on the recharge
// screen; on a Unicom network the Alipay page's check of its plugin (none here) ends, no order made; 50 yuan by Alipay sends the order with its amount, and the payer stand-in answers unpaid: the failure page; so
// does an amount of his own, typed in the field beside the presets and committed (over the maximum, a pasted one past an
// int too: the app's message).
// Its rules past the order: only the payer stand-in's test hook makes it pay, which returns the order id and opens the
// success page; an order over the server's limit never reaches the payer.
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

    // Taps 50 yuan, Alipay and charge; the payer's page answers and the recharge screen shows again.
    private static AlipayActivity chargeFifty(PaymentMethods screen) {
        UserRun.click(screen.findViewById(R.id.money_50_view));
        return charge(screen);
    }

    private static AlipayActivity charge(PaymentMethods screen) {
        UserRun.click(UserRun.find(screen.getWindow().getDecorView(), "Fill money alipay"));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        UserRun.returnTo(screen, pay);
        return pay;
    }

    // The colour the background draws in the view's current state (0: not a plain shape).
    private static int drawn(View view) {
        Drawable current = view.getBackground().getCurrent();
        return current instanceof GradientDrawable ? ((GradientDrawable) current).getColor().getDefaultColor() : 0;
    }

    @Test
    public void fiftyByAlipayEndsUnpaidOverTheLimitNeverReachesThePayerAndPaidOpensTheSuccessPage() throws Exception {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_money_layout);
        MyMoneyActivity money = UserRun.next(MyMoneyActivity.class);
        UserRun.click(money.findViewById(R.id.recharge_btn));
        PaymentMethods screen = UserRun.next(PaymentMethods.class);
        UserRun.waitForText(screen, "Fill money payeco"); // the server's channels, WeChat only before

        // on a Unicom network the Alipay page first checks its plugin, which isn't here: its check ends, no order, and he leaves
        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("46001");
        UserRun.click(screen.findViewById(R.id.money_50_view));
        UserRun.click(UserRun.find(screen.getWindow().getDecorView(), "Fill money alipay"));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        AlipayActivity checked = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(AlipayActivity.class.getName() + "$"))));
        UserRun.click(checked.findViewById(R.id.left_bt));
        UserRun.returnTo(screen, checked);
        shadowOf(phone).setNetworkOperator("");

        chargeFifty(screen);
        // the tapped preset and method are drawn otherwise than the others
        assertNotEquals(drawn(screen.findViewById(R.id.money_100_view)), drawn(screen.findViewById(R.id.money_50_view)));
        View decor = screen.getWindow().getDecorView();
        assertNotEquals(drawn(UserRun.find(decor, "Fill money wechat")), drawn(UserRun.find(decor, "Fill money alipay")));
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        JSONObject sent = new JSONObject(order.substring(order.indexOf(' ') + 1));
        assertEquals(5000, sent.getLong("payMoney"));
        assertEquals(2, sent.getInt("paymentMode"));
        UserRun.back(UserRun.next(PayFailActivity.class));

        // his own amount: the empty field, tapped, takes it; over the channels' largest upLimit (3000) the app's message
        EditText own = screen.findViewById(R.id.money_edit);
        UserRun.click(own);
        own.setText("3001");
        UserRun.waitFor(() -> UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.kk_max_money_tip, 3000)) != null);
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        own.setText("30000000000"); // pasted, too long for an int: the same message, the field at the maximum
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3000", own.getText().toString());
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        own.setText("25");
        UserRun.click(screen.findViewById(R.id.commit));
        assertEquals("25" + screen.getString(R.string.kk_yuan), own.getText().toString());
        charge(screen);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005062 ") && r.contains("\"payMoney\":2500")));
        UserRun.back(UserRun.next(PayFailActivity.class));

        PayTask.setPayStatusForTest("9000"); // the payer pays what reaches it
        JsonObject answers = UserRun.server().data.getAsJsonObject("answers");
        JsonElement given = answers.get("10005062");
        answers.add("10005062", JsonParser.parseString("{\"TagCode\":\"5040150\",\"maxamount\":30}"));
        AlipayActivity pay = chargeFifty(screen);
        assertEquals(pay.getString(R.string.payment_get_order_failed_limit_amount, "30"), ShadowToast.getTextOfLatestToast());
        assertEquals(-100, shadowOf(pay).getResultCode());
        UserRun.back(UserRun.next(PayFailActivity.class));

        answers.add("10005062", given);
        UserRun.server().data.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonObject("profile")
                .addProperty("money", 6200); // Bob's balance, as the server books the payer's notice
        pay = chargeFifty(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("A10001", shadowOf(pay).getResultIntent().getStringExtra("order_id"));
        assertEquals(50, UserRun.next(PaySuccessActivity.class).getIntent().getIntExtra("money", 0));
        assertEquals(2, CommonSettings.getInstance().getPayModeRemember());
    }
}
