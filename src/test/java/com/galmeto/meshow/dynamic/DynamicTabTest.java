package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.DynamicPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.widget.DynamicContentView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The dynamic tab against the server stand-in, signed in: its video, hot and attention pages show the server's feeds (the
// video page's videos only, a video's detail opened there stepping between them),
// a topic of the hot page opens its page with the topic's feeds, a comment typed under a feed is posted, the feed's more
// offers its share, which opens the share channels, the feed's picture opens the photo viewer, another feed's follow
// button follows its owner, and a live owner's live button enters her room. Bob's comment under Ann's feed, liked from the feed's
// comment line, reads its count and his like in the feed's detail, taken back there reads so when the detail opens again (the
// feed's line still counting its comments); what he writes there in the detail's bar, deleted at once by a long press on its
// row, leaves the detail and the feed's line; his typed comment shows with the count one more in the detail
// reopened, both comments' rows at once at its end, for him and for Dan, signed in after him, whose video's detail steps to
// the hot list's previous video on a swipe to the right and to the next on one to the left, his the list's last: there one
// more to the left does not step and the video's own follow cell, its words white, says there is no more; who scrolls it to its end, where
// its head's buttons show, writes under it in the detail's own comment bar, and the comment shows there, and
// deletes the video from its more, and it leaves the hot list and the topic's page.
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
        View videos = UserRun.waitForText(main, "Music"); // the video page's grid: a feed's topic, and under the topics its
        while (!(videos instanceof RecyclerView)) { // videos, Cat's and Dan's: Cat's detail, opened there, steps to nothing before
            videos = (View) videos.getParent(); // it on a swipe to the right and to Dan's on one to the left
        }
        UserRun.swipe(videos, 0.5f, 0.9f, 0.5f, 0.2f);
        UserRun.click(UserRun.find(videos, "Cat"));
        View clip = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView clipRows = (RecyclerView) clip.findViewById(R.id.recycler_view);
        UserRun.swipe(clipRows, 0.1f, 0.95f, 0.9f, 0.95f);
        UserRun.swipe(clipRows, 0.9f, 0.95f, 0.1f, 0.95f);
        UserRun.waitFor(() -> "Dan".contentEquals(((TextView) clip.findViewById(R.id.name)).getText()) && UserRun.find(clipRows, "A minute of guitar") != null);
        UserRun.click(clip.findViewById(R.id.btn_exit));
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
        UserRun.click(UserRun.find(feed, "Can't wait!  1")); // his comment under her feed, liked from its line
        UserRun.waitFor(() -> UserRun.find(feed, "Can't wait!  2") != null);
        RecyclerView detail = detail(feed); // the feed's detail reads his like back
        assertEquals("2 liked", likes(detail, "Can't wait!"));
        UserRun.click(comment(detail, "Can't wait!").findViewById(R.id.zan_img)); // taken back there, and so it reads when opened again
        UserRun.waitFor(() -> "1".equals(likes(detail, "Can't wait!")));
        UserRun.click(detail.getRootView().findViewById(R.id.left_bt));
        assertEquals("3", ((TextView) feed.findViewById(R.id.complaints_num)).getText().toString()); // the line still counts its 3 comments, not the like
        RecyclerView again = detail(feed);
        assertEquals("1", likes(again, "Can't wait!"));
        UserRun.click(again.getRootView().findViewById(R.id.comment_edit)); // he writes in the detail's bar, and deletes what he
        ((EditText) again.getRootView().findViewById(R.id.comment_edit)).setText("So true"); // wrote by a long press on its row:
        UserRun.click(again.getRootView().findViewById(R.id.add_comment)); // it leaves the detail and the feed's line, and stays gone
        UserRun.longPress(comment(again, "So true"));
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.kk_delete)));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(() -> UserRun.find(again, "So true") == null);
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("20006006") && r.contains("\"targetId\":904")));
        UserRun.click(again.getRootView().findViewById(R.id.left_bt));
        UserRun.waitFor(() -> UserRun.find(feedOf(UserRun.find(hot, "New song tonight")), "So true") == null);
        RecyclerView left = detail(feed);
        comment(left, "Lovely");
        assertNull(UserRun.find(left, "So true"));
        UserRun.swipe(left, 0.5f, 0.2f, 0.5f, 0.9f); // back up to its head
        assertNotNull(UserRun.find(left, main.getString(R.string.comment) + "(3)")); // his comment typed above counts and shows, and the deleted one does not
        comment(left, "Great voice");
        UserRun.waitFor(() -> { // she scrolls to the list's end: both comments' rows show there at once
            if (left.canScrollVertically(1)) {
                UserRun.swipe(left, 0.5f, 0.9f, 0.5f, 0.4f);
            }
            return !left.canScrollVertically(1);
        });
        assertTrue(shows(left, "Lovely") && shows(left, "Great voice"));
        UserRun.click(left.getRootView().findViewById(R.id.left_bt));

        hot.setSelection(hot.getCount() - 1); // she scrolls down to Dan's feed and follows him
        UserRun.waitFor(() -> UserRun.find(hot, "A minute of guitar") != null);
        UserRun.click(feedOf(UserRun.find(hot, "A minute of guitar")).findViewById(R.id.attention_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003001 ") && r.contains("\"followedIds\":10004")));
        hot.setSelection(0); // she scrolls back up to the hot topics
        UserRun.waitFor(() -> hot.getFirstVisiblePosition() == 0);
        UserRun.click(UserRun.find(hot, "#Music#"));
        TopicActivity topic = UserRun.next(TopicActivity.class);
        UserRun.click(feedOf(UserRun.waitForText(topic, "New song tonight, come and listen")).findViewById(R.id.living_btn)); // Ann is live
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        assertEquals(10001L, room.getIntent().getLongExtra("roomId", 0));
        UserRun.back(room);
        UserRun.back(topic);

        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me))); // Dan, signed in after him, deletes
        UserRun.click(main.findViewById(R.id.me_set_panel)); // his video from its detail's more: it leaves the list and the topic's page
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "dan", "dan-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        ListView list = (ListView) feedOf(UserRun.waitForText(main, "New song tonight, come and listen")).getParent();
        assertNotNull(UserRun.find(feedOf(UserRun.find(list, "New song tonight")), "Great voice")); // Bob's comment, for him too
        RecyclerView his = detail(feedOf(UserRun.find(list, "New song tonight")));
        UserRun.swipe(his, 0.5f, 0.2f, 0.5f, 0.9f);
        assertNotNull(UserRun.find(his, main.getString(R.string.comment) + "(3)"));
        assertNotNull(UserRun.find(comment(his, "Great voice"), "Bob"));
        UserRun.click(his.getRootView().findViewById(R.id.left_bt));
        list.setSelection(list.getCount() - 1);
        UserRun.waitFor(() -> UserRun.find(list, "A minute of guitar") != null);
        UserRun.click(feedOf(UserRun.find(list, "A minute of guitar")).findViewById(R.id.dynamic_video));
        View video = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.waitFor(() -> UserRun.find(video, main.getString(R.string.kk_more)) != null);
        RecyclerView rows = (RecyclerView) video.findViewById(R.id.recycler_view);
        TextView owner = (TextView) video.findViewById(R.id.name);
        UserRun.swipe(rows, 0.1f, 0.5f, 0.9f, 0.5f); // a swipe to the right shows the list's previous video, Cat's,
        UserRun.waitFor(() -> "Cat".equals(owner.getText().toString()) && UserRun.find(rows, "Warm-up steps") != null);
        UserRun.swipe(rows, 0.9f, 0.5f, 0.1f, 0.5f); // and one to the left the next, his again
        UserRun.waitFor(() -> "Dan".equals(owner.getText().toString()) && UserRun.find(rows, "A minute of guitar") != null);
        UserRun.swipe(rows, 0.9f, 0.5f, 0.1f, 0.5f); // his is the list's last (the hot page's next page held none twice): one more
        assertEquals("Dan", owner.getText().toString()); // to the left does not step, and the video's own follow cell says no more
        int toasts = ShadowToast.shownToastCount();
        UserRun.click(video.findViewById(R.id.share_trans_layout).findViewById(R.id.white_share_follow_ly));
        UserRun.waitFor(() -> ShadowToast.shownToastCount() > toasts && main.getString(R.string.kk_no_more).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Dan", owner.getText().toString());
        for (String word : new String[] {main.getString(R.string.zan), main.getString(R.string.comment), main.getString(R.string.kk_share)}) {
            assertEquals(word, 0xFFFFFFFF, UserRun.find(video.findViewById(R.id.share_trans_layout), word).getCurrentTextColor()); // white, as its more
        }
        UserRun.swipe(rows, 0.1f, 0.5f, 0.9f, 0.5f); // from the list's end a swipe to the right still steps back to Cat's, and left to his
        UserRun.waitFor(() -> "Cat".equals(owner.getText().toString()));
        UserRun.swipe(rows, 0.9f, 0.5f, 0.1f, 0.5f);
        UserRun.waitFor(() -> "Dan".equals(owner.getText().toString()) && UserRun.find(rows, "A minute of guitar") != null);
        for (int swipe = 0; swipe < 3; swipe++) { // he scrolls to its end: its head's buttons show there, no blank row
            UserRun.swipe(rows, 0.5f, 0.9f, 0.5f, 0.1f);
        }
        assertTrue(shows(rows, main.getString(R.string.kk_more)));
        UserRun.click(video.findViewById(R.id.comment_edit)); // he writes under it in the detail's own comment bar
        EditText input = (EditText) video.findViewById(R.id.comment_edit);
        input.setText("Tuned by ear"); // the input takes the bar's width beside its delete and send
        UserRun.waitFor(() -> input.getWidth() == video.findViewById(R.id.comment_view).getWidth()
                - video.findViewById(R.id.delete_comment).getWidth() - video.findViewById(R.id.add_comment).getWidth());
        UserRun.click(video.findViewById(R.id.add_comment));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20006005") && r.contains("Tuned by ear")));
        comment(rows, "Tuned by ear"); // and it shows in the detail, under its head
        UserRun.click((View) UserRun.find(video, main.getString(R.string.kk_more)).getParent());
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.kk_delete)));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(() -> !video.isShown() && UserRun.find(list, "A minute of guitar") == null);
        list.setSelection(0);
        UserRun.waitFor(() -> list.getFirstVisiblePosition() == 0);
        UserRun.click(UserRun.find(list, "#Music#"));
        TopicActivity music = UserRun.next(TopicActivity.class);
        ListView works = (ListView) feedOf(UserRun.waitForText(music, "New song tonight, come and listen")).getParent();
        works.setSelection(works.getCount() - 1);
        UserRun.waitFor(() -> works.getLastVisiblePosition() == works.getCount() - 1);
        assertNull(UserRun.find(works, "A minute of guitar"));
    }

    /** The feed's detail, opened from its text, scrolled down to its comments once they have come. */
    private static RecyclerView detail(View feed) {
        UserRun.click(feed.findViewById(R.id.dynamic_content));
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        UserRun.waitFor(() -> list.getAdapter().getItemCount() > 1);
        UserRun.swipe(list, 0.5f, 0.9f, 0.5f, 0.1f);
        return list;
    }

    /** The detail's row of the comment that reads that text, once it shows, scrolled down to as she looks for it. */
    private static View comment(RecyclerView detail, String text) {
        UserRun.waitFor(() -> {
            if (UserRun.find(detail, text) == null && detail.canScrollVertically(1)) {
                UserRun.swipe(detail, 0.5f, 0.9f, 0.5f, 0.4f);
            }
            return UserRun.find(detail, text) != null;
        });
        return detail.findContainingItemView(UserRun.find(detail, text));
    }

    /** Whether the detail's row that reads that text shows within the list, in part at least. */
    private static boolean shows(RecyclerView detail, String text) {
        TextView found = UserRun.find(detail, text);
        return found != null && detail.findContainingItemView(found).getGlobalVisibleRect(new Rect());
    }

    /** The like count that the detail's row of the comment reads, and "liked" after it where it shows the user's like. */
    private static String likes(RecyclerView detail, String text) {
        TextView likes = (TextView) comment(detail, text).findViewById(R.id.zan_tv);
        boolean liked = likes.getCurrentTextColor() == detail.getResources().getColor(R.color.kk_style_color);
        return likes.getText() + (liked ? " liked" : "");
    }

    /** The feed a view of it stands in. */
    private static View feedOf(View view) {
        while (!(view instanceof DynamicContentView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
