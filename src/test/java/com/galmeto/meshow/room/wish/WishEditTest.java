package com.galmeto.meshow.room.wish;

import static org.junit.Assert.assertEquals;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Making a wish as an actor: the me tab's actor entry, my wish (her wishes, a wish's row lists its supporters), edit; a
// good of the server's selectable goods added goes to the server as a wish, and the reloaded list counts it among hers.
@RunWith(RobolectricTestRunner.class)
public class WishEditTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aSelectableGoodAddedIsWished() throws Exception {
        UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.click(actor.findViewById(R.id.rl_my_wish));
        MyWishActivity wishes = UserRun.next(MyWishActivity.class);
        UserRun.click(UserRun.waitForText(wishes, "Headphones")); // a wish's row: who supported it
        WishRichListActivity supporters = UserRun.next(WishRichListActivity.class);
        UserRun.waitForText(supporters, "Dan"); // that wish's first supporter
        UserRun.click(wishes.findViewById(R.id.rl_wish_edit));
        WishEditActivity edit = UserRun.next(WishEditActivity.class);
        View keyboard = (View) UserRun.waitForText(edit, "Keyboard").getParent();
        UserRun.click(keyboard.findViewById(R.id.button));
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("51050502 ")));
        String sent = UserRun.server().received.stream().filter(r -> r.startsWith("51050502 ")).findFirst().get();
        JSONObject wish = new JSONObject(sent.substring(sent.indexOf(' ') + 1));
        assertEquals(63, wish.getLong("wishGoodsId"));
        assertEquals(1, wish.getInt("type"));
        UserRun.waitForText(edit, edit.getString(R.string.kk_wish_selected, 3, 3)); // the reloaded list: hers, with it
    }
}
