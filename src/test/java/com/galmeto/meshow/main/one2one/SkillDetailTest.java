package com.galmeto.meshow.main.one2one;

import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.payee.iamactor.IamActorActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// An actor's skill: from the me tab's "I am an actor" page, the skill row checks the certification (51060106, passed)
// and opens the skill's details with the server's skill (51060102), whose picture opens the picture viewer; its manage's
// delete, confirmed, closes the page (20010022), and the skill is gone from its page (no such skill) and from the video
// chat tab's one-to-one list (51060104).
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
        MainActivity main = UserRun.fromMeTab("ann", "ann-pass", R.id.apply_for_actor);
        IamActorActivity actor = UserRun.next(IamActorActivity.class);
        UserRun.click(actor.findViewById(R.id.skill_panel));
        SkillDetailActivity skill = UserRun.next(SkillDetailActivity.class);
        UserRun.waitForText(skill, "Songs on request");
        ImageView picture = ((ViewGroup) skill.findViewById(R.id.skill_view_page)).getChildAt(0).findViewById(R.id.item_img);
        UserRun.waitFor(() -> picture.getDrawable() != null); // the skill's picture (resImages), loaded from the server
        UserRun.click(picture); // opens the picture viewer
        UserRun.back(UserRun.next(VideoImageShowActivity.class));

        UserRun.click(skill.findViewById(R.id.right_bt_text)); // manage: delete, confirmed, closes the page (20010022)
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), skill.getString(R.string.kk_delete)));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(skill::isFinishing);
        UserRun.closed(skill);
        UserRun.click(actor.findViewById(R.id.skill_panel)); // the skill is gone from its page
        SkillDetailActivity gone = UserRun.next(SkillDetailActivity.class);
        UserRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), gone.getString(R.string.kk_skill_not_exist)) != null);
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button)); // "I know" closes the page
        UserRun.waitFor(gone::isFinishing);
        UserRun.closed(gone);
        UserRun.back(actor);
        UserRun.click((View) UserRun.waitForText(main, main.getString(R.string.kk_navigation_video_chat)).getParent());
        View list = UserRun.waitForText(main, "Cat"); // and from the one-to-one list (51060104), where Cat's stays
        while (list.getId() != R.id.listview) {
            list = (View) list.getParent();
        }
        assertNull(UserRun.find(list, "Ann"));
    }
}
