package com.galmeto.kkpush.activity;

import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.push.apply.ApplyStateActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// "Go live" for a user who isn't an actor, whose application has passed (the stand-in's apply state) and whose phone the
// login carried: the pass screen, whose back tells the server it was left, and again, whose "start live soon" goes on,
// through the server's posters (RoomCommonUtils), to the push room.
@RunWith(RobolectricTestRunner.class)
public class ApplyPassTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPassedUserWhoIsNoActorGetsThePassScreenAndStartsLive() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(main.findViewById(R.id.actor_start));
        ApplyStateActivity left = UserRun.next(ApplyStateActivity.class);
        UserRun.waitForText(left, left.getString(R.string.kk_apply_request_pass_title));
        int before = UserRun.server().received.size();
        UserRun.back(left); // leaving the pass screen tells the server (50001024)
        UserRun.waitFor(() -> UserRun.server().received.subList(before, UserRun.server().received.size()).stream()
                .anyMatch(r -> r.startsWith("50001024 ")));
        UserRun.click(main.findViewById(R.id.actor_start));
        ApplyStateActivity pass = UserRun.next(ApplyStateActivity.class);
        UserRun.waitForText(pass, pass.getString(R.string.kk_apply_request_pass_title));
        UserRun.click(pass.findViewById(R.id.btn_apply)); // "start live soon"
        UserRun.next(KKPushRoomActivity.class);
    }
}
