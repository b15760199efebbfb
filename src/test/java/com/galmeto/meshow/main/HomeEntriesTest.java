package com.galmeto.meshow.main;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.stream.IntStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Signed in, the home screen's entries: the recommend tab (the hall, channel 16), whose plates the server lists with
// cdnState 0, shows each plate with the rooms asked for it (20010302 with the plate's id); the followed-actors banner
// (ActorsBanner) opens the live rooms page, which lists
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
        JsonObject answers = UserRun.server().data.getAsJsonObject("answers");
        answers.getAsJsonObject("50001003").getAsJsonArray("plateList").forEach(plate -> plate.getAsJsonObject().addProperty("cdnState", 0));
        JsonArray pages = new JsonArray();
        String page = "{\"$when\": {\"roomId\": %d, \"second\": 4}, \"TagCode\": \"00000000\", \"pathPrefix\": \"${server}/img/\", \"roomList\": ["
                + "{\"roomId\": %d, \"userId\": %d, \"nickname\": \"%s\", \"roomSource\": 1, \"liveType\": 1},"
                + " {\"roomId\": 10001, \"userId\": 10001, \"nickname\": \"Ann\", \"roomSource\": 1, \"liveType\": 1}]}";
        pages.add(JsonParser.parseString(String.format(page, 3, 10005, 10005, "Eve"))); // the Singing plate's
        pages.add(JsonParser.parseString(String.format(page, 5, 10006, 10006, "Fay"))); // the Dance plate's
        pages.addAll(answers.getAsJsonArray("20010302"));
        answers.add("20010302", pages);
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        ViewPager tabs = main.findViewById(R.id.viewPager);
        UserRun.waitFor(() -> IntStream.range(0, tabs.getChildCount()).mapToObj(tabs::getChildAt) // the hall, on the screen
                .anyMatch(shown -> shown.getLeft() == tabs.getScrollX() && UserRun.find(shown, "Eve") != null && UserRun.find(shown, "Fay") != null));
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
