package com.galmeto.nativegame.catchdoll;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.galmeto.meshow.UserRun;
import com.galmeto.nativegame.GameHelper;
import com.galmeto.nativegame.GameTestActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The catch-doll game's native side reports through GameHelper's static entry points with one packed number per event;
// the helper that initCatchDollGame sets up unpacks it for the game's listener (claw index in the low bits, then the
// price or count; the caught flag below them), and once the game is put away no event reaches the listener.
// The game's own start (GameTestActivity) loads the library its manifest names and sends the game its config, whose
// native calls answer as the engine's stand-in does under the host; its buttons choose the claw.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatchDollHelperTest {

    private final List<String> events = new ArrayList<>();

    private final CatchDollListener listener = new CatchDollListener() {
        @Override
        public void onStartRequest(long price) {
            events.add("start " + price);
        }

        @Override
        public void onPrize(int claw, long price) {
            events.add("prize claw " + claw + " price " + price);
        }

        @Override
        public void onCatchResult(int claw, long count, boolean success) {
            events.add("catch claw " + claw + " count " + count + " " + success);
        }

        @Override
        public void onClawChanged(boolean ready) {
            events.add("claw ready " + ready);
        }
    };

    @Before
    public void init() {
        GameHelper.init();
    }

    @After
    public void destroy() {
        GameHelper.getInstance().unInitCatchDollGame();
        GameHelper.destroy();
    }

    @Test
    public void nativeEventsAreUnpackedForTheGame() {
        GameHelper.getInstance().initCatchDollGame(listener);
        GameHelper.callByCWithLongParam("requestStart", 800);
        GameHelper.callByCWithLongParam("checkCatch", 0x325);
        GameHelper.callByCWithLongParam("isCaught", 0x65);
        GameHelper.callByCWithLongParam("isCaught", 0x64);
        GameHelper.callByCWithLongParam("setClawReturn", 1);
        GameHelper.callByCWithLongParam("setClawReturn", 2);
        assertEquals("[start 800, prize claw 5 price 50, catch claw 2 count 3 true, catch claw 2 count 3 false,"
                + " claw ready true, claw ready false]", events.toString());
    }

    @Test
    public void aGamePutAwayHearsNoMoreEvents() {
        GameHelper.getInstance().initCatchDollGame(listener);
        GameHelper.getInstance().unInitCatchDollGame();
        GameHelper.callByCWithLongParam("isCaught", 0x65);
        GameHelper.callByCWithLongParam("requestStart", 800);
        assertEquals(0, events.size());
    }

    @Test
    public void theGameStartsOnItsLibraryTakesAClawAndShowsTheCatchItHears() throws Exception {
        GameTestActivity game = Robolectric.buildActivity(GameTestActivity.class).setup().get();
        UserRun.click(game.getWindow().getDecorView().findViewWithTag("1")); // the middle claw's button
        Field power = GameTestActivity.class.getDeclaredField("clawPower");
        power.setAccessible(true);
        assertEquals(1000, power.getInt(game));
        GameHelper.callByCWithLongParam("requestStart", 300);
        GameHelper.callByCWithLongParam("isCaught", 0x65);
        ShadowLooper.idleMainLooper();
        assertEquals("id=2value=3success", ShadowToast.getTextOfLatestToast());
    }
}
