package com.galmeto.meshow.main.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.nobility.NobilityActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The me tab's menu and the nobility screen it opens, signed in from the start: the menu's money shows the balance the
// login gave (Bob's 1200); the answers (51010401, 51010402) come back through kkcommon's task queue, whose callbacks fill
// the views; they reach them on the main thread, where the nobility screen's icon load (Glide) may run.
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theNobilityScreenShowsTheServersNobility() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab me").getParent());
        UserRun.waitForText(main, "My nobility");
        assertEquals("1,200", ((TextView) main.findViewById(R.id.me_money)).getText().toString());
        UserRun.click(main.findViewById(R.id.my_nobility_layout));
        NobilityActivity nobility = UserRun.next(NobilityActivity.class);
        UserRun.waitForText(nobility, "Duke");
        UserRun.click(nobility.findViewById(R.id.right_bt_text)); // the title bar's FAQ, at its right, opens its page
        UserRun.next(com.galmeto.meshow.ActionWebview.class);
    }
}
