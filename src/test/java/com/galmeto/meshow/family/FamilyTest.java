package com.galmeto.meshow.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.main.rank.FamilyRankList;
import com.galmeto.meshow.news.familymgr.FamilyManagerActivity;
import com.galmeto.meshow.room.RoomRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.stream.Collectors;

// The families, from the me tab (the sign-in, her phone bound, asks for her bound accounts): the family list, a family's
// page with its name and creation time whole on its head, and from it its admins, its rank (whose back closes it) and its
// honour, each with the server's data; another family's page has its own rank, and its title bar's more, of a finger's
// size at the bar's right end, opens the family menu; the list's back button closes it. A family's entrance, below its
// list, enters the family's room. A family's room cell, tapped,
// enters that room, where a swipe up goes to the family's next room. A
// non-member's medal row shows no button. A user joins a family; waiting on it, another family's join asks her, naming
// hers, coloured, whether to apply there instead (cancel: nothing sent; continue: the join); after a leader logs out she
// is still shown as applying; a member buys his family
// medal, which his page and his money show, and quits, after which he has no family. A family's leader opens its
// manager page from the family message of an application in her chat, and confirms one applicant and refuses another;
// past her first recharge, a medal over her money gives the not-enough-money prompt.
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
        for (String head : new String[] {"Night Owls", "2026-01-01"}) { // its name and creation time, whole on the head's page
            assertTrue(head, whole(UserRun.waitForText(family, head)));
        }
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
        assertFalse(family.findViewById(R.id.btn).isShown()); // her medal row: no button for a non-member
        UserRun.click(family.findViewById(R.id.family_honor));
        UserRun.waitForText(UserRun.next(FamilyHonor.class), family.getString(R.string.family_honor_character, 6));

        UserRun.click(((View) UserRun.waitForText(list, "Dance Crew").getParent()).findViewById(R.id.click_area));
        FamilyInfoActivity other = UserRun.next(FamilyInfoActivity.class);
        UserRun.waitForText(other, "We dance");
        ((ListView) other.findViewById(R.id.listview)).setSelection(2);
        UserRun.waitFor(() -> other.findViewById(R.id.family_rank) != null);
        UserRun.click(other.findViewById(R.id.family_rank));
        UserRun.waitForText(UserRun.next(FamilyRankList.class), " Dan"); // that family's rank

        Rect more = new Rect(), listed = new Rect(); // the title bar's more: 40dp, at its right end, above the list
        other.findViewById(R.id.right_more).getGlobalVisibleRect(more);
        other.findViewById(R.id.listview).getGlobalVisibleRect(listed);
        assertTrue(more.toShortString(), more.width() >= 40 * other.getResources().getDisplayMetrics().density
                && more.right == listed.right && more.bottom <= listed.top);
        UserRun.click(other.findViewById(R.id.right_more)); // the family menu
        assertNotNull(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), other.getString(R.string.kk_family_all)));
        FamilyInfoActivity entered = familyOf(list, "Night Owls"); // its entrance, below the list: the family's room, Ann's
        UserRun.waitForText(entered, "Singers who stay up late");
        UserRun.click(entered.findViewById(R.id.family_entrance));
        KKRoomActivity itsRoom = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> RoomRun.shown(itsRoom, R.id.room_fk_name) != null
                && "Ann".contentEquals(((TextView) RoomRun.shown(itsRoom, R.id.room_fk_name)).getText()));
        UserRun.back(itsRoom);
        UserRun.back(entered);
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

        // Ivy, who never applied to go live, in no family, joins Dance Crew from its menu; waiting on it, she taps Night
        // Owls' join: the dialog names Dance Crew, coloured, and its cancel closes it with nothing sent
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ivy", "ivy-pass");
        FamilyActivity lists = families(main);
        FamilyInfoActivity crew = familyOf(lists, "Dance Crew");
        menu(crew, R.string.kk_family_join);
        UserRun.waitFor(() -> crew.getString(R.string.kk_family_join_wait).equals(ShadowToast.getTextOfLatestToast()));
        RoomRun.aSecond(); // she reads the toast
        UserRun.back(crew);
        FamilyInfoActivity night = familyOf(lists, "Night Owls");
        menu(night, R.string.kk_family_join);
        Dialog waiting = ShadowDialog.getLatestDialog();
        Spanned words = (Spanned) UserRun.find(waiting.getWindow().getDecorView(), night.getString(R.string.kk_family_join_conflict_wait, "Dance Crew")).getText();
        ForegroundColorSpan coloured = words.getSpans(0, words.length(), ForegroundColorSpan.class)[0];
        assertTrue(words.subSequence(words.getSpanStart(coloured), words.getSpanEnd(coloured)).toString().endsWith(" Dance Crew"));
        UserRun.click(UserRun.find(waiting.getWindow().getDecorView(), night.getString(R.string.kk_family_apply_cancel)));
        assertFalse(waiting.isShowing());
        UserRun.back(night);
        UserRun.back(lists);
        // Ann, Night Owls' leader, logs out; Ivy, signed in, sees her family's page as an applicant's: its join gives
        // the repeat dialog, and nothing more is sent
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ann", "ann-pass");
        UserRun.waitForText(main, "Night Owls");
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ivy", "ivy-pass");
        lists = families(main);
        FamilyInfoActivity hers = familyOf(lists, "Dance Crew");
        menu(hers, R.string.kk_family_join);
        View repeat = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(UserRun.find(repeat, hers.getString(R.string.kk_family_join_repeat_wait)));
        UserRun.click(UserRun.find(repeat, hers.getString(R.string.kk_know)));
        assertEquals("[502]", UserRun.server().received.stream().filter(r -> r.startsWith("51060107 {") && r.contains("\"userId\":9991"))
                .map(r -> r.replaceAll(".*\"leaderAppId\":(\\d+).*", "$1")).collect(Collectors.toList()).toString()); // her one join
        UserRun.back(hers);
        UserRun.back(lists);

        // Bob, of Night Owls, with 1,200: his family medal bought for the second period, three months, its price 300
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "bob", "bob-pass");
        FamilyInfoActivity owls = medalRow(main, "Night Owls", "Buy");
        View buy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.click(UserRun.find(buy, "3" + owls.getString(R.string.kk_buy_vip_month)));
        UserRun.waitFor(() -> UserRun.find(buy, owls.getString(R.string.kk_prop_price, "300")) != null);
        UserRun.click(UserRun.find(buy, owls.getString(R.string.kk_next)));
        UserRun.waitForText(owls, owls.getString(R.string.kk_family_medal_validity, "89")); // 90 days, less what has passed
        UserRun.click(UserRun.find(owls.getWindow().getDecorView(), owls.getString(R.string.kk_title_back_word)));
        UserRun.closed(owls);
        // signed in again: 900 left; a year, 1,200, is more than he has: nothing is sent
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "bob", "bob-pass");
        UserRun.waitFor(() -> "900".contentEquals(((TextView) main.findViewById(R.id.me_money)).getText()));
        FamilyInfoActivity his = medalRow(main, "Night Owls", owls.getString(R.string.kk_family_medal_renew));
        View renew = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.click(UserRun.find(renew, "12" + his.getString(R.string.kk_buy_vip_month)));
        UserRun.click(UserRun.find(renew, his.getString(R.string.kk_next)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // still offered his first recharge (0, 0): the dialog just closes
        assertEquals(1, UserRun.server().received.stream().filter(r -> r.startsWith("10008021 ")).count());
        // he quits Night Owls (the menu's quit warns of his medal) and, signed in again, has no family: the entry lists the families
        menu(his, R.string.kk_family_quit);
        View quit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(UserRun.find(quit, his.getString(R.string.kk_family_quit_warn) + his.getString(R.string.kk_family_quit_hint, "Night Owls")));
        UserRun.click(UserRun.find(quit, his.getString(R.string.kk_exit)));
        UserRun.waitFor(his::isFinishing);
        UserRun.closed(his);
        long asked = UserRun.server().received.stream().filter(r -> r.startsWith("10008006 ")).count();
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "bob", "bob-pass");
        UserRun.waitFor(() -> UserRun.server().received.stream().filter(r -> r.startsWith("10008006 ")).count() > asked);
        RoomRun.aSecond(); // its answer read
        assertEquals("", ((TextView) main.findViewById(R.id.family_name)).getText().toString());
        UserRun.back(families(main));

        // Joy, in no family, joins Night Owls, then, waiting on it, applies to Dance Crew too by its dialog's continue; its
        // leader, Cat, finds Ivy's family message in her chat with Ivy, whose tap opens the family's manager page listing
        // both: she confirms Ivy and refuses Joy with a note (none: submit disabled)
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "joy", "joy-pass");
        lists = families(main);
        FamilyInfoActivity owlsFirst = familyOf(lists, "Night Owls");
        menu(owlsFirst, R.string.kk_family_join);
        UserRun.waitFor(() -> owlsFirst.getString(R.string.kk_family_join_wait).equals(ShadowToast.getTextOfLatestToast()));
        RoomRun.aSecond(); // she reads the toast
        UserRun.back(owlsFirst);
        FamilyInfoActivity joys = familyOf(lists, "Dance Crew");
        menu(joys, R.string.kk_family_join);
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), joys.getString(R.string.kk_family_apply_continue)));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("51060107 {") && r.contains("\"leaderAppId\":502")
                && r.contains("\"userId\":9992")));
        UserRun.back(joys);
        UserRun.back(lists);
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "cat", "cat-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab news").getParent());
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        UserRun.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 7); // the news rows, then the conversations
        rows.setSelection(rows.getAdapter().getCount() - 1); // the user scrolls down to them
        UserRun.waitFor(() -> UserRun.find(rows, "Ivy") != null);
        View ivys = UserRun.find(rows, "Ivy");
        while (!ivys.isClickable()) {
            ivys = (View) ivys.getParent();
        }
        UserRun.click(ivys);
        Activity chat = UserRun.next(MeshowIMDetailActivity.class);
        UserRun.click(UserRun.waitForText(chat, "Ivy applies to join Dance Crew"));
        FamilyManagerActivity applicants = UserRun.next(FamilyManagerActivity.class);
        UserRun.waitForText(applicants, applicants.getString(R.string.kk_family_mgr_name_item, "Ivy"));
        UserRun.waitForText(applicants, applicants.getString(R.string.kk_family_mgr_name_item, "Joy"));
        UserRun.click(row(applicants, "Ivy").findViewById(R.id.kk_family_mgr_item_Confirm));
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), applicants.getString(R.string.kk_ok)));
        UserRun.waitFor(() -> row(applicants, "Ivy") == null);
        UserRun.click(row(applicants, "Joy").findViewById(R.id.kk_family_mgr_item_refusal));
        View note = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView submit = UserRun.find(note, applicants.getString(R.string.kk_submit));
        assertFalse(submit.isEnabled()); // no note yet
        ((EditText) note.findViewById(R.id.kk_family_mgr_edit)).setText("Full this month");
        UserRun.click(submit);
        UserRun.waitFor(() -> applicants.findViewById(R.id.kk_data_none_layout).isShown() && row(applicants, "Joy") == null); // both have left
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("51040102 ") && r.contains("\"actorId\":9992")
                && r.contains("\"type\":2") && r.contains("Full this month")));
        UserRun.back(applicants);
        UserRun.back(chat);
        // Cat, with 300 and a first recharge behind her (status 1), buys Dance Crew's medal for a year, 1,200: the app's
        // not-enough-money prompt, whose Cancel closes it, and nothing is sent
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        FamilyInfoActivity crews = medalRow(main, "Dance Crew", main.getString(R.string.kk_buy));
        View year = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.click(UserRun.find(year, "12" + crews.getString(R.string.kk_buy_vip_month)));
        UserRun.click(UserRun.find(year, crews.getString(R.string.kk_next)));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(UserRun.find(prompt.getWindow().getDecorView(), crews.getString(R.string.kk_not_enough_money)));
        assertNotNull(UserRun.find(prompt.getWindow().getDecorView(), crews.getString(R.string.kk_give_money)));
        UserRun.click(UserRun.find(prompt.getWindow().getDecorView(), crews.getString(R.string.kk_cancel)));
        assertFalse(prompt.isShowing());
        assertEquals(1, UserRun.server().received.stream().filter(r -> r.startsWith("10008021 ")).count()); // Bob's alone
        UserRun.click(UserRun.find(year, crews.getString(R.string.kk_cancel))); // the medal dialog's own
        UserRun.back(crews);
        // Ivy finds herself a member of Dance Crew: its name on her me tab, its page's menu offering quit
        UserRun.click(main.findViewById(R.id.me_set_panel));
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ivy", "ivy-pass");
        UserRun.waitForText(main, "Dance Crew");
        UserRun.click(main.findViewById(R.id.family_panel));
        FamilyInfoActivity member = UserRun.next(FamilyInfoActivity.class);
        UserRun.click(member.findViewById(R.id.right_more));
        assertNotNull(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), member.getString(R.string.kk_family_quit)));
        UserRun.back(member);
    }

    // Whether the view shows whole on the screen, with a size
    private static boolean whole(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.height() > 0 && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    // The manager page's row of that applicant, or null
    private static View row(FamilyManagerActivity page, String name) {
        TextView shown = UserRun.find(page.getWindow().getDecorView(), page.getString(R.string.kk_family_mgr_name_item, name));
        return shown == null ? null : (View) shown.getParent().getParent();
    }

    // Signed in, the me tab's family entry: the families' list
    private static FamilyActivity families(MainActivity main) {
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click(main.findViewById(R.id.family_panel));
        return UserRun.next(FamilyActivity.class);
    }

    // The list's family of that name: its page
    private static FamilyInfoActivity familyOf(FamilyActivity list, String name) {
        UserRun.click(((View) UserRun.waitForText(list, name).getParent()).findViewById(R.id.click_area));
        return UserRun.next(FamilyInfoActivity.class);
    }

    // A family page's title bar more, then its menu's item of that word
    private static void menu(FamilyInfoActivity family, int item) {
        UserRun.click(family.findViewById(R.id.right_more));
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), family.getString(item)));
    }

    // Signed in, once the me tab shows her family's name, its family entry: the user's family page, scrolled to its medal row, whose button (its word given) is tapped
    private static FamilyInfoActivity medalRow(MainActivity main, String name, String button) {
        UserRun.waitForText(main, name);
        UserRun.click(main.findViewById(R.id.family_panel));
        FamilyInfoActivity family = UserRun.next(FamilyInfoActivity.class);
        ListView rows = family.findViewById(R.id.listview);
        UserRun.waitFor(() -> rows.getCount() > 4);
        rows.setSelection(3); // the user scrolls down to the medal row
        UserRun.click(UserRun.waitForText(family, button));
        return family;
    }
}
