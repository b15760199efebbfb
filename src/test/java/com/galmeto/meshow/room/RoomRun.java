package com.galmeto.meshow.room;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * Into a room as a user goes: signed in, the hot tab (scrolled down to the owner's row as far as needed), a tap on the
 * owner's row; the room shows its owner.
 */
public final class RoomRun {

    private RoomRun() {
    }

    static KKRoomActivity enterFromHotList(String account, String password, String owner) {
        return enterFromHotList(UserRun.signIn(account, password), owner);
    }

    /** From the main screen, signed in, into the owner's room; the room shows her name (a program room's in its header). */
    public static KKRoomActivity enterFromHotList(MainActivity main, String owner) {
        tapInHotList(main, owner);
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> names(room.getWindow().getDecorView(), owner));
        return room;
    }

    /** From the main screen, signed in, a tap on the owner's row of the hot tab, which starts her room. */
    public static void tapInHotList(MainActivity main, String owner) {
        UserRun.click(UserRun.waitForText(main, "Hot"));
        tapInList(main.findViewById(R.id.hot_list_view), owner);
    }

    /** A tap on the owner's row of a home tab's list (scrolled down to it as far as needed), which starts her room. */
    public static void tapInList(ListView list, String owner) {
        UserRun.waitFor(() -> list.getChildCount() > 0);
        for (int row = 1; UserRun.find(list, owner) == null && row < list.getCount(); row++) { // the user scrolls down
            int next = row;
            list.setSelection(next);
            UserRun.waitFor(() -> UserRun.find(list, owner) != null || list.getFirstVisiblePosition() == next
                    || list.getLastVisiblePosition() == list.getCount() - 1);
        }
        UserRun.waitFor(() -> UserRun.find(list, owner) != null);
        View row = UserRun.find(list, owner);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
    }

    /** Whether the room's player plays the room's own stream: the stand-in's address that names the room, read by the phone's decoder. */
    public static boolean plays(long roomId) {
        KkIMediaPlayer player = MediaPlayerService.getMediaPlayer();
        return player != null && player.isPlaying()
                && (System.getProperty("server.address") + "/live/" + roomId + ".flv").equals(player.getDataSource());
    }

    /** The user looks at the room a second: its main looper runs a second, as long as the clock goes. */
    public static void aSecond() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The view of that id on the room's page that shows (its landscape page, hidden until turned to, has a bar of the same ids). */
    public static <T extends View> T shown(KKRoomActivity room, int id) {
        for (Fragment page : room.getSupportFragmentManager().getFragments()) {
            if (page.isVisible() && page.getView() != null && page.getView().findViewById(id) != null) {
                return page.getView().findViewById(id);
            }
        }
        return room.findViewById(id);
    }

    /** Whether a shown name view (room_fk_name, or a program room header's name) under root reads the owner's name. */
    private static boolean names(View root, String owner) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((root.getId() == R.id.room_fk_name || root.getId() == R.id.name) && root instanceof TextView
                && owner.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (names(((ViewGroup) root).getChildAt(i), owner)) {
                return true;
            }
        }
        return false;
    }
}
