package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment;
import com.galmeto.meshow.userreport.UserReport;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// A guest taking a seat in a room entered from the hot list: with the room's seats open (61000003), the room server's seat
// message (61000010) puts the guest, whom the audience list lacks, in the room's seats; the guest's profile is asked of
// the room socket (10010320) for the seat, not shown as a card; the audience button's list shows the guest on top, and his
// row opens his card, whose follow follows him and whose close closes it; the list's back closes the list. The
// seats' mic entry opens the mic preview, whose request asks the room server for a seat (61000005); his card's @, from the
// list again, puts his name in the chat input, its more opens his report, and its private chat opens the room's private chat with him,
// where a typed line goes out and shows, and the room stays up while the unread count follows. With the guests laid out on the
// stream (61000015, 61000018), a tap on Dan's video opens his card; a sideways swipe clears the screen and back, and the cleared
// screen's exit asks first while his seat is asked for, the floating mic button, tapped, is not left pressed, and the mic
// taken from him (61000011) closes his seat's preview three seconds later; the hot list's swipes up and down go to its next room and back, where
// the cleared screen's exit leaves; in Lou's audio room, its seats open, the request button asks for a seat (61000005)
// and turns to cancelling it; a room entered from the Singing tab swipes through that tab's rooms. Bob, seated himself,
// finds no landscape item in the more menu, and the room's seats closed, finds it again.
@RunWith(RobolectricTestRunner.class)
public class RoomSeatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aGuestTakingASeatShowsInTheSeats() throws InterruptedException {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        KKRoomActivity room = RoomRun.enterFromHotList(main, "Ann");
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000003,\"roomLiveMode\":2}"); // the room's seats open
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000010,\"liveUser\":{\"userId\":10004,\"nickname\":\"Dan\",\"state\":1}}");
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010320,\"userId\":10004")));
        for (int i = 0; i < 20; i++) { // the profile's answer comes back meanwhile: no card pops up for it
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        assertTrue(UserRun.popup() == null || UserRun.find(UserRun.popup(), "Dan") == null);
        UserRun.click(RoomRun.shown(room, R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Dan") != null);

        // Dan's row opens his card, whose follow follows him (10003001) and whose close closes it; the list's back closes it
        View audience = UserRun.popup();
        UserRun.click((View) UserRun.find(audience, "Dan").getParent());
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.user_attention) != null);
        View card = UserRun.popup();
        UserRun.click(card.findViewById(R.id.user_attention));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.startsWith("10003001 ") && m.contains("\"followedIds\":10004"))
                && room.getString(R.string.kk_follow_success).equals(ShadowToast.getTextOfLatestToast()));
        UserRun.click(card.findViewById(R.id.close_icon));
        UserRun.waitFor(() -> !card.isShown());
        UserRun.click(audience.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> !audience.isShown());

        // the seats' mic entry opens the mic preview, whose request asks the room server for a seat (61000005)
        UserRun.click(room.findViewById(R.id.mic_idle_layout));
        UserRun.waitFor(() -> room.findViewById(R.id.kk_vert_mic_request_or_end_onlive).isShown());
        UserRun.click(room.findViewById(R.id.kk_vert_mic_request_or_end_onlive));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":61000005")));

        // his card again, from the list: its @ puts his name in the chat input
        UserRun.click(RoomRun.shown(room, R.id.btn_audience));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Dan") != null);
        UserRun.click((View) UserRun.find(UserRun.popup(), "Dan").getParent());
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.public_chat_view) != null);
        View danCard = UserRun.popup();
        UserRun.click(danCard.findViewById(R.id.public_chat_view));
        UserRun.waitFor(() -> ((TextView) room.findViewById(R.id.chat_edit)).getText().toString().contains("Dan"));

        // its more opens the report of him
        UserRun.click(danCard.findViewById(R.id.more_icon));
        UserReport report = UserRun.next(UserReport.class);
        assertEquals(10004, report.getIntent().getLongExtra("com.galmeto.meshow.room.UserReport.toUserId", 0));
        UserRun.back(report);

        // and its private chat, the card still up, opens the room's private chat with him
        UserRun.click(danCard.findViewById(R.id.private_chat_view));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.kk_title_text) != null
                && "Dan".contentEquals(((TextView) UserRun.popup().findViewById(R.id.kk_title_text)).getText()));
        View chat = UserRun.popup();
        ((TextView) chat.findViewById(R.id.edt_input)).setText("Hi Dan");
        UserRun.click(chat.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.find(chat, "Hi Dan") != null);
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        assertTrue(chat.isShown() && !room.isFinishing());
        UserRun.backKey(chat);
        UserRun.backKey(danCard);

        // a tap on Dan's video, as the room server lays the guests out (61000015, 61000018), opens his card
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000015,\"templateId\":30916}");
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000018,\"positions\":[10001,10004]}");
        View videos = room.findViewById(R.id.mic_info_layout);
        UserRun.waitFor(() -> UserRun.find(videos, "Dan") != null);
        UserRun.click(UserRun.find(videos, "Dan"));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Dan") != null
                && UserRun.popup().findViewById(R.id.user_attention) != null);
        UserRun.backKey(UserRun.popup());

        // a sideways swipe clears the screen, the room's controls aside, and a swipe back brings them back; cleared again,
        // its exit asks first, as Bob has asked for a seat, and the dialog's cancel keeps him in the room
        View page = (View) RoomRun.shown(room, R.id.can_clear).getParent();
        View gift = RoomRun.shown(room, R.id.btn_gift);
        UserRun.swipe(page, 0.1f, 0.5f, 0.9f, 0.5f);
        UserRun.waitFor(() -> !gift.getGlobalVisibleRect(new android.graphics.Rect()));
        UserRun.swipe(page, 0.9f, 0.5f, 0.1f, 0.5f);
        UserRun.waitFor(() -> gift.getGlobalVisibleRect(new android.graphics.Rect()) && !RoomRun.shown(room, R.id.btn_exit_in_clear).isShown());
        UserRun.swipe(page, 0.1f, 0.5f, 0.9f, 0.5f);
        UserRun.click(RoomRun.shown(room, R.id.btn_exit_in_clear));
        String stay = room.getString(R.string.kk_meshow_mic_end_mic_cancel);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), stay) != null);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), stay));
        UserRun.swipe(page, 0.9f, 0.5f, 0.1f, 0.5f);
        UserRun.waitFor(() -> gift.getGlobalVisibleRect(new android.graphics.Rect()) && !room.isFinishing());

        // his seat asked for, the floating mic button shows; tapped, not dragged before, it is not left pressed
        View mic = room.findViewById(R.id.mic_btn);
        UserRun.waitFor(mic::isShown);
        UserRun.click(mic);
        assertFalse(mic.isSelected());

        // the room server takes the mic from him while he asks for the seat (61000011) and no removal follows: his preview at
        // the seat closes three seconds later
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000011,\"reason\":2}");
        UserRun.waitFor(() -> room.getString(R.string.kk_meshow_mic_disable_and_wait_retry).equals(ShadowToast.getTextOfLatestToast()));
        View preview = room.findViewById(R.id.kk_vert_mic_enlarge_root);
        assertTrue(preview.isShown());
        for (int i = 0; i < 40; i++) { // four seconds
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        assertFalse(preview.isShown());

        // entered from the hot list: a swipe up enters its next room, Cat's, and a swipe down the previous, Ann's again,
        // where the cleared screen's exit leaves the room
        UserRun.swipe(page, 0.5f, 0.75f, 0.5f, 0.1f);
        KKRoomActivity cat = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> "Cat".contentEquals(((TextView) RoomRun.shown(cat, R.id.room_fk_name)).getText()));
        RoomRun.aSecond(); // the user looks at Cat's room a second
        UserRun.swipe((View) RoomRun.shown(cat, R.id.can_clear).getParent(), 0.5f, 0.1f, 0.5f, 0.75f);
        KKRoomActivity ann = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> "Ann".contentEquals(((TextView) RoomRun.shown(ann, R.id.room_fk_name)).getText()));
        UserRun.swipe((View) RoomRun.shown(ann, R.id.can_clear).getParent(), 0.1f, 0.5f, 0.9f, 0.5f);
        UserRun.click(RoomRun.shown(ann, R.id.btn_exit_in_clear));
        UserRun.waitFor(ann::isFinishing);
        UserRun.closed(ann);

        // in Lou's audio room, its seats open (61000003), the request button asks the room server for a seat (61000005)
        // and turns to cancelling it; the phone allows the app its microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        KKRoomActivity lou = RoomRun.enterFromHotList(main, "Lou");
        UserRun.server().toRoom(10007, "{\"MsgTag\":61000003,\"roomLiveMode\":2}");
        View request = lou.findViewById(R.id.mic_idle_layout);
        UserRun.waitFor(request::isShown);
        int asked = UserRun.server().received.size();
        UserRun.click(request);
        UserRun.waitFor(() -> UserRun.server().received.subList(asked, UserRun.server().received.size()).stream()
                .anyMatch(m -> m.contains("\"MsgTag\":61000005")));
        UserRun.waitFor(() -> lou.getString(R.string.kk_meshow_audio_cancel_request_mic)
                .contentEquals(((TextView) lou.findViewById(R.id.req_mic_tv)).getText()));
        UserRun.click(request);
        UserRun.back(lou);

        // entered from the Singing tab (Ann, Cat, Dan), Cat's room swipes up to Dan's, down to Cat's and on to Ann's
        UserRun.click(UserRun.waitForText(main, "Singing"));
        RoomRun.tapInList(main.getSupportFragmentManager().getFragments().stream() // the home screen's pages are its own fragments
                .flatMap(home -> home.getChildFragmentManager().getFragments().stream()).filter(tab -> tab instanceof ChannelFragment
                && ((ChannelFragment) tab).channel == 3).map(tab -> ((ChannelFragment) tab).getListView()).findFirst().get(), "Cat");
        String[] owners = {"Cat", "Dan", "Cat", "Ann"}; // entered, then swiped up, down and down
        KKRoomActivity at = UserRun.next(KKRoomActivity.class);
        for (int step = 0; ; step++) {
            KKRoomActivity shows = at;
            String owner = owners[step];
            UserRun.waitFor(() -> RoomRun.shown(shows, R.id.room_fk_name) != null
                    && owner.contentEquals(((TextView) RoomRun.shown(shows, R.id.room_fk_name)).getText()));
            if (step == owners.length - 1) {
                break;
            }
            RoomRun.aSecond(); // a second in each room
            float from = step == 0 ? 0.75f : 0.1f; // up, then down
            UserRun.swipe((View) RoomRun.shown(shows, R.id.can_clear).getParent(), 0.5f, from, 0.5f, 0.85f - from);
            at = UserRun.next(KKRoomActivity.class);
        }

        // in Ann's room Bob takes a seat himself, and the more menu has no landscape item while he sits; the room's seats
        // closed (61000003, another mode), the menu has it again
        KKRoomActivity seated = at;
        String landscape = seated.getString(R.string.kk_room_menutitle_screen_h);
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000003,\"roomLiveMode\":2}");
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000010,\"liveUser\":{\"userId\":10002,\"nickname\":\"Bob\",\"state\":1}}");
        RoomRun.aSecond();
        assertTrue(UserRun.find(moreMenu(seated), landscape) == null);
        UserRun.backKey(UserRun.popup());
        UserRun.server().toRoom(10001, "{\"MsgTag\":61000003,\"roomLiveMode\":1}");
        RoomRun.aSecond();
        GridView menu = moreMenu(seated);
        UserRun.waitFor(() -> UserRun.find(menu, landscape) != null);
    }

    /** The room's more menu, opened and scrolled down to its last row. */
    private static GridView moreMenu(KKRoomActivity room) throws InterruptedException {
        UserRun.click(RoomRun.shown(room, R.id.btn_more));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_more_grid_root) != null);
        GridView menu = UserRun.popup().findViewById(R.id.pop_more_grid_root);
        menu.setSelection(menu.getCount() - 1); // the user scrolls the menu down
        RoomRun.aSecond();
        return menu;
    }
}
