package com.galmeto.meshow.main.playtogether;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import java.lang.reflect.Method;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// A banner's web page opens the play page of type 5 through its bridge's startCustomActivity (as PlayRoomsPageTest does):
// AudioSubFragment's live page lists the category's rooms (20010302), and a row enters its room.
@RunWith(RobolectricTestRunner.class)
public class AudioPlayPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPageOpensTheAudioPlayPageWhoseRowEntersItsRoom() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Singing"));
        UserRun.waitFor(() -> banner(main.getWindow().getDecorView()) != null);
        UserRun.click(banner(main.getWindow().getDecorView()));
        ActionWebview page = UserRun.next(ActionWebview.class);
        Object bridge = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
        Method start = bridge.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
        start.setAccessible(true);
        start.invoke(bridge, PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"5i", "31i", "Play Rooms"});

        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Rooms");
        UserRun.click(UserRun.waitForText(play, "Ann"));
        UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(r -> r.contains("\"MsgTag\":10010201,\"roomId\":10001")));
    }

    /** The Singing channel's banner picture: the view the banner row tags with its AdInfo. */
    private static View banner(View root) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getTag() instanceof AdInfo && "Singing contest".equals(((AdInfo) root.getTag()).title)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = banner(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
