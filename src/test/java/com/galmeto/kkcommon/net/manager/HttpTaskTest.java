package com.galmeto.kkcommon.net.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.callback.SettingRequest;
import com.galmeto.kkcommon.parser.CheckInParser;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The "me" tab's task list (MeFragment): a SettingRequest goes through TaskRegistry to the server, CheckInParser reads
// the reply, and the callback gets the parsed tasks; a failure is shown as a toast and reaches the callback with its code.
// The app's base Application is used because the error toast reads its text through it.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class HttpTaskTest {

    private HttpServer server;
    private volatile String answer;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private final BlockingQueue<CheckInParser> results = new LinkedBlockingQueue<>();
    private Context context;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meShow/entrance", ex -> {
            requests.add(URLDecoder.decode(ex.getRequestURI().getRawQuery().substring("parameter=".length()), "UTF-8"));
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
        CommonSettings.init(context);
        TaskManager.init5();
    }

    @After
    public void stop() throws Exception {
        // a task leaves the registry right after its callback; an equal one submitted before that would be dropped
        for (int i = 0; i < 100 && !TaskRegistry.getInstance().tasksByTag.get("all").isEmpty(); i++) {
            Thread.sleep(20);
        }
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    private CheckInParser send() throws Exception {
        ResultCallback<CheckInParser> callback = results::add;
        TaskRegistry.getInstance().submit(new SettingRequest(context, callback));
        CheckInParser result = null;
        for (int i = 0; i < 500 && result == null; i++) { // the answer reaches its callback on the main thread
            ShadowLooper.idleMainLooper();
            result = results.poll(20, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    @Test
    public void theTaskListIsRequestedAndParsed() throws Exception {
        answer = "{\"TagCode\":\"00000000\",\"userTaskList\":["
                + "{\"taskId\":10000027,\"status\":1,\"taskdesc\":\"Check in\",\"getGoldCoin\":20,\"times\":1},"
                + "{\"taskId\":10000023,\"status\":0,\"taskdesc\":\"Share a room\",\"getGoldCoin\":50}],"
                + "\"checkIn_10000027_info\":{\"checkinReward\":[{\"1\":5},{\"2\":8},{\"3\":12}],"
                + "\"signInDays\":[1,2],\"checkedDays\":2,\"indexDay\":3}}";
        CheckInParser result = send();

        JSONObject request = new JSONObject(requests.poll(1, TimeUnit.SECONDS));
        assertEquals(51050211, request.getInt("FuncTag"));
        assertEquals(2, request.getInt("platform"));
        assertTrue(result.isSuccess());
        assertEquals(2, result.items.size());
        assertEquals(10000027L, result.items.get(0).id);
        assertEquals(1, result.items.get(0).rank);
        assertEquals("Check in", result.items.get(0).name);
        assertEquals(50, result.items.get(1).count);
        assertEquals(2, result.checkIn10000027.count);
        assertEquals(3, result.checkIn10000027.level);
        assertEquals(Arrays.asList(5, 8, 12), result.checkIn10000027.seatIds);
        assertEquals(Arrays.asList(1, 2), result.checkIn10000027.userIds);
        assertNull(result.checkIn10000028);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailureTagReachesTheCallbackAndIsShownAsAToast() throws Exception {
        answer = "{\"TagCode\":\"10000000\"}";
        CheckInParser result = send();

        assertFalse(result.isSuccess());
        assertEquals(10000000L, result.getCode());
        assertNull(result.items);
        assertEquals(context.getString(R.string.kk_error_no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerThatIsNoJsonCountsAsUnknownError() throws Exception {
        answer = "<html>502 Bad Gateway</html>";
        CheckInParser result = send();

        assertEquals(-1L, result.getCode());
        assertNull(result.items);
        assertEquals(context.getString(R.string.kk_error_unknow), ShadowToast.getTextOfLatestToast());
    }
}
