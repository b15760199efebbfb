package com.galmeto.meshow.main.videoedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.View;
import com.galmeto.bang1.R;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The dynamic tab's compose, signed in as a user above the dynamic limit's level: the short-video screen opens (on a
// device with OpenGL ES 2, which its preview requires; its music service binds as Android binds it).
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void theComposeOpensTheShortVideoScreen() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        MainActivity main = UserRun.signIn("ann", "ann-pass");
        UserRun.click((View) UserRun.waitForText(main, "Navigation tab dynamic").getParent());
        UserRun.click(main.findViewById(R.id.send_dynmic));
        UserRun.next(ShortVideoActivity.class);
    }
}
