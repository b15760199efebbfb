package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Feedback from the me tab's settings, signed in: the text and the contact typed reach the server (10004002) and its
// success closes the screen. The settings' About shows its title and the app's version (the manifest's versionName); its
// back closes it. Its version check answers that the app is the latest; once a newer one is out, it shows the update
// dialog, which its close closes.
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theFeedbackReachesTheServerAndAboutShowsTheVersion() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.feedback));
        FeedBack feedback = UserRun.next(FeedBack.class);
        ((EditText) feedback.findViewById(R.id.feedback_question)).setText("The hot list needs a search");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("bob@example.org");
        UserRun.click(feedback.findViewById(R.id.feedback_commit));
        UserRun.waitFor(feedback::isFinishing);
        UserRun.closed(feedback);
        assertEquals(feedback.getString(R.string.more_setting_feedback_commit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10004002 ")
                && r.contains("The hot list needs a search") && r.contains("bob@example.org")));

        UserRun.click(settings.findViewById(R.id.about_view));
        About about = UserRun.next(About.class);
        assertEquals(about.getString(R.string.about_str, "1.0"), ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
        UserRun.waitForText(about, about.getString(R.string.more_setting_about)); // its title, and the version below it
        assertTrue(about.findViewById(R.id.version_txt).getTop() > about.findViewById(R.id.kk_title_text).getBottom());
        UserRun.click(about.findViewById(R.id.left_bt)); // its back closes it
        UserRun.closed(about);

        UserRun.click(settings.findViewById(R.id.check_version)); // the stand-in's latest version is the app's own
        UserRun.waitFor(() -> settings.getString(R.string.soft_check_newest).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.server().data.getAsJsonObject("latestVersion").addProperty("latestVersionCode", GlobalConfig.versionCode + 1);
        UserRun.click(settings.findViewById(R.id.check_version)); // a newer one out: the update dialog shows over the settings
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
