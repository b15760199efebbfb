package com.galmeto.meshow.room.answer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A banner's web page opens the quiz room through its bridge's startCustomActivity (Robolectric runs no script, so the
// test calls the bridge the page is given): the room asks for the quiz's notice (51050413) and shows the user's prize
// money and weekly rank; the notice's close closes the room.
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
        ActionWebview page = UserRun.bannerPage("bob", "bob-pass");
        UserRun.pageScript(page, "startCustomActivity", new Class<?>[]{String.class, String[].class, String[].class},
                AnswerRoom.class.getName(), null, null);

        AnswerRoom quiz = UserRun.next(AnswerRoom.class);
        UserRun.waitFor(() -> "3.50".equals(((TextView) quiz.findViewById(R.id.tv_money)).getText().toString()));
        assertEquals("7", ((TextView) quiz.findViewById(R.id.tv_rank)).getText().toString());
        UserRun.click(quiz.findViewById(R.id.iv_close));
        UserRun.closed(quiz);
    }
}
