package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.util.AppStatusService;
import java.lang.reflect.Field;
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
// the app away for half an hour signs the same user in again when it comes back, and so does the app started again.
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
    public void aWrongPasswordShowsTheErrorTheGoodOneSignsInAndHalfAnHourAwayOrANewStartKeepsTheUser() throws Exception {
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

        // the app started again, a new process: what the process held is gone (the token too), the preferences stay; the
        // start's login names her (her uid, saved type 40), and its answer gives her her token again
        newProcess();
        int restart = received.size();
        Robolectric.buildActivity(Loading.class).setup();
        UserRun.next(MainActivity.class);
        UserRun.waitFor(() -> token.equals(AppSettings.getInstance().getToken()));
        assertTrue(received.subList(restart, received.size()).stream().anyMatch(r -> r.contains("\"account\":\"10001\"")
                && r.contains("\"loginType\":40")));
        assertEquals(10001L, AppSettings.getInstance().getUserId());
    }

    /**
     * Gives the app what a new process starts with: no running screen, the application and its settings (CommonSettings,
     * AppSettings) not yet started up, which the start makes again from the preferences, no requests or message
     * listeners held (HttpManager, MessageCenter), no time away.
     */
    private static void newProcess() throws ReflectiveOperationException {
        MainActivity.isRunning = false;
        Loading.loadingLaunched = false;
        ((MeshowApp) RuntimeEnvironment.getApplication()).initialized = false;
        for (String[] held : new String[][] {{"kkcommon.CommonSettings", "initialized"}, {"meshow.room.sns.HttpManager",
                "instance"}, {"kkcommon.event2.MessageCenter", "instance"}}) {
            Field field = Class.forName("com.galmeto." + held[0]).getDeclaredField(held[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        AppInitializer.setReady(false);
        AppInitializer.setSavedTime(0);
    }
}
