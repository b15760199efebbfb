package com.galmeto.meshow.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// Signed in, the dynamic tab's hot page: the hot topics' "more" opens the topic list with the server's topics (20000406),
// and a topic of it opens its page with its feeds, whose join, the topic open to discussion, opens the publish dialog;
// closed with nothing written, it closes without asking.
@RunWith(RobolectricTestRunner.class)
public class HotTopicListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theTopicListShowsTheServersTopicsAndOneOpens() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.txt_hot));
        View hot = main.findViewById(R.id.hot_dyna_listview); // the hot page's list, not the video page's
        UserRun.waitFor(() -> UserRun.find(hot, "#Music#") != null);
        UserRun.click(hot.findViewById(R.id.hot_topic_more));
        HotTopicListActivity topics = UserRun.next(HotTopicListActivity.class);
        UserRun.waitForText(topics, "Songs of the week");
        View dance = (View) UserRun.waitForText(topics, "#Dance#").getParent();
        UserRun.click(dance.findViewById(R.id.root));
        TopicActivity topic = UserRun.next(TopicActivity.class);
        UserRun.waitForText(topic, "Dance practice done");
        UserRun.click(topic.findViewById(R.id.join_topic)); // a topic open to discussion: its join opens the publish dialog
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.kk_dynamic_content).isShown());
        android.app.Dialog publish = ShadowDialog.getLatestDialog();
        UserRun.click(publish.findViewById(R.id.left_bt)); // nothing written: it closes without asking
        assertFalse(publish.isShowing());
    }
}
