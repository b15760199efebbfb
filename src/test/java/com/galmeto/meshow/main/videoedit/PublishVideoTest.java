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
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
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

// The dynamic tab's compose button, shown signed in: the short-video screen's photos button opens the publish dialog, a video is
// chosen in the system picker that the dialog opens, and publishing uploads it and sends the dynamic to the server.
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
        UserRun.click(publish.findViewById(R.id.kk_dynamic_video));

        Intent picker = shadowOf(shortVideo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File video = new File(shortVideo.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        shadowOf(shortVideo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        UserRun.waitFor(() -> publish.findViewById(R.id.right_bt_text).isEnabled());
        ((EditText) publish.findViewById(R.id.kk_dynamic_content)).setText("My first clip");
        UserRun.click(publish.findViewById(R.id.right_bt_text));
        UserRun.waitFor(() -> UserRun.server().received.stream()
                .anyMatch(r -> r.startsWith("20006002") && r.contains("My first clip") && r.matches(".*dynamic/clip[0-9]+\\.mp4.*"))); // the upload's key, of the file's suffix
    }
}
