package com.galmeto.meshow.main.one2one;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkpush.activity.GoLiveTest;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.one.room.One2OneRoom;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The main screen's video chat tab lists the actors' skills (51060104); a skill in its detail state opens another actor's
// skill details (51060102), whose video call button calls her: the one-to-one room opens as her guest (CallLauncher) and connects;
// its pomelo socket starts the call at her price, and hang-up closes the room with the call's summary in the chat with her
// and the balance lowered by the minute begun (71100009). The tab's video tiles (50001105) call the actor shown.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoLiveTest.DeviceMicrophone.class)
public class VideoChatTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aSkillFromTheVideoChatTabOpensItsDetailsAndItsCall() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, main.getString(R.string.kk_navigation_video_chat)).getParent());
        UserRun.waitForText(main, "Cat");
        // the free ticket button (50001110's url) slides out by its width as the list is scrolled up, and back as it returns
        TextView ticket = main.findViewById(R.id.free_ticket);
        UserRun.waitFor(() -> ticket.isShown() && ticket.getText().toString().equals(main.getString(R.string.kk_1v1video_freeticket, "2")));
        View list = main.findViewById(R.id.listview);
        for (int i = 0; i < 3; i++) {
            UserRun.swipe(list, 0.5f, 0.9f, 0.5f, 0.1f);
        }
        UserRun.waitFor(() -> ticket.getTranslationX() == CommonUtil.dpToPx(75));
        for (int i = 0; i < 4; i++) {
            UserRun.swipe(list, 0.5f, 0.1f, 0.5f, 0.9f);
        }
        UserRun.waitFor(() -> ticket.getTranslationX() == 0);
        UserRun.click(main.findViewById(R.id.start_menu)); // the top bar's start menu shows its entries, which back closes
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.start_video) != null);
        back(UserRun.popup());
        UserRun.click(UserRun.waitForText(main, "Ann"));
        SkillDetailActivity skill = UserRun.next(SkillDetailActivity.class);
        UserRun.waitForText(skill, "Songs on request");
        UserRun.click(skill.findViewById(R.id.video_talk_tv));
        One2OneRoom room = UserRun.next(One2OneRoom.class);
        assertEquals(0, room.getIntent().getIntExtra("key_role", -1));
        assertEquals(10001, ((RoomNode) room.getIntent().getSerializableExtra("key_room_info")).userId);
        UserRun.waitFor(() -> ((TextView) room.findViewById(R.id.bottom_notice)).getText().toString()
                .startsWith(room.getString(R.string.kk_one_2_one_room_status_connecting_tip)));
        // Her socket answers: the call runs at her price a minute; hung up, the room closes and is destroyed without an
        // error, and the chat with her shows the call's length; the me tab shows Bob's 1200 less the minute begun.
        UserRun.waitForText(room, room.getString(R.string.kk_one2one_guest_money_label, "100"));
        UserRun.waitFor(() -> "Ann".equals(((TextView) room.findViewById(R.id.name)).getText().toString())); // her name (71100006) in the header
        // her follow in the room's header follows her; the call's gift opens the gift panel, whose back closes it
        UserRun.click(room.findViewById(R.id.follow));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.startsWith("10003001 ") && m.contains("10001")));
        UserRun.click(room.findViewById(R.id.one2one_gift_layout));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.pop_gift_grid_root) != null
                && UserRun.find(UserRun.popup(), "Rose") != null);
        back(UserRun.popup());
        UserRun.click(room.findViewById(R.id.one2one_hang_up_layout));
        UserRun.waitFor(room::isFinishing);
        UserRun.closed(room);
        UserRun.click(skill.findViewById(R.id.private_chat));
        MeshowIMDetailActivity chat = UserRun.next(MeshowIMDetailActivity.class);
        UserRun.waitForText(chat, room.getString(R.string.kk_video_duration, "00:0"));
        UserRun.back(chat);
        UserRun.back(skill);
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.waitFor(() -> main.findViewById(R.id.me_money) != null
                && "1,100".equals(((TextView) main.findViewById(R.id.me_money)).getText().toString()));
        // the tab's video tiles show the actors who take calls (50001105): Ann's tile calls her, her name in the room's header
        UserRun.click((View) UserRun.waitForText(main, main.getString(R.string.kk_navigation_video_chat)).getParent());
        UserRun.waitFor(() -> main.findViewById(R.id.video_layout_1) != null
                && !main.findViewById(R.id.video_layout_1).findViewById(R.id.refresh_video).isShown()); // her tile, no refresh
        UserRun.click(main.findViewById(R.id.video_layout_1));
        UserRun.waitForText(UserRun.next(One2OneRoom.class), "Ann");
    }

    /** The back key, pressed on a popup. */
    private static void back(View popup) {
        UserRun.backKey(popup);
        UserRun.waitFor(() -> UserRun.popup() == null);
    }
}
