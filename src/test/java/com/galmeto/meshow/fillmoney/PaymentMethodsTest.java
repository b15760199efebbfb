package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.fillmoney.MobileCardPayActivity;
import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkmorepay.UnicomPayActivity;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.MyMoneyActivity;
import com.google.gson.JsonArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The recharge screen when the server lists no channel (the stand-in's 10011001 answering none from the start): its own
// buttons, which no channel took, offer the phone card, whose order the server stand-in refuses (the app's failure), and
// Unicom pay, whose billing stand-in answers unpaid. The app fetches the channel list once in a process (BasePayView
// asks only while ConfigHolder holds none), so this run holds no other recharge (RechargeTest has them).
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer().data.getAsJsonObject("answers").getAsJsonObject("10011001").add("paymentConfigs", new JsonArray());
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    private static Object drawn(View view) {
        return view.getBackground() == null ? null : view.getBackground().getCurrent().getConstantState();
    }

    @Test
    public void aPhoneCardAndAUnicomOrderEndUnpaid() {
        UserRun.fromMeTab("cat", "cat-pass", com.galmeto.bang1.R.id.me_money_layout);
        UserRun.click(UserRun.next(MyMoneyActivity.class).findViewById(com.galmeto.bang1.R.id.recharge_btn));
        PaymentMethods screen = UserRun.next(PaymentMethods.class);
        UserRun.click(UserRun.waitForText(screen, screen.getString(R.string.kk_mobile_card_payment))); // a button no channel took
        MobileCardPayActivity card = UserRun.next(MobileCardPayActivity.class);
        String balance = ((TextView) card.findViewById(R.id.left_money)).getText().toString();
        GridView amounts = card.findViewById(R.id.grid_money_choise);
        UserRun.click(card.findViewById(R.id.kk_telecom));
        UserRun.waitFor(() -> UserRun.find(amounts, "200") != null); // the telecom card's, after 20, 30, 50 and 100
        UserRun.click((View) UserRun.find(amounts, "200").getParent());
        // the chosen tab and amount are drawn otherwise than the others
        assertNotEquals(drawn(card.findViewById(R.id.kk_mobile)), drawn(card.findViewById(R.id.kk_telecom)));
        assertNotEquals(drawn((View) UserRun.find(amounts, "100").getParent()), drawn((View) UserRun.find(amounts, "200").getParent()));
        ((EditText) card.findViewById(R.id.card_account_edit)).setText("13572468");
        ((EditText) card.findViewById(R.id.card_account_pwd)).setText("97531");
        UserRun.click(card.findViewById(R.id.charge_btn));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(com.galmeto.bang1.R.id.positive_button)); // past the card tip
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005017 ")
                && r.contains("\"cardValue\":200") && r.contains("\"cardCode\":\"13572468\"")));
        UserRun.waitFor(() -> UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), card.getString(R.string.kk_pay_failed)) != null);
        UserRun.back(UserRun.next(PayFailActivity.class));
        assertEquals(balance, ((TextView) card.findViewById(R.id.left_money)).getText().toString());
        UserRun.click(card.findViewById(R.id.left_bt));
        UserRun.returnTo(screen, card);

        UserRun.click(UserRun.find(screen.getWindow().getDecorView(), screen.getString(R.string.select_payment_unicom)));
        UnicomPayActivity unicom = UserRun.next(UnicomPayActivity.class);
        UserRun.click((View) UserRun.find(unicom.findViewById(R.id.grid_money_choise), "5").getParent());
        UserRun.click(UserRun.find(unicom.getWindow().getDecorView(), unicom.getString(R.string.kk_recharge)));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005901 ") && r.contains("\"paymentMode\":9")));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()); // the billing's refusal
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(com.galmeto.bang1.R.id.positive_button));
        assertEquals(balance, ((TextView) unicom.findViewById(R.id.left_money)).getText().toString());
        UserRun.click(unicom.findViewById(R.id.left_bt)); // she leaves it unpaid
        assertTrue(unicom.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unicom).getResultCode());
    }
}
