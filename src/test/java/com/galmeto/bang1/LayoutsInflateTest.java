package com.galmeto.bang1;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.AppSettings;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Every layout inflates: the view classes it names can be made and set up (a view that reads its drawable as an
// animation finds one), and each ViewStub names the layout that its inflate() needs.
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CommonSettings.init(app); // what the start sets up before any screen, and the config it loads
        AppSettings.init(app);
        PushSettings.init(app);
        TaskManager.init5();
        ConfigHolder.init(app);
        ConfigHolder.getInstance().onConfigLoaded(new MeshowConfig(app)); // its built-in defaults
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> faults = new ArrayList<>();
        for (Field f : R.layout.class.getFields()) {
            try {
                stubs(LayoutInflater.from(activity).inflate(f.getInt(null), new FrameLayout(activity), true), f.getName(), faults);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                faults.add(f.getName() + ": " + cause + " at " + cause.getStackTrace()[0]);
            }
        }
        assertEquals("[]", faults.toString());
    }

    private static void stubs(View v, String layout, List<String> faults) {
        if (v instanceof ViewStub && ((ViewStub) v).getLayoutResource() == 0) faults.add(layout + ": a ViewStub with no layout");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) stubs(((ViewGroup) v).getChildAt(i), layout, faults);
    }
}
