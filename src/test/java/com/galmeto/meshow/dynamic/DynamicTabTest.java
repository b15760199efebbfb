package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.DynamicPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.widget.DynamicContentView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The dynamic tab against the server stand-in, signed in: its video, hot and attention pages show the server's feeds,
// a topic of the hot page opens its page with the topic's feeds, a comment typed under a feed is posted, the feed's more
// offers its share, which opens the share channels, the feed's picture opens the photo viewer, another feed's follow
// button follows its owner, and a live owner's live button enters her room.
@RunWith(RobolectricTestRunner.class)
public class DynamicTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void thePagesShowTheServersFeedsATopicOpensAndACommentIsPosted() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.waitForText(main, "Music"); // the video page's grid: a feed's topic
        ImageView unread = ((View) main.findViewById(R.id.txt_attention).getParent()).findViewById(R.id.unread_flag);
        assertFalse(unread.isShown()); // the stand-in counts no unread dynamics (10002046), so the attention tab's dot stays hidden
        assertTrue(unread.getDrawable() != null && unread.getDrawable().getIntrinsicWidth() > 0); // the red dot it would draw
        UserRun.click(main.findViewById(R.id.txt_attention));
        UserRun.waitForText(main, "Rehearsal photos for followers");
        UserRun.click(main.findViewById(R.id.txt_hot));
        View feed = feedOf(UserRun.waitForText(main, "New song tonight, come and listen"));
        UserRun.click(feed.findViewById(R.id.complaints_btn));
        View comment = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("Great voice");
        UserRun.click(comment.findViewById(R.id.add_comment));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20006005") && r.contains("Great voice")));
        UserRun.click(feed.findViewById(R.id.more_btn)); // the feed's more offers its share, which opens the channels
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> UserRun.find(menu.getWindow().getDecorView(), main.getString(R.string.kk_room_share)) != null);
        UserRun.click(UserRun.find(menu.getWindow().getDecorView(), main.getString(R.string.kk_room_share)));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.qq_share).isShown());
        UserRun.click(UserRun.popup().findViewById(R.id.cancel_btn));
        UserRun.click(feed.findViewById(R.id.one_image)); // the feed's picture opens the photo viewer
        assertTrue(UserRun.next(DynamicPhotoViewer.class).getIntent().hasExtra("dynamic_img"));

        ListView hot = (ListView) feed.getParent();
        hot.setSelection(hot.getCount() - 1); // she scrolls down to Dan's feed and follows him
        UserRun.waitFor(() -> UserRun.find(hot, "A minute of guitar") != null);
        UserRun.click(feedOf(UserRun.find(hot, "A minute of guitar")).findViewById(R.id.attention_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003001 ") && r.contains("\"followedIds\":10004")));
        hot.setSelection(0); // she scrolls back up to the hot topics
        UserRun.waitFor(() -> hot.getFirstVisiblePosition() == 0);
        UserRun.click(UserRun.find(hot, "#Music#"));
        TopicActivity topic = UserRun.next(TopicActivity.class);
        UserRun.click(feedOf(UserRun.waitForText(topic, "New song tonight, come and listen")).findViewById(R.id.living_btn)); // Ann is live
        assertEquals(10001L, UserRun.next(KKRoomActivity.class).getIntent().getLongExtra("roomId", 0));
    }

    /** The feed a view of it stands in. */
    private static View feedOf(View view) {
        while (!(view instanceof DynamicContentView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
