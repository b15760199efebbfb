package com.galmeto.meshow.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.family.FamilyAdmin;
import com.galmeto.meshow.family.FamilyInfoActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Another user's card (reached from the admins of Bob's family, whose name the me tab shows after his sign-in): it
// shows the user, and follow / unfollow reach the server and turn the button.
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
    public void followAndUnfollowReachTheServerAndTheButton() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitForText(main, "Night Owls"); // his family, which the sign-in asked for: its entry opens its page
        UserRun.click(main.findViewById(R.id.family_panel));
        FamilyInfoActivity family = UserRun.next(FamilyInfoActivity.class);
        UserRun.waitFor(() -> family.findViewById(R.id.family_admin) != null);
        UserRun.click(family.findViewById(R.id.family_admin));
        FamilyAdmin admins = UserRun.next(FamilyAdmin.class);
        UserRun.click(((View) UserRun.waitForText(admins, " Cat").getParent()).findViewById(R.id.item_bg));

        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Cat".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        TextView follow = (TextView) card.findViewById(R.id.attention);
        assertEquals(card.getString(R.string.kk_attention), follow.getText().toString());
        UserRun.click(follow);
        UserRun.waitFor(() -> card.getString(R.string.kk_has_attentioned).equals(follow.getText().toString()));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003001 ") && r.contains("\"followedIds\":10003")));
        UserRun.click(follow);
        UserRun.waitFor(() -> card.getString(R.string.kk_attention).equals(follow.getText().toString()));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10003002 ") && r.contains("\"canceledId\":10003")));
    }
}
