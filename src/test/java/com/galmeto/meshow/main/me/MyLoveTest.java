package com.galmeto.meshow.main.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.main.myfollow.MyLoveActivity;
import com.galmeto.meshow.room.RoomRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// An actor's me tab: the rooms she manages and guards (MyLoveActivity) list the server's rooms (10003012) in their pages,
// a managed room's more opens the manage dialog, whose cancel-admin takes the room off her list (the server keeps it);
// the guard tab opens the guarded rooms' page, Dan's, whom she guards; her fans list the users who follow her; the history
// tab lists the rooms she viewed in the run (10002033), the last first, and its clear empties it. Bob manages no room: his
// manage tab is empty.
@RunWith(RobolectricTestRunner.class)
public class MyLoveTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theManagedRoomsShowTheServersRooms() {
        MainActivity main = UserRun.signIn("ann", "ann-pass");
        UserRun.back(RoomRun.enterFromHotList(main, "Cat")); // she views Cat's room, then Dan's
        UserRun.back(RoomRun.enterFromHotList(main, "Dan"));
        UserRun.fromMeTab(main, R.id.manage_guard_room_panel);
        MyLoveActivity rooms = UserRun.next(MyLoveActivity.class);
        ViewPager pages = rooms.findViewById(R.id.viewPager);
        UserRun.waitForText(rooms, "Ann");
        ListView shown = null; // the list of the page she sees
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                shown = (ListView) pages.getChildAt(i).findViewById(R.id.list);
            }
        }
        View row = UserRun.find(shown, "Ann");
        assertFalse(((View) shown.getParent()).findViewById(R.id.none_txt_view).isShown()); // no empty notice under the rows
        while (row.getParent() != shown) {
            row = (View) row.getParent();
        }
        UserRun.click(row.findViewById(R.id.btn_more)); // her managed room's more: the manage dialog, whose cancel closes it
        Dialog manage = ShadowDialog.getLatestDialog();
        UserRun.click(manage.findViewById(R.id.btn_cancel));
        assertFalse(manage.isShowing());
        shown.setSelection(1); // the user scrolls down past Ann's row
        row = UserRun.waitForText(rooms, "Cat");
        while (row.getParent() != shown) {
            row = (View) row.getParent();
        }
        UserRun.click(row.findViewById(R.id.btn_more)); // she gives up managing Cat's room (10003020): its row leaves the list
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_set));
        ListView managed = shown;
        UserRun.waitFor(() -> UserRun.find(managed, "Ann") != null && UserRun.find(managed, "Cat") == null);

        UserRun.click(rooms.findViewById(R.id.guard_attention)); // the guard tab opens its page, the rooms she guards
        ListView guarded = null; // the pager's second page
        for (int i = 0; i < pages.getChildCount(); i++) {
            guarded = pages.getChildAt(i).getLeft() == pages.getWidth() ? (ListView) pages.getChildAt(i).findViewById(R.id.list) : guarded;
        }
        ListView guardPage = guarded;
        UserRun.waitFor(() -> UserRun.find(guardPage, "Dan") != null);
        row = UserRun.find(guardPage, "Dan");
        while (row.getParent() != guardPage) {
            row = (View) row.getParent();
        }
        UserRun.click(row.findViewById(R.id.btn_more)); // a finger reaches the guarded room's more: its page is on the screen
        Dialog guard = ShadowDialog.getLatestDialog();
        UserRun.click(guard.findViewById(R.id.btn_cancel));
        assertFalse(guard.isShowing());

        UserRun.click(main.findViewById(R.id.me_fansview)); // her fans (10003004): the users who follow her
        FansOrFollows fans = UserRun.next(FansOrFollows.class);
        UserRun.waitForText(fans, "Bob");
        UserRun.back(fans);

        UserRun.click(rooms.findViewById(R.id.follow_attention)); // the history tab: the rooms she viewed, the last first
        ListView viewed = null; // the pager's third page
        for (int i = 0; i < pages.getChildCount(); i++) {
            viewed = pages.getChildAt(i).getLeft() == 2 * pages.getWidth() ? (ListView) pages.getChildAt(i).findViewById(R.id.list) : viewed;
        }
        ListView history = viewed;
        UserRun.waitFor(() -> UserRun.find(history, "Dan") != null && UserRun.find(history, "Cat") != null);
        assertTrue(history.getPositionForView(UserRun.find(history, "Dan")) < history.getPositionForView(UserRun.find(history, "Cat")));
        assertNull(UserRun.find(history, "Ann"));
        UserRun.click(rooms.findViewById(R.id.kk_history_clear_image)); // its clear, confirmed: the tab empty
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rooms.getString(R.string.kk_clear_viewed_history)));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(() -> ((View) history.getParent()).findViewById(R.id.none_txt_view).isShown());
        assertFalse(history.isShown());

        UserRun.back(rooms); // Ann logs out and Bob, who manages no room, signs in: his manage tab tells him it is empty
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "bob", "bob-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.fromMeTab(main, R.id.manage_guard_room_panel);
        MyLoveActivity bobs = UserRun.next(MyLoveActivity.class);
        UserRun.waitForText(bobs, bobs.getString(R.string.kk_me_manage_empty));
    }
}
