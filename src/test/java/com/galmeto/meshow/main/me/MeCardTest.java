package com.galmeto.meshow.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The me tab shows the signed-in user's name and counts, and its name opens the user's own card with the server's
// profile: the name, the user's id and the counts; its follows count lists the user's follows, its picture opens large.
@RunWith(RobolectricTestRunner.class)
public class MeCardTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theMeTabShowsTheSignedInUsersCard() {
        MainActivity main = UserRun.signIn("bob", "bob-pass");
        UserRun.click(UserRun.waitForText(main, "Navigation tab me"));
        UserRun.waitFor(() -> "Bob".equals(text(main, R.id.name_tv)));
        assertEquals("2", text(main, R.id.follows_count));
        assertEquals("0", text(main, R.id.fans_count));

        UserRun.click(main.findViewById(R.id.name_tv));
        NameUserCard card = UserRun.next(NameUserCard.class);
        UserRun.waitFor(() -> "Bob".equals(text(card, R.id.name)));
        assertTrue(text(card, R.id.id), text(card, R.id.id).endsWith("10002"));
        assertEquals("2", text(card, R.id.follows_count));
        UserRun.click(card.findViewById(R.id.follows_count)); // the user's follows from the card's count
        FansOrFollows follows = UserRun.next(FansOrFollows.class);
        assertEquals(10003003, follows.getIntent().getIntExtra("functionTag", 0));
        UserRun.waitForText(follows, "Ann");
        UserRun.back(follows);
        UserRun.click(card.findViewById(R.id.avatar)); // the card's picture opens large in the photo viewer
        NewPhotoViewer photo = UserRun.next(NewPhotoViewer.class);
        UserRun.waitFor(() -> ((android.widget.ImageView) photo.findViewById(R.id.img)).getDrawable() != null);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
