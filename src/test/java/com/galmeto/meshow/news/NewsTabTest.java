package com.galmeto.meshow.news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The news tab against the server stand-in, signed in: each row of the tab opens its page, which shows the server's
// rows on its first open (the secretary's and the notices' pages are NewsNotification's, the others
// MessageNotification's); a row of the dynamic page opens its feed's detail, whose follow button follows the feed's owner, its share opens the share channels, its picture opens his card, its like is read when it opens again (a like taken back reads as it began there and in the dynamic tab's hot list) and its back closes it;
// the system page shows its headings and text and pages on to the older notices; the
// conversations' rows below them show their last messages.
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void eachRowOpensItsPageWithTheServersRows() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab news").getParent());
        UserRun.back(open(main, "News secretary", NewsNotification.class, "Ann", "Thanks for the flowers", "See you at the dance hour"));
        UserRun.back(open(main, "News notice", NewsNotification.class, "Summer event", "The summer event starts"));
        Activity dynamic = open(main, "News dynamic", MessageNotification.class, "commented: nice song");
        // Dan's row opens his feed's detail (20006012), whose follow button follows him
        UserRun.click(UserRun.waitForText(dynamic, "commented: thanks for listening"));
        Dialog detail = ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> UserRun.find(detail.getWindow().getDecorView(), "A minute of guitar") != null);
        UserRun.click(detail.findViewById(R.id.attention_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003001 ") && r.contains("\"followedIds\":10004")));
        UserRun.click(detail.findViewById(R.id.white_share_share_ly)); // the feed's action row under it: its share opens the channels
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.weixin_share_friend).isShown());
        UserRun.click(UserRun.popup().findViewById(R.id.cancel_btn));
        UserRun.click(detail.findViewById(R.id.white_share_more_ly)); // more offers the report
        Dialog menu = ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> UserRun.find(menu.getWindow().getDecorView(), main.getString(R.string.kk_user_report_title)) != null);
        menu.onBackPressed();
        UserRun.click(detail.findViewById(R.id.avatar)); // Dan's picture, under the title row, opens his card
        UserRun.back(UserRun.next(com.galmeto.meshow.main.NameUserCard.class));
        UserRun.click(detail.findViewById(R.id.white_share_follow_ly)); // she likes the feed: 0 -> 1
        UserRun.waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.white_share_follow_tv)).getText().toString()));
        UserRun.click(detail.findViewById(R.id.left_bt));
        UserRun.waitFor(() -> !detail.isShowing());
        UserRun.click(UserRun.waitForText(dynamic, "commented: thanks for listening")); // opened again, the detail reads her like
        Dialog again = ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> again != detail && UserRun.find(again.getWindow().getDecorView(), "A minute of guitar") != null);
        assertEquals("1", ((TextView) again.findViewById(R.id.white_share_follow_tv)).getText().toString());
        UserRun.click(again.findViewById(R.id.left_bt));
        UserRun.click(UserRun.waitForText(dynamic, "commented: nice song")); // Ann's feed, liked and taken back: 3 -> 4 -> 3
        Dialog ann = ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> ann != again && "3".equals(((TextView) ann.findViewById(R.id.white_share_follow_tv)).getText().toString()));
        UserRun.click(ann.findViewById(R.id.white_share_follow_ly));
        UserRun.waitFor(() -> "4".equals(((TextView) ann.findViewById(R.id.white_share_follow_tv)).getText().toString()));
        UserRun.click(ann.findViewById(R.id.white_share_follow_ly));
        UserRun.waitFor(() -> "3".equals(((TextView) ann.findViewById(R.id.white_share_follow_tv)).getText().toString()));
        UserRun.click(ann.findViewById(R.id.left_bt));
        UserRun.click(UserRun.waitForText(dynamic, "commented: nice song")); // opened again, it reads as it began
        Dialog annAgain = ShadowDialog.getLatestDialog();
        UserRun.waitFor(() -> annAgain != ann && UserRun.find(annAgain.getWindow().getDecorView(), "New song tonight, come and listen") != null);
        assertEquals("3", ((TextView) annAgain.findViewById(R.id.white_share_follow_tv)).getText().toString());
        UserRun.click(annAgain.findViewById(R.id.left_bt));
        UserRun.back(dynamic);
        UserRun.back(open(main, "News praise", MessageNotification.class, "liked your dynamic"));
        Activity system = open(main, "News sysmsg", MessageNotification.class, "Account safety", "Your password was changed");
        ListView notices = (ListView) system.findViewById(R.id.list);
        int firstPage = notices.getAdapter().getCount();
        notices.setSelection(firstPage - 1); // the user scrolls to the end of the first page
        UserRun.waitFor(() -> notices.getAdapter().getCount() > firstPage);
        notices.setSelection(notices.getAdapter().getCount() - 1);
        UserRun.waitForText(system, "Oldest notice");
        UserRun.back(system);
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        rows.setSelection(rows.getAdapter().getCount() - 1); // the user scrolls down to the conversations
        UserRun.waitForText(main, "Hi Bob, I'm live at eight tonight");
        UserRun.waitForText(main, "Thanks for the rose!");
        UserRun.click(main.findViewById(R.id.right_bt)); // the title's clear marks all read: it takes no tap until news come
        UserRun.waitFor(() -> !main.findViewById(R.id.right_bt).isClickable());
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent()); // the hot list reads Ann's feed at 3
        UserRun.click(main.findViewById(R.id.txt_hot));
        View feed = UserRun.waitForText(main, "New song tonight, come and listen");
        while (feed.findViewById(R.id.comment_love_num) == null) {
            feed = (View) feed.getParent();
        }
        assertEquals("3", ((TextView) feed.findViewById(R.id.comment_love_num)).getText().toString());
    }

    private static Activity open(MainActivity main, String row, Class<? extends Activity> page, String... texts) {
        View item = UserRun.waitForText(main, row);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        UserRun.click(item);
        Activity opened = UserRun.next(page);
        for (String text : texts) {
            UserRun.waitForText(opened, text);
        }
        return opened;
    }
}
