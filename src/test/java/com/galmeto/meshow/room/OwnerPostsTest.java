package com.galmeto.meshow.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.dynamic.NewsVideoPlayerActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.episode.VideoListActivity;
import com.galmeto.meshow.main.mynamecard.PlayBackActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The owner's name card from a room (the owner card's avatar): its videos row opens her videos' list; its posts grid shows
// the server's video and picture posts; the video opens the news video player with the video's address, the picture the
// photo viewer; her playbacks' screen (the card's playback intent) shows the server's playback with its text, picture and
// length.
@RunWith(RobolectricTestRunner.class)
public class OwnerPostsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theOwnersPostsOpenThePlayerAndTheViewer() {
        KKRoomActivity room = RoomRun.enterFromHotList("bob", "bob-pass", "Ann");
        UserRun.click(room.findViewById(R.id.room_fk_name));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.find(UserRun.popup(), "Ann") != null);
        UserRun.click(UserRun.popup().findViewById(R.id.anchorinfo_head));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitForText(card, "(1)"); // her videos (50001113, 86010001): the videos row with their count
        UserRun.click(card.findViewById(R.id.video_rl));
        UserRun.waitForText(UserRun.next(VideoListActivity.class), "01:00:00");
        ListView posts = card.findViewById(R.id.body_list);
        UserRun.waitFor(() -> posts.getCount() > 2);
        posts.setSelection(1); // the user scrolls down past the card's head to its posts' tabs
        UserRun.waitFor(() -> card.findViewById(R.id.image_dynamic) != null);
        UserRun.click(card.findViewById(R.id.image_dynamic));
        posts.setSelection(2); // and to the grid's first row
        UserRun.waitFor(() -> card.findViewById(R.id.img2) != null && card.findViewById(R.id.img2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.findViewById(R.id.play_view1).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.play_view2).getVisibility());

        UserRun.click(card.findViewById(R.id.img1));
        NewsVideoPlayerActivity player = UserRun.next(NewsVideoPlayerActivity.class);
        assertTrue(player.getIntent().getStringExtra("mediaUrl").endsWith("/file/video711.mp4"));

        UserRun.click(card.findViewById(R.id.img2));
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals("Stage lights", ((TextView) viewer.findViewById(R.id.dynamic_tv)).getText().toString());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.photoview_scroll)).getAdapter().getCount());

        // her playbacks, with the intent of the card's playback title (a section the card never shows): the row shows
        // the playback's text, its picture from the server and its length
        PlayBackActivity playbacks = Robolectric.buildActivity(PlayBackActivity.class,
                new Intent(card, PlayBackActivity.class).putExtra("key_userId", 10001L)).setup().get();
        UserRun.waitForText(playbacks, "Last ni...");
        assertEquals("01:00:00", ((TextView) playbacks.findViewById(R.id.time_tv)).getText().toString());
        ImageView picture = playbacks.findViewById(R.id.playback_img);
        Drawable.ConstantState placeholder = playbacks.getResources().getDrawable(R.drawable.kk_mobile_default_pic).getConstantState();
        UserRun.waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getConstantState() != placeholder);
    }
}
