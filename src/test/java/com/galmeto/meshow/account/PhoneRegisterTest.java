package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.more.SetPassword;
import com.galmeto.meshow.push.apply.PreApplyLiveActivity;
import com.galmeto.meshow.zmcert.ApplyFamilyActivity;
import com.galmeto.meshow.zmcert.ApplyPersonalActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Registering by phone from the start's account login: the number (next stays off while it is empty; one pasted with
// its country code is cut to 11 characters), the SMS code (a wrong one refused with the app's message), the password and the nickname reach the server, and the new user reaches
// the main screen signed in: the me tab's name row shows her nickname and opens her card with it. Going live, she, who
// never applied, chooses a personal or a family application; the choice's back closes it.
@RunWith(RobolectricTestRunner.class)
public class PhoneRegisterTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPhoneRegistrationSetsPasswordAndNicknameAndSignsIn() {
        Robolectric.buildActivity(Loading.class).setup();
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_kk));
        UserRun.click(UserRun.next(StartKKLogin.class).findViewById(R.id.register_btn));
        PhoneRegisterActivity register = UserRun.next(PhoneRegisterActivity.class);
        assertFalse(register.findViewById(R.id.nextButton).isEnabled());
        EditText number = register.findViewById(R.id.edt_input);
        number.setText("8613800000009"); // pasted with its country code: cut to 11 characters
        assertEquals("86138000000", number.getText().toString());
        number.setText("13800000009");
        UserRun.click(register.findViewById(R.id.nextButton));

        PhoneRegisterVerify verify = UserRun.next(PhoneRegisterVerify.class);
        ((EditText) verify.findViewById(R.id.edt_input)).setText("123456");
        UserRun.click(verify.findViewById(R.id.nextButton));
        UserRun.waitFor(() -> verify.getString(R.string.kk_register_failed_verify_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.edt_input)).setText("100009"); // the code sent to the phone
        UserRun.click(verify.findViewById(R.id.nextButton));

        SetPassword setPassword = UserRun.next(SetPassword.class);
        ((EditText) setPassword.findViewById(R.id.kk_set_pwd_new_et)).setText("danpass1");
        ((EditText) setPassword.findViewById(R.id.kk_set_pwd_again_et)).setText("danpass1");
        UserRun.click(setPassword.findViewById(R.id.commit_button));

        RegisterSuccess success = UserRun.next(RegisterSuccess.class);
        ((EditText) success.findViewById(R.id.username_edit)).setText("Gus");
        UserRun.click(success.findViewById(R.id.login));
        MainActivity main = UserRun.next(MainActivity.class);
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.waitFor(() -> main.findViewById(R.id.name_tv) != null);
        TextView name = main.findViewById(R.id.name_tv);
        UserRun.waitFor(() -> "Gus".equals(name.getText().toString())); // her name row, without another sign-in
        UserRun.click(name);
        NameUserCard card = UserRun.next(NameUserCard.class); // her card: her profile from the server
        UserRun.waitFor(() -> "Gus".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));

        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_live)));
        UserRun.click(main.findViewById(R.id.actor_start)); // go live: she never applied, so she chooses how to apply
        PreApplyLiveActivity apply = UserRun.next(PreApplyLiveActivity.class);
        UserRun.click(UserRun.find(apply.getWindow().getDecorView(), apply.getString(R.string.kk_apply_pre_button_personal)));
        assertEquals(View.VISIBLE, UserRun.next(ApplyPersonalActivity.class).findViewById(R.id.kk_apply_personal_agree_layout).getVisibility());
        UserRun.click(UserRun.find(apply.getWindow().getDecorView(), apply.getString(R.string.kk_apply_pre_button_family)));
        UserRun.next(ApplyFamilyActivity.class);
        UserRun.click(apply.findViewById(R.id.left_bt)); // the choice's back
        UserRun.closed(apply);

        assertEquals(10012L, AppSettings.getInstance().getUserId()); // a new user
        assertFalse(AppSettings.getInstance().needLogin());
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10001022 ") && r.contains("13800000009")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"phone\":\"13800000009\"") && r.contains("\"code\":\"100009\"")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("20000008 ") && r.contains("danpass1")));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"nickname\":\"Gus\"")));
    }
}
