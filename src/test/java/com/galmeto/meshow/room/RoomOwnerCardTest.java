package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.room.widget.FlutterView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

// The owner's card in a room entered from the hot list, whose player plays the room's own stream (as Dan's does his),
// its loading view showing its picture until the stream's first picture, when its video view shows: a tap on the
// owner's name asks the room socket for the owner's summary (10010320) and the room's card popup shows the owner; her
// name card, from its avatar, keeps the room she is in when its room button is tapped. Then, entering Dan's room, two nobles' entrances (10010871) show
// their names one after the other; entering Cat's room, the expression rain (10010829) falls and ends, each time Bob
// enters it.
@RunWith(RobolectricTestRunner.class)
public class RoomOwnerCardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aTapOnTheOwnerOpensTheOwnersCard() {
        UserRun.decoder(3000); // a slow network: a stream's first picture three seconds after it starts
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        RoomRun.tapInHotList(main, "Ann");
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        ImageView loading = room.findViewById(R.id.video_loading); // its picture: assets kktv/res/kk_video_loading.png
        UserRun.waitFor(() -> loading.isShown() && loading.getDrawable() instanceof LoadingAnimation
                && ((LoadingAnimation) loading.getDrawable()).isRunning());
        ViewGroup video = room.findViewById(R.id.video_view);
        assertEquals(View.INVISIBLE, video.getVisibility()); // no picture yet
        UserRun.waitFor(() -> RoomRun.plays(10001) && !loading.isShown()); // her room's player plays her room's stream (60001002)
        // its first picture shows: the video view and its surface, sized, over the background picture (drawn before it)
        ViewGroup screen = (ViewGroup) video.getParent();
        assertTrue(video.isShown() && video.getChildAt(0).isShown() && video.getWidth() > 0 && video.getHeight() > 0
                && screen.indexOfChild(room.findViewById(R.id.bg_image_view)) < screen.indexOfChild(video));
        UserRun.waitFor(() -> "Ann".equals(((TextView) room.findViewById(R.id.room_fk_name)).getText().toString()));
        UserRun.click(room.findViewById(R.id.room_fk_name));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        assertTrue(UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10010320,\"userId\":10001")));
        assertEquals(View.VISIBLE, UserRun.popup().findViewById(R.id.user_attention).getVisibility());

        // her name card, from the card's avatar: its room button keeps the room she is in (one room screen, singleTask)
        UserRun.click(UserRun.popup().findViewById(R.id.anchorinfo_head));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Ann".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        UserRun.click(UserRun.find(card.getWindow().getDecorView(), card.getString(R.string.kk_room_go_in)));
        assertSame(room, UserRun.next(KKRoomActivity.class));
        assertTrue(card.isDestroyed());
        UserRun.waitFor(() -> "Ann".equals(((TextView) room.findViewById(R.id.room_fk_name)).getText().toString()));

        // in Dan's room two nobles enter (10010871 twice on entering): Ann's entrance shows her name, then Cat's, then none
        UserRun.back(room);
        KKRoomActivity dan = RoomRun.enterFromHotList(main, "Dan");
        UserRun.waitFor(() -> RoomRun.plays(10004)); // and his, his
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Cat") != null);
        UserRun.waitFor(() -> UserRun.popup() == null);
        UserRun.back(dan);

        // in Cat's room the expression rain (10010829 on entering) falls and ends; entered again, it falls again (the
        // host's frames come as the clock goes, as on a phone, not each icon's fall to its end at once)
        ShadowChoreographer.setPaused(true);
        for (int entered = 0; entered < 2; entered++) {
            RoomRun.tapInHotList(main, "Cat");
            KKRoomActivity cat = UserRun.next(KKRoomActivity.class);
            UserRun.waitFor(() -> cat.findViewById(R.id.flutter_view) != null && ((ViewGroup) cat.findViewById(R.id.flutter_view)).getChildCount() > 0);
            ViewGroup rain = cat.findViewById(R.id.flutter_view);
            assertTrue(rain.isShown() && ((ImageView) rain.getChildAt(0)).getDrawable() != null);
            UserRun.waitFor(() -> rain.getChildCount() == 0 && !((FlutterView) rain).isRunning());
            UserRun.back(cat);
        }
        ShadowChoreographer.setPaused(false);
    }
}
