package com.galmeto.meshow;

import static org.junit.Assert.assertEquals;

import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start against the server stand-in: Loading, its login screen, the account login with an account of the data file,
// then the main screen with the stand-in's channels, whose hot tab shows its live rooms.
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theSignedInStartShowsTheHotListsRooms() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        assertEquals(10002L, AppSettings.getInstance().getUserId());
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.waitForText(main, "Ann");
        UserRun.waitForText(main, "Cat");
        UserRun.waitForText(main, "Dan");
    }
}
