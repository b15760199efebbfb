package com.galmeto.meshow.room.wish;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// A wish come true exchanged by the actor: my wish, realized (its tabs turn its pages), exchange; the address screen holds her stored address, and
// submitting saves it and sends the wish order to it; the list, loaded again, shows it exchanged with that address, and no
// more to exchange on its tab.
@RunWith(RobolectricTestRunner.class)
public class WishExchangeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aRealizedWishGoesToHerAddress() throws Exception {
        UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.click(actor.findViewById(R.id.rl_my_wish));
        MyWishActivity wishes = UserRun.next(MyWishActivity.class);
        UserRun.click(wishes.findViewById(R.id.rl_wish_realize));
        WishRealizedActivity realized = UserRun.next(WishRealizedActivity.class);
        UserRun.click(realized.findViewById(R.id.tv_send)); // the sent tab turns to its page, the first tab back
        UserRun.waitFor(() -> ((android.support.v4.view.ViewPager) realized.findViewById(R.id.pevp_view)).getCurrentItem() == 3);
        UserRun.click(realized.findViewById(R.id.tv_all));
        View order = (View) UserRun.waitForText(realized, "Microphone").getParent();
        UserRun.click(order.findViewById(R.id.tv_button));
        ConfirmAddressActivity address = UserRun.next(ConfirmAddressActivity.class);
        UserRun.waitForText(address, "2 Oak St");
        UserRun.click(address.findViewById(R.id.right_bt_text));
        UserRun.waitFor(address::isFinishing);
        String sent = UserRun.server().received.stream().filter(r -> r.startsWith("51050508 ")).findFirst().get();
        JSONObject exchange = new JSONObject(sent.substring(sent.indexOf(' ') + 1));
        assertEquals(81, exchange.getLong("wishOrderId"));
        assertEquals(2, exchange.getLong("addressId"));
        UserRun.returnTo(realized, address);
        UserRun.waitFor(() -> UserRun.find(realized.findViewById(R.id.pevp_view), realized.getString(R.string.kk_wish_address)) != null);
        UserRun.click(UserRun.find(realized.findViewById(R.id.pevp_view), realized.getString(R.string.kk_wish_address))); // exchanged: its address
        assertEquals("2 Oak St", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_address)).getText().toString());
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_close));
        UserRun.click(realized.findViewById(R.id.tv_not_convert)); // no more to exchange
        UserRun.waitForText(realized, realized.getString(R.string.kk_wish_empty_realized));
    }
}
