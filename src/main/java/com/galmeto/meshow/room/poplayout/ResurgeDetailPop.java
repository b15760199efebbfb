/*
 * Shows a popup offering two actions: a resurge invite that runs a caller-supplied Runnable, and a
 * watch button that enters a game room. Each createView inflates a fresh view and submits a
 * SeatTypeRequest for a random seat from 0 to 4. The first room in the response is kept in
 * gameInfo. The watch button works only after that response has arrived and a WatchInviteListener
 * is set; otherwise it shows a toast asking the user to reload the game list.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.SeatTypeRequest;
import com.galmeto.meshow.room.struct.StreamInfo;

public class ResurgeDetailPop implements PopupContent {

    /**
     * Passed as the type argument of every SeatTypeRequest this popup submits.
     */
    private static int RESURGE_TYPE_ID = 421;

    private Context context;
    private View contentView;
    /**
     * Math.random() returns a value in [0, 1), so multiplying by 5 and truncating gives 0 to 4;
     * for example, 0.87 becomes 4.
     */
    private int randomPosition;

    private TextView inviteResurgeText;
    private Button inviteWatchButton;
    private TextView resurgeCountText;

    private RoomNode gameInfo;

    private Runnable resurgeListener;
    private WatchInviteListener watchListener;

    public ResurgeDetailPop(Context context) {
        this.context = context;
    }

    public void setResurgeListener(Runnable resurgeListener) {
        this.resurgeListener = resurgeListener;
    }

    public void setWatchListener(WatchInviteListener watchListener) {
        this.watchListener = watchListener;
    }

    @Override
    public View createView() {
        // create view
        randomPosition = (int) (Math.random() * 5);
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_resurge_detail_pop, null);
        resurgeCountText = contentView.findViewById(R.id.resurge_count);
        inviteResurgeText = contentView.findViewById(R.id.invite_resurge);
        inviteResurgeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resurgeListener != null) {
                    resurgeListener.run();
                }
            }
        });
        inviteWatchButton = contentView.findViewById(R.id.invite_watch);
        inviteWatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameInfo != null && watchListener != null) {
                    // The listener is notified before the room is entered.
                    watchListener.onWatchInvite();
                    CommonUtil.enterRoomNode(context, gameInfo);
                } else {
                    // Reached while the request is still pending, when it returned no rooms, or
                    // when no watch listener has been set.
                    CommonUtil.showShortToastById(context, R.string.kk_room_game_reget_gamelist);
                }
            }
        });
        requestGameInfo(randomPosition);
        return contentView;
    }

    /**
     * Requires createView to have run first, since the count label is only looked up there.
     */
    public void setResurgeCount(int picked) {
        resurgeCountText.setText(picked + "");
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return AppConfig.screenWidth - CommonUtil.dpToPx(26);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(475);
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * The result arrives asynchronously through the callback. A null or empty room list leaves
     * gameInfo unchanged, so a room from an earlier createView can remain.
     */
    private void requestGameInfo(final int seat) {
        TaskRegistry.getInstance().submit(
                new SeatTypeRequest(new ResultCallback<RoomListParser>() {
                    @Override
                    public void onResult(RoomListParser parser) throws Exception {
                        if (parser.getRoomList() != null && !parser.getRoomList().isEmpty()) {
                            gameInfo = parser.getRoomList().get(0);
                        }
                    }
                }, RESURGE_TYPE_ID, StreamInfo.StreamSource.CDN_HAVE, seat, 1));
    }

    public interface WatchInviteListener {
        void onWatchInvite();
    }
}
