package com.galmeto.meshow.main.playtogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.FragmentFactory;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A banner's web page opens the play page of a category of type 2 through its bridge's startCustomActivity (the play
// entry's own convention: "i" marks an int; Robolectric runs no script, so the test calls the bridge the page is given):
// PlaySubFragment lists the category's doll rooms (51070202), and a row enters its doll room; with a picture over the
// list, the title bar fades in as the picture scrolls away. A link on the page to another site: that page gets no token
// from the bridge and opens no screen of the app; back on the server's page, the page gets its token again.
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
        ActionWebview page = UserRun.bannerPage("bob", "bob-pass");
        String own = page.getIntent().getStringExtra("ActionWebview.url");
        visit(page, "http://contest-partner.example/vote"); // a link on the page to another site
        assertFalse(userInfo(page).contains("token"));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { // those started before
        }
        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"2i", "31i", "Play Rooms"});
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        visit(page, own); // back on the server's page
        assertTrue(userInfo(page).contains("\"token\":\"token-10002\""));
        // with a picture (key_play_post) over its list, the page's title bar fades in as the picture scrolls away
        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title", "key_play_post"},
                new String[]{"2i", "31i", "Play Rooms", System.getProperty("server.address") + "/img/hall.png"});
        PlayActivity pictured = UserRun.next(PlayActivity.class);
        UserRun.waitForText(pictured, "Fay");
        TextView title = pictured.findViewById(R.id.tv_text);
        assertEquals(0f, title.getAlpha(), 0f); // over the picture, the title is clear
        UserRun.swipe(pictured.findViewById(R.id.rv_list), 0.5f, 0.6f, 0.5f, 0.45f); // the picture scrolls up a little
        assertTrue("the title's alpha: " + title.getAlpha(), title.getAlpha() > 0 && title.getAlpha() < 1); // part way in
        UserRun.back(pictured);

        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                PlayActivity.class.getName(), new String[]{"key_play_type", "key_play_cataId", "key_play_title"},
                new String[]{"2i", "31i", "Play Rooms"});

        PlayActivity play = UserRun.next(PlayActivity.class);
        UserRun.waitForText(play, "Play Rooms");
        UserRun.click(UserRun.waitForText(play, "Fay"));
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof FragmentFactory.DollRoomFragment));
    }

    /** A link on the page tapped: the page's client is asked, and the page it loads starts, as the WebView does. */
    private static void visit(ActionWebview page, String url) {
        WebView web = page.findViewById(R.id.webview);
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url) || url.equals(shadowOf(web).getLastLoadedUrl())) {
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        }
    }

    /** The user info the page's script reads through its bridge. */
    private static String userInfo(ActionWebview page) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
        java.lang.reflect.Method call = bridge.getClass().getMethod("getUserInfo");
        call.setAccessible(true);
        return String.valueOf(call.invoke(bridge));
    }
}
