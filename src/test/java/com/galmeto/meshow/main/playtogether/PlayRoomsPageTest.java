package com.galmeto.meshow.main.playtogether;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import java.lang.reflect.Method;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

// A banner's web page opens the play page of a category of type 2 through its bridge's startCustomActivity (the play
// entry's own convention: "i" marks an int; Robolectric runs no script, so the test calls the bridge the page is given):
// PlaySubFragment lists the category's doll rooms (51070202), and a row enters its doll room.
@RunWith(RobolectricTestRunner.class)
public class PlayRoomsPageTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPageOpensThePlayRoomsWhoseRowEntersTheDollRoom() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Singing"));
        UserRun.waitFor(() -> banner(main.getWindow().getDecorView()) != null);
        UserRun.click(banner(main.getWindow().getDecorView()));
        ActionWebview page = UserRun.next(ActionWebview.class);
        Object bridge = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
        Method start = bridge.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
        start.setAccessible(true);
        start.invoke(bridge, PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"2i", "31i", "Play Rooms"});

        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Rooms");
        UserRun.click(UserRun.waitForText(play, "Fay"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentFactory.DollRoomFragment));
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
