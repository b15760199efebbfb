package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The settings' account binding, signed in: it shows the bound phone masked, and its password row changes the password:
// the current and the new one reach the server (10005027), whose success closes the screen.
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
    public void theBindingShowsThePhoneAndChangesThePassword() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.count_bind));
        BindActivity bind = UserRun.next(BindActivity.class);
        assertEquals("138****0002", ((TextView) bind.findViewById(R.id.bind_phone_text)).getText().toString());
        UserRun.click(bind.findViewById(R.id.bind_password));
        ResetPassword reset = UserRun.next(ResetPassword.class);
        ((EditText) reset.findViewById(R.id.reset_pwd_old)).setText("bob-pass");
        ((EditText) reset.findViewById(R.id.reset_pwd_new)).setText("bobpass22");
        ((EditText) reset.findViewById(R.id.reset_pwd_again)).setText("bobpass22");
        UserRun.click(reset.findViewById(R.id.reset_pwd_commit));
        UserRun.waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.kk_reset_pwd_success_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005027 ")
                && r.contains("\"cur\":\"bob-pass\"") && r.contains("\"newPsw\":\"bobpass22\"")));
    }
}
