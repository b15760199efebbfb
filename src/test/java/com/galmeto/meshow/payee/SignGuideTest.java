package com.galmeto.meshow.payee;

import static org.junit.Assert.assertTrue;

import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.payee.payee.PayeeActivity;
import com.galmeto.meshow.payee.signAgreement.SignGuideWebView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The payee contract still to sign: settings, payee, sign; its guide opens, and next opens the contract the server names.
@RunWith(RobolectricTestRunner.class)
public class SignGuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theGuideLeadsToTheContract() {
        UserRun.fromMeTab("dan", "dan-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.user_verify));
        PayeeActivity payee = UserRun.next(PayeeActivity.class);
        UserRun.waitForText(payee, payee.getString(R.string.kk_un_sign));
        UserRun.click(payee.findViewById(R.id.sign_contract_view));
        SignGuideWebView guide = UserRun.next(SignGuideWebView.class);
        UserRun.click(guide.findViewById(R.id.btn_next));
        ActionWebview contract = UserRun.next(ActionWebview.class);
        assertTrue(contract.getIntent().getStringExtra("ActionWebview.url").endsWith("/sign/10004"));
    }
}
