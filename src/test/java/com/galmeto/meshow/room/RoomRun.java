package com.galmeto.meshow.room;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.KKRoomActivity;
import com.galmeto.meshow.UserRun;
import com.galmeto.meshow.main.MainActivity;

/**
 * Into a room as a user goes: signed in, the hot tab (scrolled down to the owner's row as far as needed), a tap on the
 * owner's row; the room shows its owner.
 */
final class RoomRun {

    private RoomRun() {
    }

    static KKRoomActivity enterFromHotList(String account, String password, String owner) {
        MainActivity main = UserRun.signIn(account, password);
        UserRun.click(UserRun.waitForText(main, "Hot"));
        ListView hot = main.findViewById(R.id.hot_list_view);
        UserRun.waitFor(() -> hot.getChildCount() > 0);
        for (int row = 1; UserRun.find(hot, owner) == null && row < hot.getCount(); row++) { // the user scrolls down
            int next = row;
            hot.setSelection(next);
            UserRun.waitFor(() -> UserRun.find(hot, owner) != null || hot.getFirstVisiblePosition() == next
                    || hot.getLastVisiblePosition() == hot.getCount() - 1);
        }
        UserRun.waitFor(() -> UserRun.find(hot, owner) != null);
        View row = UserRun.find(hot, owner);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        UserRun.click(row);
        KKRoomActivity room = UserRun.next(KKRoomActivity.class);
        UserRun.waitFor(() -> room.findViewById(R.id.room_fk_name) != null
                && owner.equals(((TextView) room.findViewById(R.id.room_fk_name)).getText().toString()));
        return room;
    }
}
