package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.meshow.main.MainActivity;
import com.google.gson.JsonObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The start against the server stand-in: Loading, its login screen, the account login with an account of the data file,
// then the main screen with the stand-in's channels, whose hot tab shows its live rooms. A newer version on the server
// shows the update dialog at the start (on a phone's memory), which its close closes.
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        JsonObject latest = UserRun.startServer().data.getAsJsonObject("latestVersion"); // a version newer than the app's
        latest.addProperty("latestVersionCode", GlobalConfig.versionCode + 1);
        latest.addProperty("latestVersionName", "1.1");
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theSignedInStartShowsTheHotListsRooms() {
        ActivityManager.MemoryInfo phone = new ActivityManager.MemoryInfo(); // a phone's memory: a low-end one checks no version
        phone.totalMem = 4L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(phone);
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        assertEquals(10002L, AppSettings.getInstance().getUserId());
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("(1.1)", ((TextView) update.findViewById(R.id.ver)).getText().toString());
        UserRun.click(update.findViewById(R.id.close));
        assertFalse(update.isShowing());
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.waitForText(main, "Ann");
        UserRun.waitForText(main, "Cat");
        UserRun.waitForText(main, "Dan");
    }
}
