package com.galmeto.kkpush.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants.RoomFlags;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.notification.NotificationHelper;
import com.galmeto.kkpush.notification.NotificationMessage;
import com.galmeto.kkpush.room.BaseRoomFragment;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.push.fragment.*;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// An anchor starts a live (RoomCommonUtils.startCommonLive): the push room (KKPushRoomActivity on BaseKKPushRoom) opens on
// the preview page, with the live pages PushFragmentFactory gives behind it, and asks the server for its room socket and
// push addresses. The room goes only as far as onCreate (its pages' views are made in the runs from the start: GoLiveTest
// and the tests of the other live modes).
// The push engine's native library is the stand-in libpushengine, and the gift renderer's native
// calls (org.cocos2dx.lib.GiftPlayCenter) answer 0 (robolectric.properties instruments that package for every test).
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class KKPushRoomActivityTest {

    private HttpServer server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private ActivityController<KKPushRoomActivity> controller;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String query = URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), "UTF-8");
            requests.add(query);
            String body = query.startsWith("roomId=") ? "{\"ErrTag\":0,\"roomId\":42,\"ws\":\"ws://127.0.0.1:1\"}"
                    : "{\"TagCode\":\"0\",\"pushStream\":\"rtmp://127.0.0.1:1/live\",\"pushCode\":\"k42\"}";
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        ServerUrlEnv.setServerAddress("http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app, 15, false);
        AppSettings.init(app);
        PushSettings.init(app);
        CommonSettings.getInstance().setUserId(42L);
        CommonSettings.getInstance().setToken("token-42");
        CommonSettings.getInstance().getProfile().setRoomId(42L);

        Activity hall = Robolectric.buildActivity(Activity.class).setup().get();
        RoomCommonUtils.startCommonLive(hall, 1); // the hall's "start live": the live rules first, then the push room
        Intent push = shadowOf(hall).getNextStartedActivity(); // the latest one
        assertEquals(KKPushRoomActivity.class.getName(), push.getComponent().getClassName());
        assertEquals("com.galmeto.meshow.main.KKPushConventionActivity",
                shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        controller = Robolectric.buildActivity(KKPushRoomActivity.class, push).create();
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
        TaskRegistry.getInstance().cancelAll();
        CommonSettings.clearLoginState();
        server.stop(0);
        ServerUrlEnv.setServerAddress(System.getProperty("server.address"));
    }

    @Test
    public void theRoomOpensOnThePreviewWithTheVerticalLivePageBehindAndAsksForItsAddresses() throws Exception {
        RoomManager pages = RoomManager.getInstance();
        assertEquals(RoomFlags.MODE_PREVIEW, pages.getCurrentFragment().getRoomMode());
        assertTrue(pages.getCurrentFragment() instanceof PreviewFragment);
        assertTrue(pages.getFragment(RoomFlags.PAGE_PORTRAIT) instanceof MeshowVertPushFragment); // the vertical live page
        assertTrue(pages.getFragment(RoomFlags.PAGE_PK) instanceof ProgramPushFragment);
        assertEquals(3, pages.fragmentCount());

        String socket = null, pushUrl = null; // the room socket of room 42, and the push address of anchor 42
        for (String q; (socket == null || pushUrl == null) && (q = requests.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (q.startsWith("roomId=42&userId=42")) socket = q;
            if (q.contains("\"FuncTag\":60001004") && q.contains("\"userId\":42")) pushUrl = q;
        }
        assertTrue("socket address request", socket != null);
        assertTrue("push address request", pushUrl != null);
    }

    @Test
    public void eachRoomModeGetsItsOwnLivePageBoundToTheRoom() {
        KKPushRoomActivity room = controller.get();
        int[] modes = {RoomFlags.MODE_VERT, RoomFlags.MODE_HORI, RoomFlags.MODE_PROGRAM, RoomFlags.MODE_BUY_VERT};
        Class<?>[] pages = {MeshowVertPushFragment.class, MeshowHoriPushFragment.class, ProgramPushFragment.class,
                BuyVertPushFragment.class};
        for (int i = 0; i < modes.length; i++) {
            BaseRoomFragment page = room.createPushPage(modes[i]);
            assertSame(pages[i], page.getClass().getSuperclass());
            assertEquals(modes[i], page.getPageType()); // the key the room finds and shows it by
            assertSame(room, page.getRoom2());
        }
        BaseRoomFragment preview = room.createDefaultPage();
        assertEquals(RoomFlags.MODE_PREVIEW, preview.getPageType());
        ActivityController<KKPushRoomActivity> closing = controller;
        controller = null;
        closing.destroy(); // a closed room lets its pages go
        assertNull(preview.getRoom2());
        assertEquals(0, RoomManager.getInstance().fragmentCount());
    }

    @Test
    public void itsPreviewOpensACameraThatGivesNo16To9Size() {
        for (int id = 0; id < 2; id++) { // the device's back and front cameras, with the host's 4:3 preview sizes only
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Intent push = controller.get().getIntent();
        controller.destroy();
        long before = cameraMessages();
        controller = Robolectric.buildActivity(KKPushRoomActivity.class, push).create(); // the room again: its preview
        ShadowLooper.idleMainLooper();
        assertEquals("the camera message", before, cameraMessages());
    }

    @Test
    public void itsNotificationsCountDownARepeatedMessageToItsEnd() {
        KKPushRoomActivity room = controller.get();
        NotificationHelper helper = NotificationHelper.getInstance(room).getInstanceFor(ResUtil.getDrawableId("app_icon"));
        List<Integer> left = new ArrayList<>();
        boolean[] finished = {false};
        helper.postRepeatedMessage(3, 1000, new NotificationMessage("3", "Live", "3"), new NotificationHelper.RepeatCallback() {
            @Override
            public NotificationMessage next(int remain, NotificationMessage lastMessage) {
                left.add(remain);
                return new NotificationMessage(String.valueOf(remain), "Live", String.valueOf(remain));
            }

            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // a message a second: 3, 2, 1, then the end
        assertEquals(Arrays.asList(2, 1), left);
        assertTrue(finished[0]);
        NotificationManager notifications = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("1", String.valueOf(shadowOf(notifications).getNotification(0).tickerText));
    }

    /** The dialogs shown with the app's camera message (the one a preview whose camera failed to open shows). */
    private static long cameraMessages() {
        String message = RuntimeEnvironment.getApplication().getString(R.string.kk_permission_camera);
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> UserRun.find(d.getWindow().getDecorView(), message) != null).count();
    }
}
