package com.galmeto.meshow.payee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.payee.cash.WithdrawCashActivity;
import com.galmeto.meshow.payee.cash.WithdrawCashResultActivity;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import com.galmeto.meshow.payee.payeeRecord.PayeeRecordActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A withdrawal asked by an actor: the me tab's actor entry shows her withdrawable balance; withdraw, 300 typed, confirmed:
// the amount goes to the server and the result screen shows it; the actor page, opened again, shows what is left, more
// than that can't be asked, and her records list the withdrawal.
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
    public void threeHundredWithdrawnLeaveFiftyAndAreListed() throws Exception {
        MainActivity main = UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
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
        UserRun.click(result.findViewById(R.id.btn_ok));
        UserRun.closed(result);
        UserRun.click(actor.findViewById(R.id.left_bt));
        UserRun.closed(actor);

        UserRun.click(main.findViewById(R.id.apply_for_actor));
        IamActorActivity again = UserRun.next(IamActorActivity.class);
        UserRun.waitFor(() -> "50.00".equals(((TextView) again.findViewById(R.id.kk_imactor_money_value)).getText().toString()));
        UserRun.waitForText(again, again.getString(R.string.kk_bind));
        UserRun.click(again.findViewById(R.id.kk_imactor_take_money_btn));
        WithdrawCashActivity more = UserRun.next(WithdrawCashActivity.class);
        ((EditText) more.findViewById(R.id.edit_withdraw_amount)).setText("100");
        assertEquals(more.getString(R.string.kk_payee_withdraw_amount_max), ((TextView) more.findViewById(R.id.cash_amount)).getText().toString());
        assertFalse(more.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) more.findViewById(R.id.edit_withdraw_amount)).setText("10000000000"); // past an int: refused alike
        assertEquals(more.getString(R.string.kk_payee_withdraw_amount_max), ((TextView) more.findViewById(R.id.cash_amount)).getText().toString());
        assertFalse(more.findViewById(R.id.btn_ok).isEnabled());
        UserRun.click(more.findViewById(R.id.left_bt));
        UserRun.closed(more);

        UserRun.click(again.findViewById(R.id.kk_imactor_record));
        PayeeRecordActivity records = UserRun.next(PayeeRecordActivity.class);
        UserRun.waitForText(records, "300.00");
        UserRun.waitForText(records, "**** 4321"); // her agent card's, to which the withdrawal screen sends it
    }
}
