package com.galmeto.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Context;
import androidx.test.platform.app.InstrumentationRegistry;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import java.util.ArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Statistics: the pages the start's screens record are queued, stored, and uploaded in a batch to the server's upload
// address once its log address allows uploads (at sign-in, or at the main screen's next resume when that answer comes
// later); an upload the server takes leaves the store.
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
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        Context context = RuntimeEnvironment.getApplication();
        // once the log address has allowed uploads (its answer stored), home and back: the main screen's resume sends
        // what is stored, as it does at sign-in when that answer came first
        UserRun.waitFor(() -> context.getSharedPreferences("StatService", Context.MODE_PRIVATE).getLong("request_result", 0) == 1);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("/md/ANDROID/ postTimerData=10002|")));
        UserRun.waitFor(() -> StatDatabase.getInstance(context).countRecords(100) == 0);
        assertEquals(0, StatDatabase.getInstance(context).countRecords(100));
    }

    @Test
    public void aUserIdPastTheIntRangeIsUploadedWhole() {
        StatDatabase database = StatDatabase.getInstance(RuntimeEnvironment.getApplication());
        // the newest issue time, so its row leads the upload line
        database.insertStatistic("page", "01", "session", 1, 4294967297L, "9999999999999", null, null, null);
        String data = database.queryStatistics(new ArrayList<String>(), 100);
        database.deleteByTimeRange("9999999999999", "9999999999999");
        assertTrue(data, data.startsWith("4294967297|"));
    }
}
