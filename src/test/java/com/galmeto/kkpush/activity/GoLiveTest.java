package com.galmeto.kkpush.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.engine.live.MAudioRecord;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.RoomConstants.RoomFlags;
import com.galmeto.kkpush.room.RoomManager;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.push.fragment.MeshowVertPushFragment;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

// Going live from the main screen's "Go live" against the server stand-in: an actor (the login carried her room and
// actor tag, the apply state says passed, her phone is bound) gets the push room of her own room; its start-live tap
// connects the room socket, the room moves from the preview to its live page and asks the server to start the push,
// whose answer starts it (the sender's stand-in refuses the connection: the push fails, which no page shows); its top bar
// shows her name once the room's info has come, and its tap opens her card, which its close closes, opening no page; its
// audience button opens the room's rank, whose today tab and week list Bob, who gave her two Roses over his own socket
// and two more as a hit again (her page's gift banner counts 1, then 2), with the 40 he gave, and his row his card, and whose back closes it;
// the live page's chat input, tapped, brings the keyboard and puts a line on the room socket, whose echo shows in its chat
// list; the keyboard lowered, the input row stays for a second line; her more menu's game panel switches the room's game
// to Fish and then to no game, each confirmed, which Cat, watching, hears (10010421); the PK popup shows the server's season; the input row stays
// for a third after the PK panel's battle situation, opened (its rule tab turns its page) and closed, and with the happy PK's matching button shown; its record button records
// the live to a file and stops; its more menu's camera switch turns to the back camera, whose flash entry shows instead of
// the mirror, and its share opens the share popup with its channels; its exit, confirmed, leaves the room. The device has
// a back and a front camera, an AAC encoder, an audio output of 44100 Hz and a microphone.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoLiveTest.DeviceAudio.class, GoLiveTest.DeviceMicrophone.class})
public class GoLiveTest {

    /** The device's primary audio output (AudioManager's output sample rate and frames per buffer). */
    @Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
    public static class DeviceAudio extends ShadowAudioSystem {
        @Implementation
        protected static int getPrimaryOutputSamplingRate() {
            return 44100;
        }

        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 256;
        }
    }

    /** The device's microphone: its minimum buffer holds whole frames (a tenth of a second), and it starts. */
    @Implements(AudioRecord.class)
    public static class DeviceMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return sampleRate / 10 * channelCount * (audioFormat == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2);
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.SUCCESS;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    /** The device's cameras, 0 (back) and 1 (front) with a 16:9 preview, and its AAC encoder. */
    static void device() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            shadowOf(camera.getParameters()).addSupportedPreviewSize(1280, 720);
            camera.release();
        }
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    @Test
    public void anActorGoesLiveInHerRoomRecordsAndLeaves() throws Exception {
        device();
        KKPushRoomActivity room = pushRoom("ann");
        assertEquals(10001L, room.getRoomId());
        assertEquals(RoomFlags.MODE_PREVIEW, RoomManager.getInstance().getCurrentFragment().getPageType());

        UserRun.click(room.findViewById(R.id.meshow_preview_start_live_btn));
        UserRun.waitFor(() -> RoomManager.getInstance().getCurrentFragment() instanceof MeshowVertPushFragment);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010210")));

        View page = RoomManager.getInstance().getCurrentFragment().getView();
        TextView name = (TextView) page.findViewById(R.id.name); // the top bar: her name, whose tap opens her card
        UserRun.waitFor(() -> name.getText().toString().equals("Ann"));
        UserRun.click(name);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.close_icon)); // its close closes it, and opens no page
        UserRun.waitFor(() -> UserRun.popup() == null);
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(NameUserCard.class.getName(), next.getComponent().getClassName());
        }
        LiveBuyTest.Viewer bob = LiveBuyTest.Viewer.enter(10001, 10002); // Bob, watching, gives her two Roses (10 each)
        bob.send("{\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10001,\"giftCount\":2}");
        UserRun.waitFor(() -> bob.last("10010238") != null);
        UserRun.waitFor(() -> combo(page).equals("1")); // her page's gift banner counts them: 1; two more as a hit again, 2
        bob.send("{\"MsgTag\":10010208,\"giftId\":40001,\"dUserId\":10001,\"giftCount\":2,\"hitAgain\":1}");
        UserRun.waitFor(() -> combo(page).equals("2"));
        UserRun.click(page.findViewById(R.id.btn_audience)); // the audience button: the room's rank, closed by its back
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), room.getString(R.string.kk_room_rank_all)) != null);
        View rank = UserRun.popup();
        ViewPager pages = (ViewPager) rank.findViewById(R.id.rank_viewpager); // its today tab lists Bob, too (10010233)
        // today's answer, come before the room kept the rank, is lost: week and today, tapped, ask again
        UserRun.waitFor(() -> UserRun.find(pages.getChildAt(0), "Bob") != null, () -> {
            UserRun.click(rank.findViewById(R.id.rank_tab_week));
            UserRun.click(rank.findViewById(R.id.rank_tab_today));
        });
        UserRun.click(rank.findViewById(R.id.rank_tab_week)); // its week lists Bob with what he gave, his row his card
        UserRun.waitFor(() -> UserRun.find(pages.getChildAt(1), "Bob") != null);
        assertEquals("40", ((TextView) ((View) UserRun.find(pages.getChildAt(1), "Bob").getParent()).findViewById(R.id.money_text)).getText().toString());
        UserRun.click(UserRun.find(pages.getChildAt(1), "Bob"));
        UserRun.waitFor(() -> UserRun.popup() != rank && UserRun.popup() != null && UserRun.find(UserRun.popup(), "Bob") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.close_icon));
        bob.close();
        UserRun.click(rank.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.popup() == null && page.findViewById(R.id.btn_audience).isShown());
        UserRun.click(page.findViewById(R.id.chat_edit)); // her tap on the input brings up the keyboard
        UserRun.keyboardUp();
        chatLineComesBack(page, "Ann");
        UserRun.keyboardDown(); // she lowers it: the input row stays, and her next tap brings the keyboard back
        UserRun.click(page.findViewById(R.id.chat_edit));
        UserRun.keyboardUp();
        chatLineComesBack(page, "Ann", "thanks for coming");
        UserRun.keyboardDown();
        LiveBuyTest.Viewer cat = LiveBuyTest.Viewer.enter(10001, 10003); // Cat watches: her game panel's switches reach Cat
        switchGame(room, page, "Fish"); // the more menu's game: her game panel, where she picks Fish and confirms it
        UserRun.waitFor(() -> cat.last("10010421") != null && cat.last("10010421").get("gameId").getAsLong() == 5);
        switchGame(room, page, room.getString(R.string.kk_meshow_no_game)); // and then no game
        UserRun.waitFor(() -> cat.last("10010421").get("gameId").getAsLong() == 0);
        cat.close();
        UserRun.click(page.findViewById(R.id.btn_pk)); // the PK popup shows the server's season (51060401)
        UserRun.waitFor(() -> "Spring Cup".contentEquals(((TextView) UserRun.popup().findViewById(R.id.season_name)).getText()));
        UserRun.click(UserRun.popup().findViewById(R.id.battle_situation_tv)); // its battle situation, closed by its back
        UserRun.click(UserRun.popup().findViewById(R.id.txt_rule)); // its rule tab turns to its page
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) UserRun.popup().findViewById(R.id.main_view_page)).getCurrentItem() == 2);
        UserRun.click(UserRun.popup().findViewById(R.id.left_bt));
        UserRun.click(page.findViewById(R.id.btn_pk)); // the happy PK: its matching button shows, above the input row
        UserRun.click(UserRun.popup().findViewById(R.id.happy_pk_btn));
        UserRun.waitFor(() -> page.findViewById(R.id.happy_pk_matching_btn).isShown());
        UserRun.click(page.findViewById(R.id.chat_edit)); // the input row is still there for her next line
        UserRun.keyboardUp();
        chatLineComesBack(page, "Ann", "the PK is on");
        UserRun.keyboardDown();

        UserRun.click(page.findViewById(R.id.btn_screen_record)); // the record button: the muxer makes its file, the mic is read
        UserRun.waitFor(() -> recordings().length == 1 && microphones() == 1);
        Thread.sleep(500); // she records for a while
        UserRun.click(page.findViewById(R.id.btn_screen_record)); // again: the recording stops
        UserRun.waitFor(() -> microphones() == 0);

        UserRun.click(page.findViewById(R.id.btn_more)); // the more menu: the front camera's mirror entry shows
        View more = UserRun.popup();
        assertTrue(more.findViewById(R.id.flip_switch_layout).isShown());
        UserRun.click(more.findViewById(R.id.camera_switch_layout)); // the back camera: its flash instead
        assertTrue(more.findViewById(R.id.flash_switch_layout).isShown() && !more.findViewById(R.id.flip_switch_layout).isShown());
        share(more);

        leave(room);
        UserRun.waitFor(room::isFinishing);
    }

    /** The account's push room, from the main screen's "Go live" (signed in from the start). */
    static KKPushRoomActivity pushRoom(String account) {
        MainActivity main = UserRun.signIn(account, account + "-pass");
        UserRun.click(main.findViewById(R.id.actor_start));
        return UserRun.next(KKPushRoomActivity.class);
    }

    /** A line typed in the live page's chat input goes out on the room socket, and the room's echo shows in its chat list. */
    static void chatLineComesBack(View page, String sender) {
        chatLineComesBack(page, sender, "welcome all");
    }

    static void chatLineComesBack(View page, String sender, String line) {
        ((EditText) page.findViewById(R.id.chat_edit)).setText(line);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // she types for a while
        UserRun.click(page.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10010209") && m.contains("\"content\":\"" + line + "\"")));
        ListView chat = (ListView) page.findViewById(R.id.chat_list);
        UserRun.waitFor(() -> UserRun.find(chat, sender + ":" + line) != null);
    }

    /** The more menu's share: the share popup with its channels, which its cancel closes. */
    static void share(View more) {
        UserRun.click(more.findViewById(R.id.btn_share_pop));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.weixin_share_friend) != null);
        assertTrue(UserRun.popup().findViewById(R.id.qq_share).isShown());
        UserRun.click(UserRun.popup().findViewById(R.id.cancel_btn));
    }

    /** The more menu's game: the game panel, whose game of that name is picked, the switch confirmed and its message closed. */
    private static void switchGame(KKPushRoomActivity room, View page, String game) {
        UserRun.click(page.findViewById(R.id.btn_more));
        UserRun.click(UserRun.popup().findViewById(R.id.game_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), game) != null);
        TextView picked = UserRun.find(UserRun.popup(), game);
        UserRun.click(picked.isClickable() ? picked : (View) picked.getParent());
        String apply = room.getString(R.string.kk_push_game_switch_apply_btn);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), apply) != null);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), apply));
        String told = room.getString(R.string.kk_meshow_game_switch_successful, game); // she is told, and her OK closes it
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), told) != null);
        Dialog message = ShadowDialog.getLatestDialog();
        UserRun.click(UserRun.find(message.getWindow().getDecorView(), room.getString(R.string.kk_ok)));
        UserRun.waitFor(() -> !message.isShowing());
    }

    /** The room's exit, confirmed in its dialog. */
    static void leave(KKPushRoomActivity room) {
        UserRun.click(room.findViewById(R.id.btn_exit));
        String finish = room.getString(R.string.kk_push_finish_video);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), finish));
    }

    /** The combo number of the page's gift banner that shows the Rose. */
    private static String combo(View page) {
        View banner = (View) UserRun.find(page, "Rose").getParent();
        return banner.findViewById(R.id.combo_number).isShown() ? ((TextView) banner.findViewById(R.id.num)).getText().toString().trim() : "";
    }

    private static File[] recordings() {
        File[] files = new File(AppConfig.cacheDir).listFiles((dir, name) -> name.endsWith(".mp4"));
        return files == null ? new File[0] : files;
    }

    private static long microphones() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MAudioRecord && t.isAlive()).count();
    }
}
