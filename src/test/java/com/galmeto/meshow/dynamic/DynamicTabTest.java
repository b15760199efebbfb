package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.DynamicPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The dynamic tab against the server stand-in, signed in: its video, hot and attention pages show the server's feeds,
// a topic of the hot page opens its page with the topic's feeds, a comment typed under a feed is posted, and the feed's
// picture opens the photo viewer.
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
        UserRun.click(main.findViewById(R.id.txt_attention));
        UserRun.waitForText(main, "Rehearsal photos for followers");
        UserRun.click(main.findViewById(R.id.txt_hot));
        View feed = UserRun.waitForText(main, "New song tonight, come and listen");
        while (!(feed instanceof DynamicContentCommentMoreView)) {
            feed = (View) feed.getParent();
        }
        UserRun.click(feed.findViewById(R.id.complaints_btn));
        View comment = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("Great voice");
        UserRun.click(comment.findViewById(R.id.add_comment));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("20006005") && r.contains("Great voice")));
        UserRun.click(feed.findViewById(R.id.one_image)); // the feed's picture opens the photo viewer
        assertTrue(UserRun.next(DynamicPhotoViewer.class).getIntent().hasExtra("dynamic_img"));

        ListView hot = (ListView) feed.getParent();
        hot.setSelection(0); // she scrolls back up to the hot topics
        UserRun.waitFor(() -> hot.getFirstVisiblePosition() == 0);
        UserRun.click(UserRun.find(hot, "#Music#"));
        UserRun.waitForText(UserRun.next(TopicActivity.class), "New song tonight, come and listen");
    }
}
