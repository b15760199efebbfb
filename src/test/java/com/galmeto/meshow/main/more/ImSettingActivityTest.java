package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Who may send private messages, from the me tab's settings, signed in: the choice made on the IM settings screen goes
// back to the settings, which send it to the server (55010001) and, once it is accepted, show it in the private-message
// row. The IM settings opened again show it; logged out, Ann, signed in, has her own (anyone, the data's), and Bob, signed
// in again, his, as the server keeps it for him (55010002, which the main screen asks after each sign-in).
@RunWith(RobolectricTestRunner.class)
public class ImSettingActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theChosenSettingShowsInTheSettingsAndStaysTheUsers() {
        MainActivity main = UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.im_setting));
        ImSettingActivity imSetting = UserRun.next(ImSettingActivity.class);
        UserRun.click(imSetting.findViewById(R.id.im_setting_attention)); // a radio button: checked, no listener
        UserRun.click(imSetting.findViewById(R.id.left_bt));
        UserRun.returnTo(settings, imSetting);

        String attention = settings.getString(R.string.more_setting_im_attention);
        UserRun.waitFor(() -> attention.contentEquals(((TextView) settings.findViewById(R.id.im_setting_text)).getText()));
        assertEquals(2, AppSettings.getInstance().getImSettingType());
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("55010001 ") && r.contains("\"type\":2")));

        assertEquals(R.id.im_setting_attention, shownChoice(settings));
        SettingActivity anns = signedInAgain(main, settings, "ann", "ann-pass");
        assertEquals(R.id.im_setting_all, shownChoice(anns));
        assertEquals(R.id.im_setting_attention, shownChoice(signedInAgain(main, anns, "bob", "bob-pass")));
    }

    /** The choice the IM settings show checked, opened from the settings and left by their back. */
    private static int shownChoice(SettingActivity settings) {
        UserRun.click(settings.findViewById(R.id.im_setting));
        ImSettingActivity imSetting = UserRun.next(ImSettingActivity.class);
        int checked = ((RadioGroup) imSetting.findViewById(R.id.im_setting_type)).getCheckedRadioButtonId();
        UserRun.click(imSetting.findViewById(R.id.left_bt));
        UserRun.returnTo(settings, imSetting);
        return checked;
    }

    /** Logged out from the settings and signed in through the account login; once her 55010002 is answered, her settings. */
    private static SettingActivity signedInAgain(MainActivity main, SettingActivity settings, String account, String password) {
        List<String> received = UserRun.server().received;
        int before = received.size();
        UserRun.logIn(UserRun.logOut(main, settings), account, password);
        UserRun.waitFor(() -> received.subList(before, received.size()).stream().anyMatch(r -> r.startsWith("55010002 ")));
        UserRun.fromMeTab(main, R.id.me_set_panel);
        return UserRun.next(SettingActivity.class);
    }
}
