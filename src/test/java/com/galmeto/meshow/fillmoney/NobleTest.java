package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.AlipayActivity;
import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.kkcommon.j.AccountInfo;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.nobility.NobilityActivity;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The noble purchase: from the me tab's nobility screen, renewing opens the recharge screen and on it the noble purchase,
// whose tiers come from the server's pay config (loaded there when no pay screen has loaded it); the tier chosen is the
// recharge's amount, which goes out by Alipay and ends unpaid.
@RunWith(RobolectricTestRunner.class)
public class NobleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void renewingPaysTheTierChosenThroughTheRecharge() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab me").getParent());
        UserRun.waitForText(main, "My nobility");
        UserRun.click(main.findViewById(R.id.my_nobility_layout));
        NobilityActivity nobility = UserRun.next(NobilityActivity.class);
        UserRun.waitForText(nobility, "Duke");
        UserRun.click(nobility.findViewById(R.id.continue_nobility));
        PaymentMethods screen = UserRun.next(PaymentMethods.class);
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        ChargeNobleActivity purchase = UserRun.next(ChargeNobleActivity.class);
        ListView tiers = purchase.findViewById(R.id.nobleList);
        UserRun.waitFor(() -> tiers.getAdapter() != null && tiers.getChildCount() > 0);
        assertEquals(2, tiers.getAdapter().getCount());
        assertEquals("Baron", ((AccountInfo) tiers.getAdapter().getItem(0)).nickname); // highest first

        UserRun.click(tiers.getChildAt(0).findViewById(R.id.charge_btn));
        shadowOf(screen).receiveResult(opened.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        UserRun.click(UserRun.waitForText(screen, "Fill money alipay"));
        UserRun.click(screen.findViewById(R.id.charge_btn));
        AlipayActivity pay = UserRun.next(AlipayActivity.class);
        UserRun.waitFor(pay::isFinishing);
        String order = UserRun.server().received.stream().filter(r -> r.startsWith("10005062 ")).findFirst().get();
        assertEquals(200, new JSONObject(order.substring(order.indexOf(' ') + 1)).getLong("payMoney")); // the Baron's 2, in fen
    }
}
