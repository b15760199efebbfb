package com.galmeto.meshow.room.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.MeshowCallbacks;
import com.galmeto.meshow.module.ModuleLoader;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The logins UserLogin (buildChatRequest(40, uid, phone)) and Loading (requestFollowStatus, the stored credential) start
// through HttpManager: the account goes to the server, LoginParser/LoginResultHolder read the reply, a good one signs the
// user in with the parsed profile and token and reaches the screens as 10001013/40000021; a failure tag leaves them out.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class HttpManagerLoginTest {

    private HttpServer server;
    private volatile String loginAnswer;
    private final BlockingQueue<String> logins = new LinkedBlockingQueue<>();
    private final BlockingQueue<AppMessage> results = new LinkedBlockingQueue<>();
    private String listenerId;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meShow/entrance", ex -> {
            String request = URLDecoder.decode(ex.getRequestURI().getRawQuery().substring("parameter=".length()), "UTF-8");
            // the login is the call that carries a loginType; the follow-up calls after a login get a plain success
            String body = "{\"TagCode\":\"00000000\"}";
            if (request.contains("\"loginType\"")) {
                logins.add(request);
                body = loginAnswer;
            }
            ex.sendResponseHeaders(200, body.getBytes("UTF-8").length);
            ex.getResponseBody().write(body.getBytes("UTF-8"));
            ex.close();
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        CommonSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.init(RuntimeEnvironment.getApplication());
        TaskManager.init5();
        // as MeshowApp.initModules: the data service that a login reports the signed-in account to
        ModuleLoader.init();
        MeshowCallbacks.install();
        listenerId = MessageCenter.getInstance().registerListener(msg -> {
            if (msg.getMessageType() == 10001013 || msg.getMessageType() == 40000021) {
                results.add(msg);
            }
        });
    }

    @After
    public void stop() {
        MessageCenter.getInstance().unregisterListener(listenerId);
        HttpManager.getInstance().release();
        CommonSettings.clearLoginState(); // the next test starts signed out
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    private AppMessage login(Runnable request) throws Exception {
        request.run();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        AppMessage result = results.poll();
        assertNotNull("no login result reached the screens", result);
        return result;
    }

    @Test
    public void aGoodReplySignsTheUserInWithTheParsedProfile() throws Exception {
        loginAnswer = "{\"TagCode\":\"00000000\",\"token\":\"tok-77\",\"userId\":4711,\"nickname\":\"Ann\",\"gender\":1,"
                + "\"pathPrefix\":\"http://img/\",\"portrait_path_128\":\"a.jpg\",\"actorTag\":0,\"richLevel\":3}";
        AppMessage result = login(() -> HttpManager.getInstance().buildChatRequest(40, "9001", "13800000000"));

        JSONObject request = new JSONObject(logins.poll());
        assertEquals("9001", request.getString("account"));
        assertEquals(40, request.getInt("loginType"));
        assertEquals("13800000000", request.getString("isbind"));
        assertEquals(0L, result.getRc());

        AppSettings settings = AppSettings.getInstance();
        assertFalse(settings.needLogin());
        assertEquals(4711L, settings.getUserId());
        assertEquals("Ann", settings.getNickName());
        assertEquals("http://img/a.jpg", CommonSettings.getInstance().getAvatarUrl());
        assertEquals("tok-77", settings.getToken());
        assertEquals("9001", settings.getLoginAccount());
    }

    // Loading's start for a user who signed in with an account: the stored credential goes out as a login
    @Test
    public void theStoredCredentialLoginOfTheStartIsALogin() throws Exception {
        loginAnswer = "{\"TagCode\":\"00000000\",\"token\":\"tok-78\",\"userId\":4712,\"nickname\":\"Bea\"}";
        AppMessage result = login(() -> HttpManager.getInstance().requestFollowStatus("saved-credential", false));

        String sent = logins.poll();
        assertNotNull("the stored-credential login never reached the server as a login", sent);
        JSONObject request = new JSONObject(sent);
        assertEquals("saved-credential", request.getString("account"));
        assertEquals(0L, result.getRc());
        assertEquals(4712L, AppSettings.getInstance().getUserId());
        assertEquals("tok-78", AppSettings.getInstance().getToken());
    }

    @Test
    public void aFailureTagLeavesTheUserSignedOut() throws Exception {
        loginAnswer = "{\"TagCode\":\"1070103\",\"token\":\"tok-77\",\"userId\":4711,\"nickname\":\"Ann\"}";
        AppMessage result = login(() -> HttpManager.getInstance().buildChatRequest(40, "9001", null));

        assertEquals(1070103L, result.getRc());
        assertTrue(AppSettings.getInstance().needLogin());
        assertNull(AppSettings.getInstance().getToken());
        assertEquals(0L, AppSettings.getInstance().getUserId());
    }
}
