package com.galmeto.meshow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.meshow.account.StartKKLogin;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.main.Loading;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import server.ServerStandIn;

/**
 * Runs the app as a user does, against the server stand-in (stubs/server): {@link #startServer()} (from a test class's
 * {@code @BeforeClass}, before the app starts) starts it on a free port and points the setting's fallback, the system
 * property server.address, at it; {@link #signIn} runs the start (Loading, the login screen it opens) and signs in
 * through the account login screen, as a user types and clicks; {@link #next}, {@link #click}, {@link #find} and
 * {@link #waitFor} follow the screens from there. Each test class runs in a JVM of its own (pom.xml: reuseForks false), as
 * a new process: the app's singletons and static flags outlive a test, so a class holds one run from the start.
 */
public final class UserRun {

    private static ServerStandIn server;
    private static String addressBefore;

    private UserRun() {
    }

    /**
     * Starts the stand-in with stubs/server/data.json and points server.address at it; the host trusts its doll machines'
     * certificate, as a device is set up to (its trust store holds it), and plays streams as a phone's decoder does
     * ({@link #decoder}); answers it.
     */
    public static ServerStandIn startServer() throws Exception {
        addressBefore = System.getProperty("server.address");
        server = new ServerStandIn(new File("stubs/server/data.json"));
        System.setProperty("server.address", server.start(0));
        java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("doll machines", server.machineCertificate());
        File store = File.createTempFile("trusted", ".p12");
        store.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(store)) {
            trusted.store(out, "trusted".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "trusted");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        decoder(1);
        return server;
    }

    /**
     * The phone's media decoder, which the host's MediaPlayer lacks (under Robolectric it plays only the data sources it
     * is told of): an address it reads an FLV stream from plays, a live stream that does not end, its first picture shown
     * firstPicture milliseconds after it starts (1 from startServer; a phone on a slow network takes longer); one it can't
     * read or whose bytes are no stream it can't open (setDataSource throws).
     */
    public static void decoder(int firstPicture) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                java.lang.reflect.Field address = DataSource.class.getDeclaredField("dataSource");
                address.setAccessible(true);
                try (java.io.InputStream stream = new java.net.URL((String) address.get(source)).openStream()) {
                    if (!"FLV".equals(new String(stream.readNBytes(3), java.nio.charset.StandardCharsets.US_ASCII))) {
                        return null;
                    }
                }
            } catch (ReflectiveOperationException | java.io.IOException unreadable) {
                return null;
            }
            ShadowMediaPlayer.MediaInfo live = new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0);
            live.scheduleInfoAtOffset(firstPicture, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return live;
        });
    }

    /** Stops the stand-in and gives server.address back (from a test class's {@code @AfterClass}). */
    public static void stopServer() {
        server.stop();
        System.setProperty("server.address", addressBefore);
    }

    public static ServerStandIn server() {
        return server;
    }

    /** From the start to the main screen, signed in with an account of the data file through the account login. */
    public static MainActivity signIn(String account, String password) {
        Robolectric.buildActivity(Loading.class).setup();
        UserLogin login = next(UserLogin.class, Loading.class.getSimpleName()); // the one Loading opens, which leads on
        click(login.findViewById(R.id.kk_user_login_kk));
        StartKKLogin accountLogin = next(StartKKLogin.class);
        logIn(accountLogin, account, password);
        return next(MainActivity.class);
    }

    /** Types the account and password into the account login screen and taps its login button. */
    public static void logIn(StartKKLogin accountLogin, String account, String password) {
        ((EditText) accountLogin.findViewById(R.id.edit_phone)).setText(account);
        ((EditText) accountLogin.findViewById(R.id.edit_verify_code)).setText(password);
        click(accountLogin.findViewById(R.id.login_btn));
    }

    /** Signed in as {@link #signIn} is, then the me tab and, once it shows, its entry of that id tapped. */
    public static MainActivity fromMeTab(String account, String password, int entry) {
        return fromMeTab(signIn(account, password), entry);
    }

    /** From the main screen, signed in, the me tab and, once it shows, its entry of that id tapped. */
    public static MainActivity fromMeTab(MainActivity main, int entry) {
        click(waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        waitFor(() -> main.findViewById(entry) != null);
        click(main.findViewById(entry));
        return main;
    }

    /** Logs out from the settings, then from the me tab's guest row to the account login, which it answers. */
    public static StartKKLogin logOut(MainActivity main, SettingActivity settings) {
        click(loggedOut(main, settings).findViewById(R.id.kk_user_login_kk));
        return next(StartKKLogin.class);
    }

    /** Logs out from the settings, then taps the me tab's guest row, which opens the login screen it answers. */
    public static UserLogin loggedOut(MainActivity main, SettingActivity settings) {
        click(settings.findViewById(R.id.login_view));
        waitFor(settings::isFinishing);
        click(waitForText(main, main.getString(R.string.kk_navigation_tab_me)));
        waitFor(() -> main.findViewById(R.id.me_tv_login_register) != null && main.findViewById(R.id.me_tv_login_register).isShown());
        click(main.findViewById(R.id.me_img_head));
        return next(UserLogin.class);
    }

    /** Signs in and taps the Singing channel's banner, whose link opens the server's web page. */
    public static ActionWebview bannerPage(String account, String password) {
        tapBanner(signIn(account, password), "Singing contest");
        return next(ActionWebview.class);
    }

    /** Taps the Singing tab, then, swiped to it, its banner of that title. */
    public static void tapBanner(MainActivity main, String title) {
        click(waitForText(main, "Singing"));
        View screen = main.getWindow().getDecorView();
        waitFor(() -> banner(screen, title, false) != null);
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) banner(screen, title, false)
                .getParent();
        int turned = banners.getCurrentItem();
        waitFor(() -> banners.getCurrentItem() != turned); // the banner turns every 5 s by itself: the user swipes after a turn
        for (int swipes = 0; swipes == 0 || banner(screen, title, true) == null && swipes < 5; swipes++) { // to that banner
            banners.setCurrentItem(banners.getCurrentItem() + 1, false);
            idle(100);
        }
        click(banner(screen, title, true));
    }

    /** Calls the page's script bridge as the page's own script would (the host runs no page script); lets the app answer. */
    public static void pageScript(ActionWebview page, String method, Class<?>[] types, Object... args) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Application");
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, args);
        idle(100);
    }

    /** The Singing channel's banner picture of that title (the one its pager shows, if shown): the view its row tags with its AdInfo. */
    private static View banner(View root, String title, boolean shown) {
        if (!root.isShown()) {
            return null;
        }
        if (root.getTag() instanceof AdInfo && title.equals(((AdInfo) root.getTag()).title) && (!shown
                || root.getLeft() - ((View) root.getParent()).getScrollX() == 0)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = banner(((ViewGroup) root).getChildAt(i), title, shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The back key, pressed in the window that holds the view (a popup's, a dialog's). */
    public static void backKey(View inWindow) {
        inWindow.getRootView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        inWindow.getRootView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Back on a page: it finishes and, as Android does, is paused, stopped and destroyed, its window removed. */
    public static void back(Activity page) {
        page.onBackPressed();
        ended(page);
    }

    /** A page the app finished (its back button tapped): as Android does, it is paused, stopped and destroyed, its window removed. */
    public static void closed(Activity page) {
        assertTrue("not finished: " + page.getLocalClassName(), page.isFinishing());
        ended(page);
    }

    /**
     * A page the app finished closes ({@link #closed}) and the page that started it for a result shows again as Android
     * brings it back: stopped while covered (the host leaves it resumed under the next), restarted, handed the result, resumed.
     */
    public static void returnTo(Activity page, Activity finished) {
        closed(finished);
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(page);
        android.callActivityOnStop(page);
        android.callActivityOnRestart(page);
        android.callActivityOnStart(page);
        shadowOf(page).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        android.callActivityOnResume(page);
        idle(100);
    }

    private static void ended(Activity page) {
        android.app.Instrumentation android = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(page);
        android.callActivityOnStop(page);
        android.callActivityOnDestroy(page);
        if (page.getWindow().getDecorView().isAttachedToWindow()) { // its window goes, as Android removes it: no frame draws it again
            page.getWindowManager().removeViewImmediate(page.getWindow().getDecorView());
        }
    }

    /** The activities {@link #next} made, in the order they were started. */
    private static final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    /**
     * The activity of the given kind that the app starts next (others started before it are passed over), created and
     * resumed as Android would; one whose launch mode is singleTask, already open, gets the intent instead (onNewIntent),
     * after the pages above it close, as Android delivers it.
     */
    public static <T extends Activity> T next(Class<T> kind) {
        return next(kind, null);
    }

    /**
     * As {@link #next}, on a slow phone: the server's answers to what the activity asks for as it is created come (its
     * main looper run half a second, its clock held) before it is started and shown and lays out its views.
     */
    public static <T extends Activity> T nextAnsweredBeforeShown(Class<T> kind) {
        return next(kind, null, true);
    }

    private static <T extends Activity> T next(Class<T> kind, String loginFrom) {
        return next(kind, loginFrom, false);
    }

    private static <T extends Activity> T next(Class<T> kind, String loginFrom, boolean answeredBeforeShown) {
        Intent found = null;
        java.util.List<String> passed = new java.util.ArrayList<>();
        for (int waited = 0; waited < 600 && found == null; waited++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                idle(50);
            } else if (kind.getName().equals(started.getComponent().getClassName())
                    && (loginFrom == null || loginFrom.equals(started.getStringExtra(UserLogin.loginFromKey)))) {
                found = started;
            } else {
                passed.add(started.getComponent().getShortClassName());
            }
        }
        assertNotNull("the app started no " + kind.getSimpleName() + " (but " + passed + ")", found);
        try {
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(found.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = started.size() - 1; i >= 0; i--) {
                    if (kind.isInstance(started.get(i).get()) && !started.get(i).get().isFinishing()) {
                        for (ActivityController<?> above : started.subList(i + 1, started.size())) {
                            if (!above.get().isDestroyed()) {
                                above.get().finish();
                                above.pause().stop().destroy();
                            }
                        }
                        return kind.cast(started.get(i).newIntent(found).get());
                    }
                }
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<T> made = Robolectric.buildActivity(kind, found);
        if (answeredBeforeShown) {
            made.create();
            for (int i = 0; i < 25; i++) {
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            made.start().postCreate(null).resume().visible().topActivityResumed(true);
        } else {
            made.setup();
        }
        started.add(made);
        return made.get();
    }

    /**
     * Taps a view as a finger does: only one that shows, enabled, with a size, that draws something (a word, a picture,
     * a background, or a child that does), within the screen once its scrolling parents are scrolled to it; a touch at
     * the centre of what shows of it goes down and up through its window, and fails, naming what takes it, unless the view itself, a view
     * inside it, the parent it sits in (its nearest clickable parent, or the list whose row it is), or a clickable view laid over
     * it in that parent (a cell's touch area over its picture) takes it; then lets
     * the app's answers arrive.
     */
    public static void click(View view) {
        press(view, 0);
    }

    /** Presses a view as {@link #click} taps it, the finger held down past the long-press timeout before it is lifted. */
    public static void longPress(View view) {
        press(view, android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void press(View view, long hold) {
        assertNotNull("nothing to click", view);
        reach(view);
        assertTrue("draws nothing: " + named(view), draws(view));
        View root = view.getRootView();
        Rect shows = new Rect(); // what shows of it in its window, in the root's terms (the window's own pan aside)
        assertTrue("not shown: " + named(view), view.getGlobalVisibleRect(shows));
        float x = shows.exactCenterX();
        float y = shows.exactCenterY();
        long down = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(touch);
        View taker = touchTarget(root);
        boolean inside = taker != null && (taker == view || isAncestor(view, taker));
        boolean within = taker != null && isAncestor(taker, view);
        boolean over = taker != null && taker.getParent() == view.getParent() && taker.hasOnClickListeners(); // its cell's touch area
        for (View up = view; within && up != taker; up = (View) up.getParent()) {
            within = !up.isClickable() && !up.isLongClickable(); // a view that takes touches must get them itself
        }
        if (!inside && !within && !over) {
            touch.setAction(MotionEvent.ACTION_CANCEL);
            root.dispatchTouchEvent(touch);
            throw new AssertionError("the touch on " + named(view) + " goes to " + (taker == null ? "nothing" : named(taker)));
        }
        assertTrue("disabled: " + named(taker), taker.isEnabled());
        assertTrue("not clickable: " + named(view), taker.hasOnClickListeners() || taker instanceof Checkable
                || touchListener(taker) != null // a page that reads its touches itself (a room's gestures and taps)
                || taker.onCheckIsTextEditor() // a text field: the tap focuses it and asks for the keyboard
                || taker instanceof AdapterView && ((AdapterView<?>) taker).getOnItemClickListener() != null
                || hold > 0 && taker.isLongClickable());
        if (hold > 0) {
            idle(hold);
        }
        touch.setAction(MotionEvent.ACTION_UP);
        root.dispatchTouchEvent(touch);
        touch.recycle();
        idle(200); // a list's row is clicked once its pressed state has shown
    }

    /**
     * A finger's swipe over a view, as {@link #click} touches: down at a point of what shows of it (fromX, fromY: fractions of
     * its width and height), moved in ten steps to (toX, toY), up; fails, naming what takes it, unless the view or a view
     * inside it takes the touch; then lets the app's answers arrive, the screen drawn on until the view stands still (what
     * the finger let go of settles as it is drawn).
     */
    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        reach(view);
        View root = view.getRootView();
        Rect shows = new Rect();
        assertTrue("not shown: " + named(view), view.getGlobalVisibleRect(shows));
        long down = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shows.left + fromX * shows.width(),
                shows.top + fromY * shows.height(), 0);
        root.dispatchTouchEvent(touch);
        View taker = touchTarget(root);
        assertTrue("the swipe on " + named(view) + " goes to " + (taker == null ? "nothing" : named(taker)),
                taker != null && (taker == view || isAncestor(view, taker)));
        for (int step = 1; step <= 11; step++) { // ten moves, then up where the last one ended
            idle(16);
            float along = Math.min(step, 10) / 10f;
            MotionEvent move = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step > 10 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, shows.left + (fromX + (toX - fromX) * along) * shows.width(),
                    shows.top + (fromY + (toY - fromY) * along) * shows.height(), 0);
            root.dispatchTouchEvent(move);
            move.recycle();
        }
        touch.recycle();
        idle(200);
        framesUntilStill(view, view.getResources().getDisplayMetrics());
    }

    /** The touch listener set on the view, or null. */
    private static View.OnTouchListener touchListener(View view) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(view);
            if (listeners == null) {
                return null;
            }
            java.lang.reflect.Field touch = listeners.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return (View.OnTouchListener) touch.get(listeners);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The view that took the last touch down under root: the touch targets that the view groups hold, followed down. */
    private static View touchTarget(View root) {
        try {
            java.lang.reflect.Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            View taker = root;
            while (taker instanceof ViewGroup && first.get(taker) != null) {
                Object target = first.get(taker);
                java.lang.reflect.Field child = target.getClass().getDeclaredField("child");
                child.setAccessible(true);
                taker = (View) child.get(target);
            }
            return taker == root && !root.isClickable() ? null : taker;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the group holds the view, at any depth. */
    private static boolean isAncestor(View group, View view) {
        for (Object up = view.getParent(); up instanceof View; up = ((View) up).getParent()) {
            if (up == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the view draws anything a user sees: a word (or the hint of an empty field), a picture, a background, or a
     * shown child that does.
     */
    private static boolean draws(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Drawable background = view.getBackground();
        if (background != null && !(background instanceof ColorDrawable && ((ColorDrawable) background).getAlpha() == 0)
                || view instanceof TextView && (((TextView) view).length() > 0
                        || !android.text.TextUtils.isEmpty(((TextView) view).getHint()))
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof TextView && java.util.Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(d -> d != null)
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (draws(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The view's id (or kind) and the ids of the parents that hold it, to find it in its layout. */
    private static String named(View view) {
        StringBuilder name = new StringBuilder(idOf(view));
        for (Object up = view.getParent(); up instanceof View && name.length() < 200; up = ((View) up).getParent()) {
            name.append(" in ").append(idOf((View) up));
        }
        return name.toString();
    }

    private static String idOf(View view) {
        String kind = view.getClass().getSimpleName();
        try {
            return view.getId() == View.NO_ID ? kind : kind + " " + view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return kind;
        }
    }

    /**
     * Fails, naming the view, unless a user can see and reach it: shown, enabled, at least 2dp on a side (a word however
     * narrow), on the screen after scrolling to it.
     * The screen's frames are drawn until it stands still, before and after the scroll (the host draws none: pagers
     * scroll only as they are drawn), its centre not under the window's action bar, and a window is kept within the
     * screen, as the window manager keeps it.
     */
    private static void reach(View view) {
        String name = idOf(view);
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        framesUntilStill(view, screen);
        assertTrue("not shown: " + name, view.isShown());
        assertTrue("disabled: " + name, view.isEnabled());
        // a blank line is under 2dp on a side; a word shows however narrow the host measures it (a character a pixel)
        boolean word = view instanceof TextView && ((TextView) view).length() > 0;
        assertTrue("no size: " + name + " " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0
                && (word || Math.min(view.getWidth(), view.getHeight()) >= 2 * screen.density));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = framesUntilStill(view, screen);
        View bar = view.getRootView().findViewById(view.getResources().getIdentifier("action_bar_container", "id", "android"));
        Rect barRect = new Rect();
        assertTrue("under the action bar: " + name, bar == null || !bar.isShown() || !bar.getGlobalVisibleRect(barRect)
                || !barRect.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2));
        int[] window = new int[2];
        view.getRootView().getLocationOnScreen(window);
        at[0] += Math.max(0, Math.min(window[0], screen.widthPixels - view.getRootView().getWidth()));
        at[1] += Math.max(0, Math.min(window[1], screen.heightPixels - view.getRootView().getHeight()));
        assertTrue("off the screen: " + name + " at " + at[0] + "," + at[1], at[0] < screen.widthPixels
                && at[1] < screen.heightPixels && at[0] + view.getWidth() > 0 && at[1] + view.getHeight() > 0);
    }

    /** Draws the view's window frame by frame until the view stands still in it; answers where it stands. */
    private static int[] framesUntilStill(View view, DisplayMetrics screen) {
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
        int[] at = {Integer.MIN_VALUE, 0};
        int[] before = {0, 0};
        for (int frames = 0; frames < 60 && (at[0] != before[0] || at[1] != before[1]); frames++) {
            before = at.clone();
            view.getRootView().draw(frame);
            idle(20);
            view.getLocationInWindow(at);
        }
        return at;
    }

    /**
     * The soft keyboard that the app asked for comes up as on a phone, 200dp high: each window that resizes for it
     * (softInputMode adjustResize) is laid out in the screen above it.
     */
    public static void keyboardUp() {
        android.view.inputmethod.InputMethodManager ime = RuntimeEnvironment.getApplication()
                .getSystemService(android.view.inputmethod.InputMethodManager.class);
        assertTrue("the app asked for no keyboard", shadowOf(ime).isSoftInputVisible());
        resizeWindows(params -> (params.softInputMode & android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                == android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, aboveKeyboard());
    }

    /**
     * The soft keyboard goes away as on a phone when the user lowers it: it hides, and each window that keyboardUp laid
     * out above it fills the screen again.
     */
    public static void keyboardDown() {
        RuntimeEnvironment.getApplication().getSystemService(android.view.inputmethod.InputMethodManager.class)
                .hideSoftInputFromWindow(null, 0);
        resizeWindows(params -> params.height == aboveKeyboard(), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The height of a window laid out above the 200dp keyboard. */
    private static int aboveKeyboard() {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        return screen.heightPixels - (int) (200 * screen.density);
    }

    /** Lays out again, at that height, each window whose parameters the test picks; lets the app answer. */
    private static void resizeWindows(java.util.function.Predicate<android.view.WindowManager.LayoutParams> which, int height) {
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
            if (which.test(params)) {
                params.height = height;
                windows.updateViewLayout(root, params);
            }
        }
        idle(200);
    }

    /** The content of the popup window showing now, or null. */
    public static View popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop.getContentView() : null;
    }

    /** The first visible view under root whose text contains text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits (running the main looper) until the activity's screen shows the text; answers its view. */
    public static TextView waitForText(Activity activity, String text) {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Runs the main looper until done holds (at most about 30 seconds, of the looper's time and of real time: the app's
     * timers, such as the statistics' upload, run in real time).
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        for (int i = 0; (i < 600 || System.currentTimeMillis() < end) && !done.getAsBoolean(); i++) {
            idle(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("waited in vain" + (ShadowToast.getLatestToast() == null ? "" : "; the last toast: " + ShadowToast.getTextOfLatestToast())
                + (dialog == null || !dialog.isShowing() ? "" : "; a dialog shows:" + words(dialog.getWindow().getDecorView())), done.getAsBoolean());
    }

    /** Holds the test until the real clock has run as far as the host's since lead (host less real) stood between them; true. */
    public static boolean inStep(long lead) {
        long ahead = SystemClock.uptimeMillis() - System.currentTimeMillis() - lead;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** The words that the view and the views it holds show. */
    private static String words(View view) {
        StringBuilder words = new StringBuilder(view instanceof TextView && view.isShown() ? " " + ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return words.toString();
    }

    /** Runs the main looper until done holds, as waitFor, running again (a tap that asks again) every five seconds it doesn't. */
    public static void waitFor(BooleanSupplier done, Runnable again) {
        long[] asked = {System.currentTimeMillis()};
        waitFor(() -> {
            if (!done.getAsBoolean() && System.currentTimeMillis() - asked[0] > 5_000) {
                asked[0] = System.currentTimeMillis();
                again.run();
            }
            return done.getAsBoolean();
        });
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(millis / 5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
