package com.galmeto.meshow.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.PropsListActivity;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The me tab shows the signed-in user's name and counts, and its name opens the user's own card with the server's
// profile: the name, the user's id and the counts; its follows count lists the user's follows, its picture opens large;
// its props open his props page, where what he chooses stays (see myPropsKeepWhatHeChooses).
@RunWith(RobolectricTestRunner.class)
public class MeCardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theMeTabShowsTheSignedInUsersCard() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitFor(() -> "Bob".equals(text(main, R.id.name_tv)));
        assertEquals("2", text(main, R.id.follows_count));
        assertEquals("0", text(main, R.id.fans_count));

        UserRun.click(main.findViewById(R.id.name_tv));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Bob".equals(text(card, R.id.name)));
        assertTrue(text(card, R.id.id), text(card, R.id.id).endsWith("10002"));
        assertEquals("2", text(card, R.id.follows_count));
        UserRun.click(card.findViewById(R.id.follows_count)); // the user's follows from the card's count
        FansOrFollows follows = UserRun.next(FansOrFollows.class);
        assertEquals(10003003, follows.getIntent().getIntExtra("functionTag", 0));
        UserRun.waitForText(follows, "Ann");
        UserRun.back(follows);
        UserRun.click(card.findViewById(R.id.avatar)); // the card's picture opens large in the photo viewer
        NewPhotoViewer photo = UserRun.next(NewPhotoViewer.class);
        UserRun.waitFor(() -> ((android.widget.ImageView) photo.findViewById(R.id.img)).getDrawable() != null);
        UserRun.back(photo);
        myPropsKeepWhatHeChooses(main, card);
    }

    /**
     * The card counts his props (10005019's cars, 10005052's lucky ids, his profile's medals), which open his props page
     * with the server's: his VIP row, his lucky ids (10005052: 88888 in use, the
     * default), his medals (his profile's: Night Owl worn) and his cars (10005019: the Roadster driven), each with its
     * button. The Coupe chosen (10005033), 88888 no more his default (10005064) and 56789 used (10005046), Early Bird worn
     * (10005065), stealth on (10005057) and 88888 renewed a month (10005041, its 300 from his 1,200: the renewal then
     * shows 900) show at once and, the page opened again from his card, as the server keeps them.
     */
    static void myPropsKeepWhatHeChooses(MainActivity main, NameUserCard card) {
        UserRun.waitFor(() -> "(6)".equals(text(card, R.id.prop_count))); // his cars, lucky ids and medals
        UserRun.click(card.findViewById(R.id.prop_rl));
        PropsListActivity props = UserRun.next(PropsListActivity.class);
        GridView grid = props.findViewById(R.id.props_list);
        UserRun.waitFor(() -> grid.getCount() == 8); // his VIP, lucky ids, medals, cars and lucky tickets
        row(grid, props.getString(R.string.kk_prop_ticket_count, "6")); // his lucky tickets' row shows their count
        assertEquals(props.getString(R.string.kk_props_default_id), wear(grid, "88888"));
        assertNull(UserRun.find(row(grid, "88888"), "Night")); // a lucky id's row shows no name
        assertEquals(props.getString(R.string.kk_prop_item_dialog_use), wear(grid, "56789"));
        assertEquals(props.getString(R.string.kk_prop_wearing), wear(grid, "Night"));
        assertEquals(props.getString(R.string.kk_prop_wear), wear(grid, "Early"));
        assertEquals(props.getString(R.string.kk_car_in), wear(grid, "Roadst"));
        assertEquals(props.getString(R.string.kk_prop_item_dialog_use), wear(grid, "Coupe"));
        assertEquals(props.getString(R.string.kk_me_invisible), wear(grid, props.getString(R.string.kk_me_invisible)));

        UserRun.click(row(grid, "Coupe").findViewById(R.id.wear));
        UserRun.waitFor(() -> props.getString(R.string.kk_car_set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(props.getString(R.string.kk_car_in), wear(grid, "Coupe"));
        assertEquals(props.getString(R.string.kk_prop_item_dialog_use), wear(grid, "Roadst"));
        UserRun.click(row(grid, "88888").findViewById(R.id.wear));
        ok(props.getString(R.string.kk_luck_cancel, 88888));
        UserRun.click(row(grid, "56789").findViewById(R.id.wear));
        ok(props.getString(R.string.kk_luck_set, 56789));
        assertEquals(props.getString(R.string.kk_props_default_id), wear(grid, "56789"));
        assertEquals(props.getString(R.string.kk_prop_item_dialog_use), wear(grid, "88888"));
        UserRun.click(row(grid, "Early").findViewById(R.id.wear));
        ok(props.getString(R.string.kk_areadly_weared));
        assertEquals(props.getString(R.string.kk_prop_wearing), wear(grid, "Early"));
        UserRun.click(row(grid, props.getString(R.string.kk_me_invisible)).findViewById(R.id.wear));
        UserRun.waitFor(() -> props.getString(R.string.kk_make_invisible_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(props.getString(R.string.kk_me_invisible_ing), wear(grid, props.getString(R.string.kk_me_invisible)));

        UserRun.click(row(grid, "88888").findViewById(R.id.pro_continue)); // a month's renewal, by his money
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.sure_btn) != null);
        assertEquals(props.getString(R.string.kk_prop_over_xiubi, 1200), text(UserRun.popup(), R.id.over_xiubi));
        UserRun.click(UserRun.popup().findViewById(R.id.sure_btn));
        UserRun.waitFor(() -> props.getString(R.string.coutinues_xiubi_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(UserRun.find(row(grid, "88888"), props.getString(R.string.kk_prop_lefttime_day, 70)));
        UserRun.click(row(grid, "88888").findViewById(R.id.pro_continue));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().isShown() && UserRun.popup().findViewById(R.id.over_xiubi) != null
                && props.getString(R.string.kk_prop_over_xiubi, 900).equals(text(UserRun.popup(), R.id.over_xiubi)));
        UserRun.click(UserRun.popup().findViewById(R.id.close_btn));

        UserRun.back(props); // opened again from his card: as the server keeps them
        UserRun.back(card);
        UserRun.click(main.findViewById(R.id.name_tv));
        NameUserCard again = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Bob".equals(text(again.getWindow().getDecorView(), R.id.name)));
        UserRun.click(again.findViewById(R.id.prop_rl));
        PropsListActivity reopened = UserRun.next(PropsListActivity.class);
        GridView list = reopened.findViewById(R.id.props_list);
        UserRun.waitFor(() -> list.getCount() == 8);
        assertEquals(props.getString(R.string.kk_car_in), wear(list, "Coupe"));
        assertEquals(props.getString(R.string.kk_props_default_id), wear(list, "56789"));
        assertEquals(props.getString(R.string.kk_prop_wearing), wear(list, "Early"));
        assertEquals(props.getString(R.string.kk_me_invisible_ing), wear(list, props.getString(R.string.kk_me_invisible)));
        assertNotNull(UserRun.find(row(list, "88888"), props.getString(R.string.kk_prop_lefttime_day, 70)));
    }

    /** The grid's row that shows the text, whole: as it shows, else the grid dragged by finger to its top and down to it. */
    public static View row(GridView grid, String text) {
        View shown = shown(grid, text);
        while (shown == null && scrolled(grid) > 0) { // back to its top
            UserRun.swipe(grid, 0.5f, 0.1f, 0.5f, 0.9f);
            still(grid);
            shown = shown(grid, text);
        }
        for (int before = -1; shown == null && before != scrolled(grid); shown = shown(grid, text)) {
            before = scrolled(grid);
            UserRun.swipe(grid, 0.5f, 0.7f, 0.5f, 0.5f);
            still(grid);
        }
        assertNotNull("no row shows " + text, shown);
        return shown;
    }

    /** The row that shows the text, whole, among those the grid shows now, or null. */
    private static View shown(GridView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (row.getTop() >= 0 && row.getBottom() <= grid.getHeight() && UserRun.find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    /** How far the grid is scrolled down: its first row's position and how much of it is above the top. */
    private static int scrolled(GridView grid) {
        return grid.getChildCount() == 0 ? 0 : grid.getFirstVisiblePosition() * 10_000 - grid.getChildAt(0).getTop();
    }

    /** Lets the grid come to rest after a drag. */
    private static void still(GridView grid) {
        int[] last = {Integer.MIN_VALUE};
        UserRun.waitFor(() -> {
            boolean rests = last[0] == scrolled(grid);
            last[0] = scrolled(grid);
            return rests;
        });
    }

    /** The words of the row's button (wear), which shows. */
    static String wear(GridView grid, String text) {
        View button = row(grid, text).findViewById(R.id.wear);
        assertTrue(text, button.isShown());
        return ((TextView) button).getText().toString();
    }

    /** The app's message that shows the text, which the user takes with its button. */
    private static void ok(String message) {
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null);
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
