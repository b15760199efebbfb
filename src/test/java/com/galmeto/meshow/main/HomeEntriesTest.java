package com.galmeto.meshow.main;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.episode.EpisodeDetailActivity;
import com.galmeto.meshow.main.episode.EpisodeListActivity;
import com.galmeto.meshow.main.homeFrag.channel.RecommendNewActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Signed in, the home screen's entries: the followed-actors banner (ActorsBanner) opens the live rooms page, which lists
// the server's rooms (55000001) once: the page total goes to the list's paging, and no page is asked for again and again;
// a recommended section's "more" opens its list with the section's rooms; the positive-energy banner opens the episodes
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

        UserRun.click(UserRun.waitForText(main, "Singing")); // the Singing tab's positive-energy banner: the episodes
        View screen = main.getWindow().getDecorView();
        UserRun.waitFor(() -> banner(screen, false) != null);
        ViewPager banners = (ViewPager) banner(screen, false).getParent();
        int turned = banners.getCurrentItem();
        UserRun.waitFor(() -> banners.getCurrentItem() != turned); // it turns by itself every 5 s: she swipes after a turn
        for (int swipes = 0; banner(screen, true) == null && swipes < 5; swipes++) { // the user swipes the banner to it
            banners.setCurrentItem(banners.getCurrentItem() + 1, false);
            UserRun.waitFor(() -> !banners.isLayoutRequested());
        }
        UserRun.click(banner(screen, true));
        EpisodeListActivity episodes = UserRun.next(EpisodeListActivity.class);
        UserRun.click(UserRun.waitForText(episodes, "Kindness"));
        UserRun.waitForText(UserRun.next(EpisodeDetailActivity.class), "Part one"); // its first part (50002004)
    }

    private static View banner(View root, boolean shown) { // shown: the copy its looping pager shows, not one beside it
        if (root.getTag() instanceof AdInfo && "Positive energy".equals(((AdInfo) root.getTag()).title)
                && (!shown || root.getLeft() == ((View) root.getParent()).getScrollX())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = banner(((ViewGroup) root).getChildAt(i), shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
