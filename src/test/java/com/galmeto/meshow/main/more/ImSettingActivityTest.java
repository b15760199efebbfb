package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Who may send private messages, from the me tab's settings, signed in: the choice made on the IM settings screen goes
// back to the settings, which send it to the server and, once it is accepted, show it in the private-message row.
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
    public void theChosenSettingShowsInTheSettings() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.im_setting));
        ImSettingActivity imSetting = UserRun.next(ImSettingActivity.class);
        UserRun.click(imSetting.findViewById(R.id.im_setting_attention)); // a radio button: checked, no listener
        UserRun.click(imSetting.findViewById(R.id.left_bt));
        // as Android hands the finished screen's result to the one that started it
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(imSetting).getResultCode(), shadowOf(imSetting).getResultIntent());

        String attention = settings.getString(R.string.more_setting_im_attention);
        UserRun.waitFor(() -> attention.contentEquals(((TextView) settings.findViewById(R.id.im_setting_text)).getText()));
        assertEquals(2, AppSettings.getInstance().getImSettingType());
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("55010001 ") && r.contains("\"type\":2")));
    }
}
