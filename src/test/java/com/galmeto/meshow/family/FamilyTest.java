package com.galmeto.meshow.family;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.rank.FamilyRankList;
import com.galmeto.meshow.room.RoomRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The families, from the me tab (the sign-in, her phone bound, asks for her bound accounts): the family list, a family's
// page with its creation time, and from it its admins, its rank (whose back closes it) and its honour, each with the
// server's data; another family's page has its own rank, and its title bar's more opens the family menu; the list's back
// button closes it. A family's room cell, tapped, enters that room, where a swipe up goes to the family's next room.
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theFamilyListAndAFamilysPagesShowTheirData() throws Exception {
        MainActivity main = UserRun.signIn("eve", "eve-pass"); // in no family: the me tab's entry opens the list
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10001010 "))); // her phone: bound accounts asked
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.click(main.findViewById(R.id.family_panel));
        FamilyActivity list = UserRun.next(FamilyActivity.class);
        UserRun.waitForText(list, "Dance Crew");
        UserRun.click(((View) UserRun.waitForText(list, "Night Owls").getParent()).findViewById(R.id.click_area));

        FamilyInfoActivity family = UserRun.next(FamilyInfoActivity.class);
        UserRun.waitForText(family, "Singers who stay up late");
        UserRun.waitForText(family, "2026-01-01"); // its creation time
        UserRun.click(family.findViewById(R.id.family_admin));
        FamilyAdmin admins = UserRun.next(FamilyAdmin.class);
        UserRun.waitForText(admins, " Ann");
        UserRun.waitForText(admins, " Cat");
        // the leader's and the vice leaders' header rows show their titles, not an empty member's name
        UserRun.waitForText(admins, "  " + admins.getString(R.string.title_family_fleader));
        assertNull(UserRun.find(admins.getWindow().getDecorView(), "null"));
        ((ListView) family.findViewById(R.id.listview)).setSelection(2); // the user scrolls down past the managers' portraits
        UserRun.waitFor(() -> family.findViewById(R.id.family_rank) != null); // to the honour row
        UserRun.click(family.findViewById(R.id.family_rank));
        FamilyRankList rank = UserRun.next(FamilyRankList.class);
        UserRun.waitForText(rank, " Cat");
        UserRun.click(rank.findViewById(R.id.left_bt)); // the rank's back
        UserRun.closed(rank);
        UserRun.click(family.findViewById(R.id.family_honor));
        UserRun.waitForText(UserRun.next(FamilyHonor.class), family.getString(R.string.family_honor_character, 6));

        UserRun.click(((View) UserRun.waitForText(list, "Dance Crew").getParent()).findViewById(R.id.click_area));
        FamilyInfoActivity other = UserRun.next(FamilyInfoActivity.class);
        UserRun.waitForText(other, "We dance");
        ((ListView) other.findViewById(R.id.listview)).setSelection(2);
        UserRun.waitFor(() -> other.findViewById(R.id.family_rank) != null);
        UserRun.click(other.findViewById(R.id.family_rank));
        UserRun.waitForText(UserRun.next(FamilyRankList.class), " Dan"); // that family's rank

        UserRun.click(other.findViewById(R.id.right_more)); // the title bar's more: the family menu
        assertNotNull(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), other.getString(R.string.kk_family_all)));
        String[][] taps = {{"35", "Ann", "Dan"}, {"16", "Cat", null}}; // a cell's viewers, its room's owner, the next room's
        for (String[] tap : taps) { // Night Owls' rooms: Cat, Ann, Dan (the hot list's and Singing's next after Ann is Cat)
            UserRun.click(((View) UserRun.waitForText(list, "Night Owls").getParent()).findViewById(R.id.click_area));
            FamilyInfoActivity owls = UserRun.next(FamilyInfoActivity.class);
            ListView rows = owls.findViewById(R.id.listview);
            UserRun.waitFor(() -> rows.getCount() > 4);
            rows.setSelection(4); // the user scrolls down to the rooms
            UserRun.click(((View) UserRun.waitForText(owls, tap[0]).getParent()).findViewById(R.id.room_thumb)); // its picture
            KKRoomActivity room = UserRun.next(KKRoomActivity.class);
            UserRun.closed(owls); // the family's page closes on entering
            UserRun.waitFor(() -> RoomRun.shown(room, R.id.room_fk_name) != null
                    && tap[1].contentEquals(((TextView) RoomRun.shown(room, R.id.room_fk_name)).getText()));
            if (tap[2] == null) {
                break;
            }
            RoomRun.aSecond(); // the user looks at the room a second
            UserRun.swipe((View) RoomRun.shown(room, R.id.can_clear).getParent(), 0.5f, 0.75f, 0.5f, 0.1f);
            KKRoomActivity next = UserRun.next(KKRoomActivity.class);
            UserRun.waitFor(() -> RoomRun.shown(next, R.id.room_fk_name) != null
                    && tap[2].contentEquals(((TextView) RoomRun.shown(next, R.id.room_fk_name)).getText()));
            UserRun.swipe((View) RoomRun.shown(next, R.id.can_clear).getParent(), 0.1f, 0.5f, 0.9f, 0.5f); // cleared, its exit leaves
            UserRun.click(RoomRun.shown(next, R.id.btn_exit_in_clear));
            UserRun.waitFor(next::isFinishing);
            UserRun.closed(next);
        }
        UserRun.click(list.findViewById(R.id.left_bt)); // the list's back
        assertTrue(list.isFinishing());
    }
}
