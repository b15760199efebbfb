package com.galmeto.meshow.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.goldtask.GoldTaskActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.UserInfoActivity;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// From the me tab: the gold tasks page shows the user's gold and, each time it opens, the server's tasks (with a task to
// take and a sign-in day open, on the tasks tab with a red dot on the sign-in tab until it opens; a reward taken toasts its gold, adds it to
// the gold shown and is no more to take on the next open) and, on its
// sign-in tab (which turns to its page), its days and its take button; it opens its lottery's and shop's web pages, and its back closes it; the follows
// link lists the signed-in user's follows, and the own card's info page shows the profile with its introduction, area
// and level progress, and copies the id it shows.
@RunWith(RobolectricTestRunner.class)
public class GoldFollowsUserInfoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theMeTabsPagesOpenWithTheirData() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitFor(() -> main.findViewById(R.id.me_task).isShown());
        for (int open = 1; open <= 2; open++) { // each time it opens, the server's answers before its pages are laid out
            UserRun.click(main.findViewById(R.id.me_task));
            GoldTaskActivity gold = UserRun.nextAnsweredBeforeShown(GoldTaskActivity.class);
            String had = open == 1 ? "300" : "305"; // the first open's sign-in day, taken, added its 5
            UserRun.waitFor(() -> had.equals(((TextView) gold.findViewById(R.id.gole_num)).getText().toString()));
            UserRun.waitFor(() -> { // the tasks page lists the server's task, below the sign-in strip: swiped to the list's end
                RecyclerView tasks = gold.findViewById(R.id.main_view_page).findViewById(R.id.recycler_view);
                if (tasks != null) {
                    tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
                }
                return tasks != null && UserRun.find(tasks, "Follow an actor") != null;
            });
            assertEquals(0, ((ViewPager) gold.findViewById(R.id.main_view_page)).getCurrentItem());
            assertEquals(open == 1, gold.findViewById(R.id.unread_flag).isShown()); // taken, the day is no more to take
            if (open == 1) { // the flag draws its dot on the sign-in tab, the gold icon beside the gold figure
                ImageView flag = gold.findViewById(R.id.unread_flag);
                Rect dot = new Rect(), tab = new Rect();
                assertTrue(flag.getDrawable() != null && flag.getDrawable().getIntrinsicWidth() > 0 && flag.getGlobalVisibleRect(dot)
                        && gold.findViewById(R.id.txt_sign_in).getGlobalVisibleRect(tab) && tab.contains(dot));
                ViewGroup body = (ViewGroup) flag.getParent();
                View figure = null, coin = null; // the page's own, not the task rows' and sign-in days' of those ids
                for (int i = 0; i < body.getChildCount(); i++) {
                    if (body.getChildAt(i).getId() == R.id.gole_num) figure = body.getChildAt(i);
                    if (body.getChildAt(i).getId() == R.id.gold_icon) coin = body.getChildAt(i);
                }
                assertTrue(coin.isShown() && ((ImageView) coin).getDrawable() != null && ((ImageView) coin).getDrawable().getIntrinsicWidth() > 0
                        && coin.getRight() <= figure.getLeft() && coin.getTop() == figure.getTop());
            }
            if (open == 2) { // "Send a gift" taken: the toast tells its 50 gold
                RecyclerView tasks = gold.findViewById(R.id.main_view_page).findViewById(R.id.recycler_view);
                tasks.scrollToPosition(1); // swiped back to the first task
                UserRun.waitFor(() -> UserRun.find(tasks, "Send a gift") != null);
                UserRun.click(((View) UserRun.find(tasks, "Send a gift").getParent()).findViewById(R.id.take_btn));
                UserRun.waitFor(() -> gold.getString(R.string.kk_task_get_gold, "50").equals(ShadowToast.getTextOfLatestToast()));
                UserRun.waitForText(gold, "355"); // the gold shown: 305 and its 50
            }
            if (open == 1) {
                UserRun.click(gold.findViewById(R.id.gold_lottery)); // the lottery's and the shop's web pages
                assertTrue(UserRun.next(ActionWebview.class).getIntent().getStringExtra("ActionWebview.url").endsWith("/activity_/gold_draw"));
                UserRun.click(gold.findViewById(R.id.gold_shop));
                assertTrue(UserRun.next(ActionWebview.class).getIntent().getStringExtra("ActionWebview.url").endsWith("/activity_/gold_mall"));
            }
            UserRun.click(gold.findViewById(R.id.txt_sign_in)); // the sign-in tab, above the pages, turns to its page: its days
            UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) gold.findViewById(R.id.main_view_page)).getCurrentItem() == 1);
            assertFalse(gold.findViewById(R.id.unread_flag).isShown()); // the sign-in tab seen, its dot goes
            UserRun.waitForText(gold, gold.getString(R.string.kk_task_check_day, "02"));
            if (open == 1) { // the day's take button reads its word; taken, the toast tells the day's 5 gold
                TextView take = gold.findViewById(R.id.foot_take);
                assertEquals(gold.getString(R.string.kk_take), take.getText().toString());
                UserRun.click(take);
                UserRun.waitFor(() -> gold.getString(R.string.kk_task_get_gold, "5").equals(ShadowToast.getTextOfLatestToast()));
            }
            UserRun.click(gold.findViewById(R.id.left_bt)); // the gold tasks' back
            UserRun.closed(gold);
        }

        UserRun.click(main.findViewById(R.id.me_followsview));
        FansOrFollows follows = UserRun.next(FansOrFollows.class);
        assertEquals(10002L, follows.getIntent().getLongExtra("userid", 0));
        UserRun.waitForText(follows, "Ann");
        UserRun.waitForText(follows, "Cat");

        UserRun.click(main.findViewById(R.id.name_tv));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Bob".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        assertFalse(card.findViewById(R.id.poster_rl).isShown()); // the posters' row is an actor's own card's, blank on his
        UserRun.click(card.findViewById(R.id.right_bt));
        UserInfoActivity info = UserRun.next(UserInfoActivity.class);
        UserRun.waitForText(info, "Here to listen");
        UserRun.waitForText(info, "Beijing");
        UserRun.waitForText(info, info.getString(R.string.kk_me_rich_next, "700"));
        UserRun.click(info.findViewById(R.id.copy_id));
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10002", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }
}
