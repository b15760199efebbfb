package com.galmeto.meshow.payee;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.payee.cash.WithdrawCashActivity;
import com.galmeto.meshow.payee.cash.WithdrawCashResultActivity;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A withdrawal asked by an actor: the me tab's actor entry shows her withdrawable balance; withdraw, 300 typed, confirmed:
// the amount goes to the server and the result screen shows it.
@RunWith(RobolectricTestRunner.class)
public class PayeeWithdrawTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void threeHundredAskedReachesTheServer() throws Exception {
        UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.waitForText(actor, "350.00");
        UserRun.waitForText(actor, actor.getString(R.string.kk_verify_pass)); // the three infos the withdrawal checks have come
        UserRun.waitForText(actor, actor.getString(R.string.kk_bind));
        UserRun.click(actor.findViewById(R.id.kk_imactor_take_money_btn));
        WithdrawCashActivity cash = UserRun.next(WithdrawCashActivity.class);
        ((EditText) cash.findViewById(R.id.edit_withdraw_amount)).setText("300");
        UserRun.click(cash.findViewById(R.id.btn_ok));
        WithdrawCashResultActivity result = UserRun.next(WithdrawCashResultActivity.class);
        UserRun.waitForText(result, "300");
        String sent = UserRun.server().received.stream().filter(r -> r.startsWith("51010607 ")).findFirst().get();
        assertEquals(300, new JSONObject(sent.substring(sent.indexOf(' ') + 1)).getInt("amount"));
    }
}
