package com.galmeto.meshow.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.more.SettingActivity;
import android.support.v7.widget.RecyclerView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Switching accounts from the settings: signed in as Bob from the start, the user adds Ann through the account login,
// and the switch screen then lists Bob, whose row signs him in again.
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void switchingToAnEarlierAccountSignsInAsIt() {
        UserRun.fromMeTab("bob", "bob-pass", R.id.me_set_panel);
        SettingActivity settings = UserRun.next(SettingActivity.class);
        UserRun.click(settings.findViewById(R.id.account_change));
        ChangeAccountActivity change = UserRun.next(ChangeAccountActivity.class);
        UserRun.waitFor(() -> row(change, "Bob") != null);
        UserRun.click(row(change, null).findViewById(R.id.root)); // the "add" row: the login
        UserRun.click(UserRun.next(UserLogin.class).findViewById(R.id.kk_user_login_kk));
        StartKKLogin accountLogin = UserRun.next(StartKKLogin.class);
        UserRun.logIn(accountLogin, "ann", "ann-pass");
        UserRun.waitFor(accountLogin::isFinishing);
        assertEquals(10001L, AppSettings.getInstance().getUserId());

        UserRun.click(settings.findViewById(R.id.account_change));
        ChangeAccountActivity again = UserRun.next(ChangeAccountActivity.class);
        UserRun.waitFor(() -> row(again, "Bob") != null && row(again, "Ann") != null);
        UserRun.click(row(again, "Bob").findViewById(R.id.root));
        UserRun.waitFor(again::isFinishing);
        assertEquals(10002L, AppSettings.getInstance().getUserId());
        assertEquals("Bob", AppSettings.getInstance().getNickName());
    }

    /** The list's row of the account with that name (null: the row without one, "add"), scrolled to as a user does, or null. */
    static View row(Activity screen, String name) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        View found = find(list, name);
        for (int i = 0; found == null && list.getAdapter() != null && i < list.getAdapter().getItemCount() + 2; i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            found = find(list, name);
        }
        return found;
    }

    private static View find(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            TextView nameView = child.findViewById(R.id.name);
            if (child.findViewById(R.id.root) != null && child.getId() != R.id.root
                    && (name == null ? nameView == null : nameView != null && name.contentEquals(nameView.getText()))) {
                return child;
            }
            if (child instanceof ViewGroup && child.findViewById(R.id.root) != null && child.getId() != R.id.root) {
                View found = find((ViewGroup) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
