package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.family.FamilyAdmin;
import com.galmeto.meshow.family.FamilyInfoActivity;
import com.galmeto.meshow.main.me.MeCardTest;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.widget.DynamicContentView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Another user's card (reached from the admins of Bob's family, whose name the me tab shows after his sign-in, and from
// a feed of the dynamic tab): follow and unfollow reach the server and turn the button; the me tab's follows entry
// lists the follow and, after the unfollow, still opens, without it; his card's props show his lucky id, medal and car
// (another's: no buttons); the card's room button enters his room, which shows him as its owner.
@RunWith(RobolectricTestRunner.class)
public class UserCardFollowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void followAndUnfollowReachTheServerTheButtonAndTheFollows() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitForText(main, "Night Owls"); // his family, which the sign-in asked for: its entry opens its page
        UserRun.click(main.findViewById(R.id.family_panel));
        FamilyInfoActivity family = UserRun.next(FamilyInfoActivity.class);
        UserRun.waitFor(() -> family.findViewById(R.id.family_admin) != null);
        UserRun.click(family.findViewById(R.id.family_admin));
        FamilyAdmin admins = UserRun.next(FamilyAdmin.class);
        UserRun.click(((View) UserRun.waitForText(admins, " Cat").getParent()).findViewById(R.id.item_bg));
        NameUserCard cat = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Cat".equals(((TextView) cat.findViewById(R.id.name)).getText().toString()));
        UserRun.back(cat);
        UserRun.back(admins);
        UserRun.back(family);

        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.txt_hot));
        View first = UserRun.waitForText(main, "New song tonight, come and listen");
        while (!(first instanceof ListView)) {
            first = (View) first.getParent();
        }
        ((ListView) first).setSelection(((ListView) first).getCount() - 1); // he scrolls down to the last feeds
        View feed = UserRun.waitForText(main, "A minute of guitar");
        while (!(feed instanceof DynamicContentView)) {
            feed = (View) feed.getParent();
        }
        UserRun.click(feed.findViewById(R.id.name_txt));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Dan".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        TextView follow = (TextView) card.findViewById(R.id.attention);
        assertEquals(card.getString(R.string.kk_attention), follow.getText().toString());
        UserRun.click(follow);
        UserRun.waitFor(() -> card.getString(R.string.kk_has_attentioned).equals(follow.getText().toString()));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003001 ") && r.contains("\"followedIds\":10004")));
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.click(main.findViewById(R.id.me_followsview));
        FansOrFollows follows = UserRun.next(FansOrFollows.class);
        UserRun.waitForText(follows, "Ann");
        follows.getListView().setSelection(follows.getListView().getCount() - 1); // he scrolls down to the last
        UserRun.waitForText(follows, "Dan");
        UserRun.back(follows);

        UserRun.click(follow);
        UserRun.waitFor(() -> card.getString(R.string.kk_attention).equals(follow.getText().toString()));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003002 ") && r.contains("\"canceledId\":10004")));
        UserRun.click(main.findViewById(R.id.me_followsview)); // the entry still opens
        FansOrFollows after = UserRun.next(FansOrFollows.class);
        UserRun.waitForText(after, "Ann");
        after.getListView().setSelection(after.getListView().getCount() - 1);
        UserRun.waitForText(after, "Cat");
        assertNull(UserRun.find(after.getWindow().getDecorView(), "Dan"));
        UserRun.back(after);

        UserRun.click(card.findViewById(R.id.prop_rl)); // his props: his lucky id, medal and car, with no buttons for Bob
        PropsListActivity props = UserRun.next(PropsListActivity.class);
        assertEquals(props.getString(R.string.kk_its_pros), ((TextView) props.findViewById(R.id.kk_title_text)).getText().toString());
        GridView grid = props.findViewById(R.id.props_list);
        UserRun.waitFor(() -> grid.getCount() == 3);
        for (String prop : new String[]{"44444", "Guitar", "Pickup"}) {
            assertFalse(prop, MeCardTest.row(grid, prop).findViewById(R.id.wear).isShown());
        }
        UserRun.back(props);

        UserRun.click(UserRun.find(card.getWindow().getDecorView(), card.getString(R.string.kk_room_go_in))); // his room
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        assertEquals(10004L, room.getIntent().getLongExtra("roomId", 0));
        UserRun.waitFor(card::isFinishing);
        UserRun.waitFor(() -> room.findViewById(R.id.room_fk_name) != null // the room shows its owner
                && "Dan".equals(((TextView) room.findViewById(R.id.room_fk_name)).getText().toString()));
    }
}
