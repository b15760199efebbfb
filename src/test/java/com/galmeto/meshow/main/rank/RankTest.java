package com.galmeto.meshow.main.rank;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.homeFrag.adapter.HomeListAdapter2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The ranks, from the hot tab's week-star row: the week-star rank lists its gifts, a gift's rank shows the actors' and
// users' names with their gift counts, and the title's selector reaches the star and rich ranks with their names and the
// popularity rank with its sun counts; a row opens its user's card.
@RunWith(RobolectricTestRunner.class)
public class RankTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theRanksShowTheirNamesAndCounts() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Hot"));
        UserRun.waitForText(main, "Ann");
        int[] row = {0};
        UserRun.waitFor(() -> { // the user scrolls down the hot list, a row at a time, to the week-star row
            ListView hot = hotList(main.getWindow().getDecorView());
            hot.setSelection(Math.min(row[0]++ / 10, hot.getCount() - 1));
            return main.findViewById(R.id.ll_more_rank) != null;
        });
        UserRun.click(main.findViewById(R.id.ll_more_rank));
        RankActivity rank = UserRun.next(RankActivity.class);

        UserRun.waitFor(() -> UserRun.find(page(rank), "Rose") != null);
        UserRun.click(((View) UserRun.find(page(rank), "Rose").getParent()).findViewById(R.id.kk_week_star_rank_ll_bg));
        RankGiftDetailActivity gift = UserRun.next(RankGiftDetailActivity.class);
        UserRun.waitForText(gift, " Ann");
        UserRun.waitForText(gift, " Bob");
        UserRun.waitForText(gift, gift.getString(R.string.rank_sun_num, "99"));
        UserRun.waitForText(gift, gift.getString(R.string.rank_sun_num, "60"));
        card(UserRun.waitForText(gift, " Bob"), "Bob"); // a user's row opens the user's card

        choose(rank, rank.getString(R.string.tab_title_startop));
        UserRun.waitForText(rank, "Cat");
        choose(rank, rank.getString(R.string.tab_title_richtop));
        UserRun.waitFor(() -> UserRun.find(page(rank), "Bob") != null);
        card(UserRun.find(page(rank), "Bob"), "Bob"); // the rich rank's top row, its big avatar, opens the card
        choose(rank, rank.getString(R.string.tab_title_pop));
        UserRun.waitForText(rank, rank.getString(R.string.rank_sun_num, "500"));
    }

    private static void card(TextView name, String user) { // taps the row of the name; its card shows the user's name
        UserRun.click(((View) name.getParent().getParent()).findViewById(R.id.item_bg));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> user.equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        UserRun.back(card);
    }

    private static void choose(RankActivity rank, String title) {
        UserRun.click(rank.findViewById(R.id.kk_click_text));
        PopupWindow selector = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(selector);
        UserRun.click(UserRun.find(selector.getContentView(), title));
    }

    private static View page(RankActivity rank) { // the rank page the user sees: the pager keeps the next one beside it
        ViewPager pages = rank.findViewById(R.id.rank_view_page);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                return pages.getChildAt(i);
            }
        }
        return pages;
    }

    private static ListView hotList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof HomeListAdapter2) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = hotList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
