package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The account login from the start against the server stand-in: a wrong password shows the app's error and leaves the
// screen to retry; the good one reaches the main screen signed in as the account, which loads the user's data.
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndTheGoodOneSignsIn() {
        Robolectric.buildActivity(Loading.class).setup();
        UserLogin login = UserRun.next(UserLogin.class);
        UserRun.click(login.findViewById(R.id.kk_user_login_kk));
        StartKKLogin accountLogin = UserRun.next(StartKKLogin.class);
        UserRun.logIn(accountLogin, "ann", "not-anns");
        UserRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(accountLogin.getString(R.string.kk_room_http_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(accountLogin.isFinishing());
        assertEquals(0L, AppSettings.getInstance().getUserId());

        ((EditText) accountLogin.findViewById(R.id.edit_verify_code)).setText("ann-pass");
        UserRun.click(accountLogin.findViewById(R.id.login_btn));
        UserRun.next(com.galmeto.meshow.main.MainActivity.class);
        assertEquals(10001L, AppSettings.getInstance().getUserId());
        assertFalse(AppSettings.getInstance().needLogin());
        // the main screen's work for a signed-in user (loadLoginData): the money sync and the levels reach the server
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005030 "))
                && UserRun.server().received.stream().anyMatch(r -> r.startsWith("55010002 ")));
    }
}
