package com.galmeto.meshow.main.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

// Who may send private messages (settings, "private chat" row): the choice made on the IM settings screen goes to
// the server and, once the server accepts it, is stored where the IM screens read it and the next start loads it.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class SettingActivityTest {

    private HttpServer server;
    private volatile String answer;
    private final BlockingQueue<JSONObject> requests = new LinkedBlockingQueue<>();
    private Context context;
    private ActivityController<SettingActivity> controller;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meShow/entrance", ex -> {
            String body = "{\"TagCode\":\"10000000\"}"; // the screen's other requests (verify status) get a refusal
            try {
                JSONObject request = new JSONObject(URLDecoder.decode(ex.getRequestURI().getRawQuery().substring(10), "UTF-8"));
                if (request.optInt("FuncTag") == 55010001) {
                    requests.add(request);
                    body = answer;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        KKCommonApplication.enabled = false; // as after the start screen: screens opened later stay open
        context = RuntimeEnvironment.getApplication();
        CommonSettings.init(context);
        CommonSettings.clearLoginState(); // the store outlives a test: start one on this test's application
        CommonSettings.init(context);
        AppSettings.init(context);
        TaskManager.init5();
        CommonSettings.getInstance().setUserId(7L);
        CommonSettings.getInstance().setToken("token-7"); // signed in: guests are sent to the login instead
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        CommonSettings.clearLoginState(); // the next test starts signed out
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
        KKCommonApplication.enabled = true;
    }

    private JSONObject choose(int type, int actorLevel, int richLevel) throws Exception {
        SettingActivity screen = controller.get();
        UserRun.click(screen.findViewById(R.id.im_setting));
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImSettingActivity.class.getName(), opened.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("im_setting_type", type)
                .putExtra("im_setting_limit_actor_level", actorLevel).putExtra("im_setting_limit_rich_level", richLevel));
        JSONObject request = requests.poll(5, TimeUnit.SECONDS);
        for (int i = 0; i < 50; i++) { // the answer comes back on the main looper
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return request;
    }

    @Test
    public void anAcceptedChoiceIsStoredForTheImScreensAndTheNextStart() throws Exception {
        answer = "{\"TagCode\":\"0\"}";
        JSONObject request = choose(3, 5, 7);
        assertEquals(3, request.getInt("type"));
        assertEquals(5, request.getInt("start"));
        assertEquals(7, request.getInt("count"));

        request = choose(2, 4, 6); // the level limits go to the server only with type 3, but are kept
        assertEquals(2, request.getInt("type"));
        assertEquals(0, request.getInt("start"));
        assertEquals(0, request.getInt("count"));

        assertEquals(2, AppSettings.getInstance().getImSettingType()); // what the IM screens read
        assertEquals(4, AppSettings.getInstance().getImLimitActorLevel());
        assertEquals(6, AppSettings.getInstance().getImLimitRichLevel());
        SharedPreferences stored = context.getSharedPreferences("setting", Context.MODE_PRIVATE); // read at the next start
        assertEquals(2, stored.getInt("im_setting_type", 1));
        assertEquals(4, stored.getInt("im_setting_limit_actor_level", 1));
        assertEquals(6, stored.getInt("im_setting_limit_rich_level", 1));
    }

    @Test
    public void aRefusedChoiceLeavesTheOldOneAndAnUnchangedOneSendsNothing() throws Exception {
        answer = "{\"TagCode\":\"55100002\"}";
        assertEquals(2, choose(2, 1, 1).getInt("type"));
        assertEquals(context.getString(R.string.kk_im_setting_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppSettings.getInstance().getImSettingType());

        assertNull(choose(1, 1, 1));
    }
}
