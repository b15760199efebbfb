package com.galmeto.statistics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Statistics: the pages the start's screens record are queued, stored, and uploaded in a batch to the server's upload
// address once its log address allows uploads; an upload the server takes leaves the store.
@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theStartsRecordsReachTheUploadAddressAndLeaveTheStore() {
        UserRun.signIn("bob", "bob-pass");
        Context context = RuntimeEnvironment.getApplication();
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("/md/ANDROID/ postTimerData=10002|")));
        UserRun.waitFor(() -> StatDatabase.getInstance(context).countRecords(100) == 0);
        assertEquals(0, StatDatabase.getInstance(context).countRecords(100));
    }
}
