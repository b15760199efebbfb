package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.account.findpwd.FindPwdTypeActivity;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;
import com.galmeto.meshow.retrievepw.ResetPassWordActivity;
import com.galmeto.meshow.retrievepw.VerifyCodeActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Finding a password from the start's account login, by phone: the number asks for an SMS code, the code is checked
// as the forgotten-password type (40000010; a wrong one refused with the app's message), whose answer signs the phone's
// user in, and the new password reaches the server; the login screens close on the start's main screen, signed in.
// Logged out from the settings, the account login refuses Bob's old password and signs him in with the new one.
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theResetSendsTheCodeAndTheNewPasswordWhichSignsInAfterLogOut() {
        Robolectric.buildActivity(Loading.class).setup();
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_kk));
        UserRun.click(UserRun.next(StartKKLogin.class).findViewById(R.id.login_forget_layout));
        FindPwdTypeActivity type = UserRun.next(FindPwdTypeActivity.class);
        UserRun.click(UserRun.waitForText(type, type.getString(R.string.kk_phone_num_find_pwd)));

        ForgotPassWordActivity forgot = UserRun.next(ForgotPassWordActivity.class);
        assertFalse(forgot.findViewById(R.id.nextButton).isEnabled());
        ((EditText) forgot.findViewById(R.id.kk_user_forget_et)).setText("13800000002");
        assertTrue(forgot.findViewById(R.id.nextButton).isEnabled());
        UserRun.click(forgot.findViewById(R.id.nextButton));

        VerifyCodeActivity verify = UserRun.next(VerifyCodeActivity.class);
        UserRun.waitForText(verify, verify.getString(R.string.kk_phone_num_title, "138****0002"));
        ((EditText) verify.findViewById(R.id.edt_input)).setText("123456");
        UserRun.click(verify.findViewById(R.id.nextButton));
        UserRun.waitFor(() -> verify.getString(R.string.kk_register_failed_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.edt_input)).setText("100002"); // the code sent to the phone
        UserRun.click(verify.findViewById(R.id.nextButton));

        ResetPassWordActivity reset = UserRun.next(ResetPassWordActivity.class);
        ((EditText) reset.findViewById(R.id.kk_set_pwd_new_et)).setText("bobpass2");
        ((EditText) reset.findViewById(R.id.kk_set_pwd_again_et)).setText("bobpass2");
        assertTrue(reset.findViewById(R.id.right_bt_text).isEnabled());
        UserRun.click(reset.findViewById(R.id.right_bt_text));
        UserRun.waitFor(reset::isFinishing);
        assertTrue(type.isFinishing());
        MainActivity main = UserRun.next(MainActivity.class); // the login began at the start: its main screen, signed in
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.waitForText(main, "Bob");

        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10001022 ") && r.contains("13800000002")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("40000010 ")
                && r.contains("\"phone\":\"13800000002\"") && r.contains("\"code\":\"100002\"")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("20000008 ") && r.contains("bobpass2")));

        UserRun.click(main.findViewById(R.id.me_set_panel)); // logged out, Bob's old password is refused, the new one signs in
        SettingActivity settings = UserRun.next(SettingActivity.class);
        StartKKLogin login = UserRun.logOut(main, settings);
        UserRun.logIn(login, "bob", "bob-pass");
        UserRun.waitFor(() -> login.getString(R.string.kk_room_http_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.edit_verify_code)).setText("bobpass2");
        UserRun.click(login.findViewById(R.id.login_btn));
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.waitForText(main, "Bob");
        assertEquals(10002L, AppSettings.getInstance().getUserId());
    }
}
