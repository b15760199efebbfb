package com.galmeto.meshow.main;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.main.episode.EpisodeDetailActivity;
import com.galmeto.meshow.main.episode.EpisodeListActivity;
import com.galmeto.meshow.main.homeFrag.channel.RecommendNewActivity;
import java.util.stream.IntStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Signed in, the home screen's entries: the followed-actors banner (ActorsBanner) opens the live rooms page, which lists
// the server's rooms (55000001) once: the page total goes to the list's paging, and no page is asked for again and again;
// a recommended section's "more" opens its list with the section's rooms, which its back closes, its banner its page; the Singing
// channel shows its topic's works (its rooms name the topic, titleName), whose "more" opens the topic; the positive-energy banner opens the episodes
// (50002003), and an episode its parts.
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theBannerAndASectionsMoreOpenTheirRooms() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.waitFor(() -> main.findViewById(R.id.home_my_actors).isShown());
        UserRun.click(main.findViewById(R.id.home_my_actors));
        OnLiveRoomActivity live = UserRun.next(OnLiveRoomActivity.class);
        View rows = UserRun.waitForText(live, "Ann");
        while (!(rows instanceof ListView)) {
            rows = (View) rows.getParent();
        }
        ((ListView) rows).setSelection(1); // the user scrolls down past Ann's row, her head and level pictures above its texts
        UserRun.waitForText(live, "Cat");
        long asked = UserRun.server().received.stream().filter(r -> r.startsWith("55000001 ") && r.contains("\"pageNo\":20")).count();
        assertTrue("asked " + asked + " times", asked == 1);

        UserRun.click(main.findViewById(R.id.rl_more));
        RecommendNewActivity section = UserRun.next(RecommendNewActivity.class);
        UserRun.waitForText(section, "Singing");
        UserRun.waitForText(section, "Cat");
        UserRun.click(section.findViewById(R.id.left_bt)); // its back, above the rooms, closes it
        UserRun.closed(section);
        ViewGroup sectionAds = main.findViewById(R.id.rl_body).findViewById(R.id.view_flipper); // the section's banner
        UserRun.click(IntStream.range(0, sectionAds.getChildCount()).mapToObj(sectionAds::getChildAt)
                .filter(ad -> ad.getGlobalVisibleRect(new android.graphics.Rect())).findFirst().get());
        UserRun.next(ActionWebview.class);

        UserRun.click(UserRun.waitForText(main, "Singing")); // the Singing channel's topic row: its topic's works (51100109)
        UserRun.waitForText(main, "A minute of guitar");
        UserRun.click(((View) UserRun.waitForText(main, "Works").getParent()).findViewById(R.id.rl_more)); // its more: the topic
        TopicActivity topic = UserRun.next(TopicActivity.class);
        UserRun.waitForText(topic, "New song tonight");
        UserRun.back(topic);

        UserRun.tapBanner(main, "Positive energy"); // the Singing tab's positive-energy banner: the episodes
        EpisodeListActivity episodes = UserRun.next(EpisodeListActivity.class);
        UserRun.click(UserRun.waitForText(episodes, "Kindness"));
        UserRun.waitForText(UserRun.next(EpisodeDetailActivity.class), "Part one"); // its first part (50002004)
    }
}
