package com.galmeto.meshow.main.mynamecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The name card edit, from the me tab's card: a name too short shows the minimum; a new nickname typed and saved goes
// to the server under its own name, and the edit screen shows it (the card beneath it takes the update without failing);
// the gender picker's buttons read their words, and the gender chosen goes out as the screen is left.
@RunWith(RobolectricTestRunner.class)
public class NameCardEditTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theNewNicknameReachesTheServerAndTheCard() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click((android.view.View) UserRun.waitForText(main, "Navigation tab me").getParent());
        UserRun.click(main.findViewById(R.id.name_tv));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Bob".equals(((TextView) card.findViewById(R.id.name)).getText().toString()));
        UserRun.click(card.findViewById(R.id.edit_tv));
        MyNameCardEdit edit = UserRun.next(MyNameCardEdit.class);

        UserRun.click(edit.findViewById(R.id.nick_name));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText("Bo"); // too short: the tip names the minimum
        UserRun.click(dialog.findViewById(R.id.positive_button));
        assertEquals(edit.getString(R.string.kk_nick_name_length_min_tip, "3"), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_input)).setText("Bobby");
        UserRun.click(dialog.findViewById(R.id.positive_button));
        UserRun.waitFor(() -> "Bobby".equals(((TextView) edit.findViewById(R.id.nick_name)).getText().toString()));
        assertTrue(UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005002 ") && r.contains("\"nickname\":\"Bobby\"")));

        UserRun.click(edit.findViewById(R.id.sex)); // the gender picker, its buttons read their words
        android.view.View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.click(picker.findViewById(R.id.woman_choice));
        UserRun.click(UserRun.find(picker, edit.getString(R.string.kk_sure)));
        int asked = UserRun.server().received.size();
        edit.onBackPressed();
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.startsWith("10005002 ") && r.contains("\"gender\":0")));
        card.onBackPressed();
        UserRun.click(UserRun.waitForText(main, "Navigation tab news")); // the me tab again: its profile asked anew
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitFor(() -> UserRun.server().received.subList(asked, UserRun.server().received.size()).stream()
                .anyMatch(r -> r.startsWith("10005001 ")));
        UserRun.waitFor(() -> "Bobby".equals(((TextView) main.findViewById(R.id.name_tv)).getText().toString()));
    }
}
