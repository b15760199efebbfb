package com.galmeto.meshow.main.one2one;

import android.view.ViewGroup;
import android.widget.ImageView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An actor's skill: from the me tab's "I am an actor" page, the skill row checks the certification (51060106, passed)
// and opens the skill's details with the server's skill (51060102), whose picture opens the picture viewer.
@RunWith(RobolectricTestRunner.class)
public class SkillDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theActorsSkillRowOpensTheSkillsDetails() {
        UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.click(actor.findViewById(R.id.skill_panel));
        SkillDetailActivity skill = UserRun.next(SkillDetailActivity.class);
        UserRun.waitForText(skill, "Songs on request");
        ImageView picture = ((ViewGroup) skill.findViewById(R.id.skill_view_page)).getChildAt(0).findViewById(R.id.item_img);
        UserRun.waitFor(() -> picture.getDrawable() != null); // the skill's picture (resImages), loaded from the server
        UserRun.click(picture); // opens the picture viewer
        UserRun.next(VideoImageShowActivity.class);
    }
}
