package com.galmeto.meshow.main.videoedit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The dynamic tab's compose, signed in as Dan, whose rich level (0) is not above the dynamic limit's level: the limit
// popup shows, its "I know" closes it, and the short-video screen doesn't open (PublishVideoTest opens it as Ann, who
// is above it).
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aUserUnderTheLimitGetsTheLimitPopup() {
        MainActivity main = UserRun.signIn("dan", "dan-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.send_dynmic));
        UserRun.waitFor(() -> UserRun.popup() != null);
        assertNotNull(UserRun.find(UserRun.popup(), main.getString(R.string.kk_dynamic_limit_title, "")));
        UserRun.click(UserRun.popup().findViewById(R.id.i_know_btn));
        UserRun.waitFor(() -> UserRun.popup() == null);
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(ShortVideoActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
