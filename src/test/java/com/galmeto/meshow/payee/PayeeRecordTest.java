package com.galmeto.meshow.payee;

import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import com.galmeto.meshow.payee.payeeRecord.PayeeRecordActivity;
import com.galmeto.meshow.payee.payeeRecord.PayeeRecordDetailsActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An actor's withdrawal records: the me tab's actor entry, records; the server's withdrawals show with their amounts, and a
// record's row opens its details.
@RunWith(RobolectricTestRunner.class)
public class PayeeRecordTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theWithdrawalsShow() {
        UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.waitFor(() -> actor.findViewById(R.id.kk_imactor_record).getVisibility() == View.VISIBLE);
        UserRun.click(actor.findViewById(R.id.kk_imactor_record));
        PayeeRecordActivity records = UserRun.next(PayeeRecordActivity.class);
        UserRun.waitForText(records, "5,000.00");
        UserRun.click(UserRun.waitForText(records, "10,000.00")); // the row opens its details
        PayeeRecordDetailsActivity details = UserRun.next(PayeeRecordDetailsActivity.class);
        UserRun.waitForText(details, "10,000.00");
        UserRun.waitForText(details, "6222 **** 0001");
    }
}
