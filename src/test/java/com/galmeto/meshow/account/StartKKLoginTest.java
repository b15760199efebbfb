package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SafeLoginActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The account login's failure path: the account is accepted but the session login answers a failure tag. The
// "Logining" dialog goes and the app's error shows; an abnormal login (402101) opens the safe login with the phone
// that the answer names, whose code signs Ann in: switch account lists her, and after Bob is added, switches back to her.
@RunWith(RobolectricTestRunner.class)
public class StartKKLoginTest {

    private static HttpServer server;
    private static String addressBefore;
    private static volatile String sessionTag = "1030102";

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String body = "{\"TagCode\":\"00000000\"}";
            try {
                JSONObject request = new JSONObject(URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8"));
                boolean bob = request.optString("account").matches("bob|10002");
                if (request.has("param")) { // the safe login with its code
                    body = profile(10001, "Ann", "00000000");
                } else if (request.has("loginType")) {
                    body = bob ? profile(10002, "Bob", "00000000") : profile(10001, "Ann", sessionTag);
                } else if (request.has("account") && request.has("password")) {
                    body = "{\"code\":200,\"data\":{\"uid\":" + (bob ? 10002 : 10001) + ",\"m\":\"0\"}}";
                }
            } catch (Exception notAnApiRequest) {
                // the start's other addresses get the plain success
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        addressBefore = System.getProperty("server.address");
        System.setProperty("server.address", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String profile(long userId, String nickname, String tag) {
        return "{\"TagCode\":\"" + tag + "\",\"userId\":" + userId + ",\"nickname\":\"" + nickname
                + "\",\"phoneNum\":\"1380000000" + (userId - 10000) + "\",\"token\":\"token-" + userId + "\"}";
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        System.setProperty("server.address", addressBefore);
    }

    @Test
    public void aSessionFailureShowsTheErrorAndAnAbnormalLoginGoesThroughTheSafeLogin() {
        Robolectric.buildActivity(Loading.class).setup();
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_kk));
        StartKKLogin login = UserRun.next(StartKKLogin.class);
        UserRun.logIn(login, "ann", "ann-pass");
        String error = ErrorMessages.getErrorMessage(1030102);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), error) != null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the Logining dialog stays", dialog instanceof CustomProgressDialog && dialog.isShowing());
        }

        sessionTag = "402101";
        UserRun.click(login.findViewById(R.id.login_btn));
        SafeLoginActivity safe = UserRun.next(SafeLoginActivity.class);
        assertTrue(((TextView) safe.findViewById(R.id.phone_info)).getText().length() > 0);
        assertEquals("13800000001", ((AbnormalLoginParam) safe.getIntent().getSerializableExtra("param")).phoneNum);

        ((EditText) safe.findViewById(R.id.edt_input)).setText("123456"); // the code signs Ann in
        sessionTag = "00000000"; // her session login passes from now on
        UserRun.click(safe.findViewById(R.id.nextButton));
        MainActivity main = UserRun.next(MainActivity.class);
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.waitFor(() -> main.findViewById(R.id.me_set_panel) != null);
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.account_change));
        ChangeAccountActivity change = UserRun.next(ChangeAccountActivity.class);
        UserRun.waitFor(() -> ChangeAccountActivityTest.row(change, "Ann") != null);
        UserRun.click(ChangeAccountActivityTest.row(change, null).findViewById(R.id.root)); // Bob added, then back to Ann
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_kk));
        StartKKLogin bobs = UserRun.next(StartKKLogin.class);
        UserRun.logIn(bobs, "bob", "bob-pass");
        UserRun.waitFor(bobs::isFinishing);
        assertEquals(10002L, AppSettings.getInstance().getUserId());
        UserRun.click(settings.findViewById(R.id.account_change));
        ChangeAccountActivity again = UserRun.next(ChangeAccountActivity.class);
        UserRun.waitFor(() -> ChangeAccountActivityTest.row(again, "Ann") != null);
        UserRun.click(ChangeAccountActivityTest.row(again, "Ann").findViewById(R.id.root));
        UserRun.waitFor(again::isFinishing);
        assertEquals(10001L, AppSettings.getInstance().getUserId());
    }
}
