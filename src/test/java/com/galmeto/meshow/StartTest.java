package com.galmeto.meshow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the manifest's Application, then the launcher activity, then each activity that the current one starts,
 * as Android would run them, until the main screen shows. Run alone (see README) it prints each screen reached. The
 * server stand-in (stubs/server) starts first and the server address points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        UserRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        UserRun.stopServer();
    }

    @Test
    public void appStartsFromTheManifestToTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MeshowApp);
        Activity current = Robolectric.buildActivity(Loading.class).setup().get();
        print(current);
        long shown = SystemClock.uptimeMillis(); // the skip, a word at the top right, goes on at once, not after the 1.5 s wait
        View skip = current.findViewById(com.galmeto.bang1.R.id.skip);
        UserRun.click(skip);
        assertTrue("the skip covers the splash", skip.getWidth() * 2 < current.getWindow().getDecorView().getWidth());
        assertNotNull(shadowOf(current).peekNextStartedActivity());
        assertTrue(SystemClock.uptimeMillis() - shown < 1500);
        for (int step = 0; step < 6 && !(current instanceof MainActivity); step++) {
            Intent next = null;
            for (int waited = 0; waited < 20 && next == null; waited++) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                // A screen that waits for the user (the login) is left the way a user leaves it: back.
                System.out.println("-- back on " + current.getClass().getName());
                current.onBackPressed();
                ShadowLooper.idleMainLooper();
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                System.out.println("The start stops at " + current.getClass().getName() + ": it starts no other activity.");
                break;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            print(current);
        }
        assertTrue(current instanceof MainActivity);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
