package com.galmeto.meshow.main.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.NameUserCard;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.widget.DynamicContentView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The dynamic tab's compose button, shown signed in: the short-video screen's photos button opens the publish dialog, where Ann
// adds a topic of her own, a video is chosen in the system picker that the dialog opens, and publishing uploads it and sends
// the dynamic with its topic to the server: her own dynamics (her card, from the me tab) list it first; Bob, signed in after
// her, finds it above her older dynamic in the hot page, its topic opening the topic's page that lists it, and is refused a topic;
// Ann, signed in again, deletes it from its video's detail, and the publishing entry that showed it hides.
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void aVideoChosenInThePickerIsPublished() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        MainActivity main = UserRun.signIn("ann", "ann-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        assertTrue(main.findViewById(R.id.send_dynmic).isShown()); // the config's post-dynamic entrance
        UserRun.click(main.findViewById(R.id.send_dynmic));
        ShortVideoActivity shortVideo = UserRun.next(ShortVideoActivity.class);
        UserRun.click(shortVideo.findViewById(R.id.photoes_layout));
        Dialog publish = ShadowDialog.getLatestDialog();
        UserRun.click(publish.findViewById(R.id.kk_dynamic_add_topic)); // the add-topic label opens the topic input; back closes it
        UserRun.waitFor(() -> UserRun.popup() != null && UserRun.popup().findViewById(R.id.kk_dynamic_add_topic_input) != null);
        View topic = UserRun.popup().getRootView();
        topic.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        topic.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        UserRun.waitFor(() -> UserRun.popup() == null);
        addTopic(publish, "Kites"); // a topic of her own: Ann, one of the server's topic users, may add one
        UserRun.waitFor(() -> UserRun.popup() == null && !publish.findViewById(R.id.kk_dynamic_add_topic).isShown()); // its badge leads the text
        UserRun.click(publish.findViewById(R.id.kk_dynamic_video));

        Intent picker = shadowOf(shortVideo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File video = new File(shortVideo.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(shortVideo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        UserRun.waitFor(() -> publish.findViewById(R.id.right_bt_text).isEnabled());
        ((EditText) publish.findViewById(R.id.kk_dynamic_content)).append("My first clip");
        UserRun.click(publish.findViewById(R.id.right_bt_text));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(r -> r.startsWith("20006002") && r.contains("My first clip") && r.contains("Kites") && r.matches(".*dynamic/clip[0-9]+\\.mp4.*"))); // the upload's key, of the file's suffix

        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me))); // her own dynamics list it first
        UserRun.click(main.findViewById(R.id.me_img_head));
        NameUserCard card = UserRun.next(NameUserCard.class);
        ListView mine = card.findViewById(R.id.body_list);
        UserRun.waitFor(() -> mine.getCount() > 3);
        mine.setSelection(2); // she scrolls past the card's head and its tabs to her first dynamic
        UserRun.waitFor(() -> mine.getFirstVisiblePosition() == 2 && UserRun.find(mine.getChildAt(0), "#Kites# My first clip") != null);
        UserRun.back(card);
        UserRun.waitFor(() -> main.findViewById(R.id.me_set_panel) != null); // Ann logs out, Bob signs in
        UserRun.click(main.findViewById(R.id.me_set_panel));
        SettingActivity settings = UserRun.next(SettingActivity.class);
        StartKKLogin login = UserRun.logOut(main, settings);
        UserRun.logIn(login, "bob", "bob-pass");
        UserRun.waitFor(login::isFinishing);
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.txt_hot));
        ListView hot = main.findViewById(R.id.hot_dyna_listview); // his hot page lists it above her older dynamic
        UserRun.waitFor(() -> UserRun.find(hot, "My first clip") != null);
        int clip = hot.getPositionForView(UserRun.find(hot, "My first clip"));
        hot.setSelection(clip + 1); // he scrolls on to the next row
        UserRun.waitFor(() -> hot.getFirstVisiblePosition() == clip + 1 && UserRun.find(hot.getChildAt(0), "New song tonight") != null);
        hot.setSelection(clip); // and back
        UserRun.waitFor(() -> hot.getFirstVisiblePosition() == clip);
        UserRun.click(UserRun.find(hot, "#Kites# My first clip")); // its topic opens the topic's page, which lists it
        TopicActivity kites = UserRun.next(TopicActivity.class);
        UserRun.waitForText(kites, "#Kites# My first clip");
        UserRun.back(kites);
        UserRun.click(main.findViewById(R.id.send_dynmic));
        ShortVideoActivity his = UserRun.next(ShortVideoActivity.class);
        UserRun.click(his.findViewById(R.id.photoes_layout));
        Dialog bobs = ShadowDialog.getLatestDialog();
        addTopic(bobs, "Kites"); // Bob is none of the topic users: refused
        UserRun.waitFor(() -> main.getString(R.string.kk_can_not_add_topic).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bobs.findViewById(R.id.kk_dynamic_add_topic).isShown());
        bobs.dismiss();

        UserRun.back(his); // Ann, signed in again, sees her post in the publishing entry,
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me))); // deletes its video from
        UserRun.click(main.findViewById(R.id.me_set_panel)); // its detail's more, and the entry goes with it
        UserRun.logIn(UserRun.logOut(main, UserRun.next(SettingActivity.class)), "ann", "ann-pass");
        UserRun.waitFor(() -> !main.findViewById(R.id.me_tv_login_register).isShown());
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.txt_hot));
        ListView list = main.findViewById(R.id.hot_dyna_listview);
        UserRun.waitFor(() -> main.findViewById(R.id.publishing_icon).isShown() && UserRun.find(list, "My first clip") != null);
        int hers = list.getPositionForView(UserRun.find(list, "My first clip"));
        list.setSelection(hers);
        UserRun.waitFor(() -> list.getFirstVisiblePosition() == hers);
        UserRun.click(feedOf(UserRun.find(list, "My first clip")).findViewById(R.id.dynamic_video));
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        UserRun.waitFor(() -> UserRun.find(detail, main.getString(R.string.kk_more)) != null);
        UserRun.click((View) UserRun.find(detail, main.getString(R.string.kk_more)).getParent());
        UserRun.click(UserRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.kk_delete)));
        UserRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        UserRun.waitFor(() -> !detail.isShown() && UserRun.find(list, "My first clip") == null);
        UserRun.click(UserRun.waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.waitFor(() -> !main.findViewById(R.id.publishing_icon).isShown());
    }

    /** The feed a view of it stands in. */
    private static View feedOf(View view) {
        while (!(view instanceof DynamicContentView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The publish dialog's add-topic label tapped, the topic typed in the input it opens and its add tapped. */
    private static void addTopic(Dialog publish, String topic) {
        UserRun.click(publish.findViewById(R.id.kk_dynamic_add_topic));
        UserRun.waitFor(() -> UserRun.popup() != null);
        ((EditText) UserRun.popup().findViewById(R.id.kk_dynamic_add_topic_input)).setText(topic);
        UserRun.click(UserRun.popup().findViewById(R.id.kk_dynamic_add_topic_btn));
    }
}
