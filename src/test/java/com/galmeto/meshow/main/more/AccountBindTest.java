package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.widget.EditInputLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.StartPhoneLogin;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;
import com.galmeto.meshow.retrievepw.VerifyCodeActivity;
import com.galmeto.meshow.retrievepw.VerifyPhoneActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Signed in and logged out (the settings' log out, 10001015), the account login shows the account Bob typed, and its
// saved password, untouched, signs him in. The settings' account binding, signed in: it shows the bound phone masked, and
// its password row changes the password: a wrong current one is refused with the app's message; the current and the new
// one reach the server (10005027), whose success closes the screen. Then the log out leaves a guest, whose login shows
// Bob's saved account and its saved password, untouched, now the new one, signs him in; logged out again, his old
// password typed is refused, and Fay, who has no phone, signs in from the me tab and binds one with its SMS code (a
// wrong one refused with the app's message); then she changes it: the bound phone's code (a wrong one refused with the
// app's message), the new phone's; the phone screen shown again reads the new number masked, and, logged out, the phone
// login refuses the old phone and takes the new one.
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theBindingShowsThePhoneChangesThePasswordThenLogOutAndAPhoneBound() {
        MainActivity main = UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        StartKKLogin saved = UserRun.logOut(main, UserRun.next(SettingActivity.class)); // logged out, the login's saved account and password sign him in
        assertEquals("bob", ((EditText) saved.findViewById(R.id.edit_phone)).getText().toString()); // the account he typed
        UserRun.click(saved.findViewById(R.id.login_btn)); // the password left as it is
        UserRun.waitFor(() -> AppSettings.getInstance().getUserId() == 10002L && !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.count_bind));
        BindActivity bind = UserRun.next(BindActivity.class);
        assertEquals("138****0002", ((TextView) bind.findViewById(R.id.bind_phone_text)).getText().toString());
        UserRun.click(bind.findViewById(R.id.bind_password));
        ResetPassword reset = UserRun.next(ResetPassword.class);
        ((EditText) reset.findViewById(R.id.reset_pwd_old)).setText("not-bobs");
        ((EditText) reset.findViewById(R.id.reset_pwd_new)).setText("bobpass22");
        ((EditText) reset.findViewById(R.id.reset_pwd_again)).setText("bobpass22");
        UserRun.click(reset.findViewById(R.id.reset_pwd_commit));
        UserRun.waitFor(() -> reset.getString(R.string.old_password_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reset.findViewById(R.id.reset_pwd_old)).setText("bob-pass");
        ((EditText) reset.findViewById(R.id.reset_pwd_new)).setText("bobpass22");
        ((EditText) reset.findViewById(R.id.reset_pwd_again)).setText("bobpass22");
        UserRun.click(reset.findViewById(R.id.reset_pwd_commit));
        UserRun.waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.kk_reset_pwd_success_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005027 ")
                && r.contains("\"cur\":\"bob-pass\"") && r.contains("\"newPsw\":\"bobpass22\"")));

        // log out: the main screen's me tab shows the guest's row; the saved password, untouched, is the new one and signs in
        StartKKLogin bobs = UserRun.logOut(main, settings); // it shows the account his login saved: the one he typed
        assertEquals("bob", ((EditText) bobs.findViewById(R.id.edit_phone)).getText().toString());
        UserRun.click(bobs.findViewById(R.id.login_btn));
        UserRun.waitFor(() -> AppSettings.getInstance().getUserId() == 10002L && !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity bobsSettings = UserRun.next(SettingActivity.class);
        StartKKLogin login = UserRun.logOut(main, bobsSettings); // log out again: Bob's old password typed is refused
        ((EditText) login.findViewById(R.id.edit_verify_code)).setText("bob-pass");
        UserRun.click(login.findViewById(R.id.login_btn));
        UserRun.waitFor(() -> login.getString(R.string.kk_room_http_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.logIn(login, "fay", "fay-pass"); // Fay, who has no phone, signs in and binds one
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity fays = UserRun.next(SettingActivity.class);
        UserRun.click(fays.findViewById(R.id.count_bind));
        BindActivity binding = UserRun.next(BindActivity.class);
        assertEquals("", ((TextView) binding.findViewById(R.id.bind_phone_text)).getText().toString());
        UserRun.click(binding.findViewById(R.id.bind_phone));
        ForgotPassWordActivity phone = UserRun.next(ForgotPassWordActivity.class);
        ((EditText) phone.findViewById(R.id.kk_user_forget_et)).setText("13800000006");
        UserRun.click(phone.findViewById(R.id.nextButton));
        VerifyCodeActivity code = UserRun.next(VerifyCodeActivity.class);
        ((EditText) code.findViewById(R.id.edt_input)).setText("123456");
        UserRun.click(code.findViewById(R.id.nextButton));
        UserRun.waitFor(() -> code.getString(R.string.kk_register_failed_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.edt_input)).setText("100006"); // the code sent to the phone
        UserRun.click(code.findViewById(R.id.nextButton));
        UserRun.waitFor(code::isFinishing);
        UserRun.returnTo(phone, code);
        UserRun.returnTo(binding, phone);
        assertEquals("138****0006", text(binding, R.id.bind_phone_text));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"userId\":10006")
                && r.contains("\"phone\":\"13800000006\"") && r.contains("\"code\":\"100006\"")));

        // her phone changed: the bound phone's code (10001044), a wrong one refused with the app's message, then the new
        // phone's; the phone screen, shown again, reads the new one masked, and the phone login refuses the old one
        UserRun.click(binding.findViewById(R.id.bind_phone));
        PhoneNumActivity phones = UserRun.next(PhoneNumActivity.class);
        assertEquals(phones.getString(R.string.kk_phone_num_is, "138****0006"), text(phones, R.id.phone_num_text));
        UserRun.click(phones.findViewById(R.id.phone_num_change));
        VerifyPhoneActivity old = UserRun.next(VerifyPhoneActivity.class);
        UserRun.click(old.findViewById(R.id.kk_verify_phone_code_button));
        EditText oldCode = ((EditInputLayout) old.findViewById(R.id.kk_verify_phone_code_in)).getEditext();
        oldCode.setText("123456");
        UserRun.click(old.findViewById(R.id.kk_verify_phone_nextButton));
        UserRun.waitFor(() -> old.getString(R.string.kk_register_failed_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        oldCode.setText("100006");
        UserRun.click(old.findViewById(R.id.kk_verify_phone_nextButton));
        ForgotPassWordActivity newPhone = UserRun.next(ForgotPassWordActivity.class);
        ((EditText) newPhone.findViewById(R.id.kk_user_forget_et)).setText("13800000009");
        UserRun.click(newPhone.findViewById(R.id.nextButton));
        VerifyCodeActivity newCode = UserRun.next(VerifyCodeActivity.class);
        ((EditText) newCode.findViewById(R.id.edt_input)).setText("100009");
        UserRun.click(newCode.findViewById(R.id.nextButton));
        UserRun.waitFor(newCode::isFinishing);
        UserRun.returnTo(newPhone, newCode);
        UserRun.returnTo(old, newPhone);
        UserRun.returnTo(phones, old);
        assertEquals(phones.getString(R.string.kk_phone_num_is, "138****0009"), text(phones, R.id.phone_num_text));
        assertEquals(phones.getString(R.string.kk_phone_num_title, "138****0009"), text(phones, R.id.kk_title_text));
        UserRun.back(phones);
        UserRun.back(binding);
        UserRun.click(UserRun.loggedOut(main, fays).findViewById(R.id.kk_user_login_phone));
        StartPhoneLogin byPhone = UserRun.next(StartPhoneLogin.class);
        ((EditText) byPhone.findViewById(R.id.edit_phone)).setText("13800000006"); // the old phone, with its code
        ((EditText) byPhone.findViewById(R.id.edit_verify_code)).setText("100006");
        int toasts = ShadowToast.shownToastCount();
        UserRun.click(byPhone.findViewById(R.id.login_btn));
        UserRun.waitFor(() -> ShadowToast.shownToastCount() > toasts
                && byPhone.getString(R.string.kk_room_http_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) byPhone.findViewById(R.id.edit_phone)).setText("13800000009"); // the new one takes the code sent to it
        UserRun.click(byPhone.findViewById(R.id.get_verify_code));
        ((EditText) byPhone.findViewById(R.id.edit_verify_code)).setText("100009");
        UserRun.click(byPhone.findViewById(R.id.login_btn));
        UserRun.next(MainActivity.class);
        assertEquals(10006L, AppSettings.getInstance().getUserId());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
