package com.galmeto.meshow.fillmoney;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.fillmoney.ChargeNobleActivity;
import com.galmeto.kkcommon.j.AccountInfo;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.nobility.NobilityActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The noble purchase: from the me tab's nobility screen, renewing opens the noble purchase, whose tiers come from the
// server's pay config (loaded there when no pay screen has loaded it).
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
    public void renewingOpensTheNoblePurchaseWithTheServersTiers() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab me").getParent());
        UserRun.waitForText(main, "My nobility");
        UserRun.click(main.findViewById(R.id.my_nobility_layout));
        NobilityActivity nobility = UserRun.next(NobilityActivity.class);
        UserRun.waitForText(nobility, "Duke");
        UserRun.click(nobility.findViewById(R.id.continue_nobility));
        ChargeNobleActivity purchase = UserRun.next(ChargeNobleActivity.class);
        ListView tiers = purchase.findViewById(R.id.nobleList);
        UserRun.waitFor(() -> tiers.getAdapter() != null);
        assertEquals(2, tiers.getAdapter().getCount());
        assertEquals("Baron", ((AccountInfo) tiers.getAdapter().getItem(0)).nickname); // highest first
    }
}
