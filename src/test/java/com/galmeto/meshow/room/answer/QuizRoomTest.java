package com.galmeto.meshow.room.answer;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.UserRun;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// A banner's web page opens the quiz room through its bridge's startCustomActivity (Robolectric runs no script, so the
// test calls the bridge the page is given): the room asks for the quiz's notice (51050413) and shows the user's prize
// money and weekly rank. Its invite code entry opens the code's input: a wrong code gets the app's message, another user's
// is taken (the revival button shows in the entry's place). The quiz starts (the stand-in's, 15 s after its first notice):
// the room connects to the quiz's socket, whose question pushed shows; its answer tapped goes out (10030103). The room's
// exit leaves the quiz, and the notice's close closes the room.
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

        UserRun.waitFor(() -> quiz.findViewById(R.id.input_code).isShown()); // once her own code's state (51050417) has come
        UserRun.click(quiz.findViewById(R.id.input_code));
        UserRun.keyboardUp();
        EditText code = quiz.findViewById(R.id.edit);
        code.setText("NOBODY");
        UserRun.click(quiz.findViewById(R.id.confirm));
        UserRun.waitFor(() -> "Invite code error".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("ANN001");
        UserRun.click(quiz.findViewById(R.id.confirm));
        UserRun.waitFor(() -> quiz.findViewById(R.id.btn_get_resurgence).isShown());
        UserRun.keyboardDown();

        UserRun.waitFor(() -> UserRun.server().received.stream().anyMatch(m -> m.contains("\"MsgTag\":10030101")));
        UserRun.server().toRoom(-1, "{\"MsgTag\":10030203,\"time\":10,\"round\":1,\"total\":12,\"topicId\":7,"
                + "\"topicContent\":\"Which one flies?\",\"options\":[{\"optionId\":1,\"optionContent\":\"Owl\"},"
                + "{\"optionId\":2,\"optionContent\":\"Mole\"}]}");
        UserRun.waitForText(quiz, "Which one flies?");
        UserRun.click(UserRun.waitForText(quiz, "Owl"));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(m -> m.contains("\"MsgTag\":10030103") && m.contains("\"topicId\":7") && m.contains("\"optionId\":1")));
        UserRun.click(quiz.findViewById(R.id.btn_exit));
        UserRun.click(quiz.findViewById(R.id.iv_close));
        UserRun.closed(quiz);
    }
}
