package com.galmeto.meshow.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.TransActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// A private chat against the server stand-in, signed in: a private message's push, tapped, opens the news tab, from which
// the conversation with the other side's message opens, whose picture beside it opens her card; a text and a picture are sent; a gift, its price whole in its
// cell, sent comes back over the IM and shows in the chat; a gift dearer than the money left is refused with the app's
// message for it; her chat pinned in its settings stays pinned when the news tab is pulled to refresh, and unpinned stays
// unpinned. After he logs out, Ann, signed in on his phone, has her own conversations, none of his; he, signed in again, his.
@RunWith(RobolectricTestRunner.class)
public class PrivateChatTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aConversationOpensFromTheNewsTabAndTakesTextPictureAndGift() throws Exception {
        UserRun.signIn("bob", "bob-pass");
        NotifyInfo push = new NotifyInfo();
        push.type = "private";
        // the push's notification, tapped: the system starts the intent it holds (GexinReceiver's)
        Robolectric.buildActivity(TransActivity.class, new Intent().putExtra("mesObject", push)).setup();
        MainActivity main = UserRun.next(MainActivity.class);
        assertEquals("news", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        UserRun.waitFor(() -> rows.getAdapter().getCount() >= 7); // the news rows, then the conversations
        rows.setSelection(rows.getAdapter().getCount() - 1); // the user scrolls down to them
        UserRun.waitFor(() -> conversation(rows, "Ann") != null);
        View row = conversation(rows, "Ann");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
        Activity chat = UserRun.next(MeshowIMDetailActivity.class);
        View hers = (View) UserRun.waitForText(chat, "Hi Bob, I'm live at eight tonight").getParent();
        UserRun.click(hers.findViewById(R.id.head)); // her picture beside her line opens her card
        UserRun.back(UserRun.next(NameUserCard.class));

        ((EditText) chat.findViewById(R.id.edt_input)).setText("On my way");
        UserRun.click(chat.findViewById(R.id.send_btn));
        UserRun.waitForText(chat, "On my way");

        UserRun.click(chat.findViewById(R.id.ivPicture));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picture = new File(chat.getCacheDir(), "rose.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ListView messages = (ListView) chat.findViewById(R.id.listview);
        UserRun.waitFor(() -> messages.getAdapter().getCount() == 3); // the other side's message, the text, the picture

        UserRun.click(chat.findViewById(R.id.ivGift));
        UserRun.waitFor(() -> find(chat, GridView.class) != null && find(chat, GridView.class).getAdapter().getCount() > 0);
        GridView gifts = find(chat, GridView.class);
        TextView price = (TextView) gifts.getChildAt(0).findViewById(R.id.gift_price);
        Rect shows = new Rect();
        assertTrue(price.getGlobalVisibleRect(shows) && shows.height() >= price.getLineHeight()); // its price shows whole
        UserRun.click(gifts.getChildAt(0)); // the first gift of the panel
        UserRun.click(chat.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("80010808")));
        UserRun.waitForText(chat, "Rose"); // the gift's message, back over the IM

        UserRun.click(find(chat, GridView.class).getChildAt(2)); // the Castle, 2000: Bob has 1190 left
        UserRun.click(chat.findViewById(R.id.send_btn));
        UserRun.waitFor(() -> "Not enough money".equals(ShadowToast.getTextOfLatestToast()));

        turnPin(chat); // pinned in her chat's settings: still pinned once the news tab is pulled to refresh (55010003)
        UserRun.back(chat);
        UserRun.waitFor(() -> pinned(refreshed(rows), "Ann"));
        UserRun.click(conversation(rows, "Ann")); // unpinned: still unpinned once refreshed
        Activity again = UserRun.next(MeshowIMDetailActivity.class);
        turnPin(again);
        UserRun.back(again);
        UserRun.waitFor(() -> !pinned(refreshed(rows), "Ann") && conversation(rows, "Cat") != null);

        // Bob logs out; Ann, signed in on his phone, has her chat with him and none of his; Bob, signed in again, has his
        ListView anns = conversations(main, "ann", "Bob");
        com.galmeto.meshow.room.RoomRun.aSecond(); // all her conversations listed
        assertTrue(conversation(anns, "Cat") == null && conversation(anns, "Ann") == null);
        conversations(main, "bob", "Ann");
        UserRun.waitForText(main, "Thanks for the rose!"); // Cat's
    }

    /** Logged out from the me tab's settings, signed in as that user: her news tab scrolled to its conversations, once that peer's shows. */
    private static ListView conversations(MainActivity main, String account, String peer) {
        UserRun.fromMeTab(main, R.id.me_set_panel);
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), account, account + "-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab news").getParent());
        ListView rows = (ListView) main.findViewById(android.R.id.list);
        UserRun.waitFor(() -> {
            rows.setSelection(rows.getAdapter().getCount() - 1); // the user scrolls down to them
            return conversation(rows, peer) != null;
        });
        return rows;
    }

    /** The chat's settings (the title's more): the pin switch turned, the settings closed by the back key, which sends it. */
    private static void turnPin(Activity chat) {
        UserRun.click(chat.findViewById(R.id.right_bt));
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.set_top_btn) != null);
        UserRun.click(UserRun.popup().findViewById(R.id.set_top_btn));
        UserRun.backKey(UserRun.popup());
        UserRun.waitFor(() -> UserRun.popup() == null);
    }

    /** The news list pulled down from its top, as a finger refreshes it, until the conversations come again (55010003); then scrolled down to them. */
    private static ListView refreshed(ListView rows) {
        long loads = UserRun.server().received.stream().filter(r -> r.startsWith("55010003 ")).count();
        rows.setSelection(0);
        UserRun.waitFor(() -> rows.getFirstVisiblePosition() == 0);
        UserRun.swipe(rows, 0.5f, 0.1f, 0.5f, 0.9f);
        UserRun.waitFor(() -> UserRun.server().received.stream().filter(r -> r.startsWith("55010003 ")).count() > loads);
        rows.setSelection(rows.getAdapter().getCount() - 1);
        UserRun.waitFor(() -> conversation(rows, "Ann") != null);
        return rows;
    }

    /** Whether the peer's row shows as pinned: its row's colour is the pinned one (NewsAdapter). */
    private static boolean pinned(ListView rows, String name) {
        View row = conversation(rows, name);
        while (!(row.getBackground() instanceof ColorDrawable)) {
            row = (View) row.getParent();
        }
        return ((ColorDrawable) row.getBackground()).getColor() == rows.getContext().getColor(R.color.kk_fffeec);
    }

    // the row of the news list whose name is the peer's (also UserReportTest's and LiveBuyTest's)
    public static View conversation(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView nameView = (TextView) rows.getChildAt(i).findViewById(R.id.news_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return nameView;
            }
        }
        return null;
    }

    private static <T extends View> T find(Activity activity, Class<T> kind) {
        return findIn(activity.getWindow().getDecorView(), kind);
    }

    private static <T extends View> T findIn(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findIn(((android.view.ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
