package com.galmeto.meshow.payee;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.meshow.payee.payee.PayeeActivity;
import com.galmeto.meshow.zmcert.DisplayPersonalActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Binding a bank card: settings, payee (its identity row shows the verified name and ID number, masked), bank card; a
// new card number typed and confirmed goes to the server, and the card screen and the payee screen, opened again, read it
// back bound with its last four digits; unbound with the SMS code sent to the phone (a wrong one refused), it reads unbound.
@RunWith(RobolectricTestRunner.class)
public class BindBankCardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aCardBoundReadsBoundAndUnboundWithTheRightCodeReadsUnbound() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.user_verify));
        PayeeActivity payee = UserRun.next(PayeeActivity.class);
        UserRun.waitForText(payee, "Already sign");
        UserRun.click(payee.findViewById(R.id.payee_verify_id));
        UserRun.waitForText(UserRun.next(DisplayPersonalActivity.class), "1****************5");
        UserRun.click(payee.findViewById(R.id.bind_bank_card));
        BindBankCardActivity bind = UserRun.next(BindBankCardActivity.class);
        UserRun.waitFor(() -> bind.findViewById(R.id.bind_card_btn) != null);
        UserRun.click(bind.findViewById(R.id.bind_card_btn));
        UserRun.waitFor(() -> bind.findViewById(R.id.bank_bind_edit) != null);
        ((EditText) bind.findViewById(R.id.bank_bind_edit)).setText("6222 0000 1111 2222 333"); // bind enables at 19 digits
        UserRun.click(bind.findViewById(R.id.bind_card_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        UserRun.click(confirm.findViewById(R.id.positive_button));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("51010605 ")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("51010605 ") && r.contains("6222000011112222333")));
        UserRun.waitFor(() -> bind.getString(R.string.kk_payee_bank_card_success).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.waitForText(bind, "****  ****  ****  2333"); // the card screen again, as the server reads the card back
        UserRun.click(bind.findViewById(R.id.left_bt));
        UserRun.closed(bind);
        UserRun.click(payee.findViewById(R.id.left_bt));
        UserRun.closed(payee);

        UserRun.click(settings.findViewById(R.id.user_verify));
        PayeeActivity again = UserRun.next(PayeeActivity.class);
        UserRun.waitFor(() -> again.getString(R.string.kk_bind).equals(((TextView) again.findViewById(R.id.bind_bank_card_tip)).getText().toString()));
        UserRun.click(again.findViewById(R.id.bind_bank_card));
        BindBankCardActivity card = UserRun.next(BindBankCardActivity.class);
        UserRun.waitForText(card, "****  ****  ****  2333");
        UserRun.click(card.findViewById(R.id.un_bind_card_btn));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(() -> card.findViewById(R.id.kk_verify_phone_code_in) != null);
        EditText code = ((EditInputLayout) card.findViewById(R.id.kk_verify_phone_code_in)).getEditext();
        code.setText("123456");
        UserRun.click(card.findViewById(R.id.un_bind_card_btn));
        UserRun.waitFor(() -> card.getString(R.string.kk_register_failed_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        code.setText("100002"); // the code the stand-in sent to Bob's phone
        UserRun.click(card.findViewById(R.id.un_bind_card_btn));
        UserRun.waitFor(() -> card.getString(R.string.kk_payee_unbind_card_success).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.waitFor(() -> card.findViewById(R.id.bind_card_btn) != null && card.findViewById(R.id.bind_card_btn).isShown());
        UserRun.waitForText(card, "****  ****  ****  ****  ");
    }
}
