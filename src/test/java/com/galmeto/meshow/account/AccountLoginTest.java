package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import androidx.test.platform.app.InstrumentationRegistry;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.util.AppStatusService;
import java.time.Duration;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

// The account login from the start against the server stand-in: a wrong password shows the app's error and leaves the
// screen to retry; the good one reaches the main screen signed in as the account, which loads the user's data. Signed in,
// the app away for half an hour signs the same user in again when it comes back.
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
    public void aWrongPasswordShowsTheErrorTheGoodOneSignsInAndHalfAnHourAwayKeepsTheUser() {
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
        MainActivity main = UserRun.next(MainActivity.class);
        assertEquals(10001L, AppSettings.getInstance().getUserId());
        assertFalse(AppSettings.getInstance().needLogin());
        // the main screen's work for a signed-in user (loadLoginData): the money sync and the levels reach the server
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005030 "))
                && UserRun.server().received.stream().anyMatch(r -> r.startsWith("55010002 ")));

        // back after half an hour away (BaseActivityCallback.checkAutoLogin): the app goes to the background, as the status
        // service the app starts says in its broadcast, the clock moves on 31 minutes and the main screen comes back; the
        // login it sends then names her, who keeps her token, and the main screen asks for her data again
        String token = AppSettings.getInstance().getToken();
        Intent status = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            status = AppStatusService.class.getName().equals(started.getComponent().getClassName()) ? started : status;
        }
        assertNotNull("the app started no status service", status);
        Robolectric.buildService(AppStatusService.class, status).create().startCommand(0, 1); // as the system runs it
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) main.getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();

        system.callActivityOnPause(main); // home: the screen stops, the process goes to the background
        system.callActivityOnStop(main);
        processes.forEach(p -> p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        UserRun.waitFor(() -> AppInitializer.getSavedTime() > 0); // the service's broadcast came: the time away starts
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        List<String> received = UserRun.server().received;
        int before = received.size();
        processes.forEach(p -> p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        system.callActivityOnResume(main);

        UserRun.waitFor(() -> received.subList(before, received.size()).stream()
                .dropWhile(r -> !r.startsWith("40000002 ")).anyMatch(r -> r.startsWith("10005030 ")));
        assertEquals(10001L, AppSettings.getInstance().getUserId());
        assertEquals(token, AppSettings.getInstance().getToken());
    }
}
