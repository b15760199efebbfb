package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The login screen's phone login from the start: the SMS code asked for the number pasted in (pasted again, its button
// stays off while the countdown runs); a wrong code is refused
// with the app's message, the phone's code leads to the session login of the phone's user to the main screen, signed
// in; her bound accounts are asked for.
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPhoneAndItsSmsCodeSignIn() {
        Robolectric.buildActivity(Loading.class).setup();
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_phone));
        StartPhoneLogin phoneLogin = UserRun.next(StartPhoneLogin.class);
        EditText phone = (EditText) phoneLogin.findViewById(R.id.edit_phone);
        phone.setText("13800000002"); // pasted: shown as "138 0000 0002", the code button on at the whole number
        assertEquals("138 0000 0002", phone.getText().toString());
        UserRun.click(phoneLogin.findViewById(R.id.get_verify_code));
        UserRun.waitFor(() -> phoneLogin.getString(R.string.get_verify_code).equals(ShadowToast.getTextOfLatestToast()));
        phone.setText("13800000002"); // pasted again: the code button stays off while its countdown runs
        assertFalse(phoneLogin.findViewById(R.id.get_verify_code).isEnabled());
        ((EditText) phoneLogin.findViewById(R.id.edit_verify_code)).setText("123456");
        UserRun.click(phoneLogin.findViewById(R.id.login_btn));
        UserRun.waitFor(() -> phoneLogin.getString(R.string.kk_room_http_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0L, AppSettings.getInstance().getUserId());
        ((EditText) phoneLogin.findViewById(R.id.edit_verify_code)).setText("100002"); // the code sent to the phone
        UserRun.click(phoneLogin.findViewById(R.id.login_btn));
        UserRun.next(MainActivity.class);

        assertEquals(10002L, AppSettings.getInstance().getUserId());
        assertFalse(AppSettings.getInstance().needLogin());
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.contains("\"fallbackPhoneNum\":\"13800000002\"")
                && r.contains("\"code\":\"100002\"")));
        // a user with a bound account: the sign-in asks for the bound accounts (10001010)
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10001010 ")));
    }
}
