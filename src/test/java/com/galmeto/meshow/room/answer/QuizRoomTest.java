package com.galmeto.meshow.room.answer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.galmeto.bang1.R;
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

// A banner's web page opens the quiz room through its bridge's startCustomActivity (Robolectric runs no script, so the
// test calls the bridge the page is given): the room asks for the quiz's notice (51050413) and shows the user's prize
// money and weekly rank.
@RunWith(RobolectricTestRunner.class)
public class QuizRoomTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aPageOpensTheQuizRoomWithItsNotice() throws Exception {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Singing"));
        UserRun.waitFor(() -> banner(main.getWindow().getDecorView()) != null);
        UserRun.click(banner(main.getWindow().getDecorView()));
        ActionWebview page = UserRun.next(ActionWebview.class);
        Object bridge = Shadows.shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
        Method start = bridge.getClass().getMethod("startCustomActivity", String.class, String[].class, String[].class);
        start.setAccessible(true);
        start.invoke(bridge, AnswerRoom.class.getName(), null, null);

        AnswerRoom quiz = UserRun.next(AnswerRoom.class);
        UserRun.waitFor(() -> "3.50".equals(((TextView) quiz.findViewById(R.id.tv_money)).getText().toString()));
        assertEquals("7", ((TextView) quiz.findViewById(R.id.tv_rank)).getText().toString());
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
