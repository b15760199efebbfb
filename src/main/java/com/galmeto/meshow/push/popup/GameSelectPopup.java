/*
 * Lists a no-game option plus one item for each game in AppSettings' game list, and highlights the
 * current selection; id 0 means no game. A click resolves to that game's id, or to 0, and is
 * reported to the listener only when it differs from the current selection. A click does not
 * change selectedGameId; the caller updates it with setSelectedGameId. Each createView inflates a
 * fresh view, replacing the one passed to the constructor.
 */
package com.galmeto.meshow.push.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;

import java.util.List;

public class GameSelectPopup implements View.OnClickListener, PopupContent {
    private Context context;
    private View contentView;
    View noSelectView;
    private LinearLayout gameBar;
    private List<RoomInfo3> games;
    private long selectedGameId;
    private GameSelectListener listener;
    private final int maxWidth;

    public interface GameSelectListener {
        void onGameSelected(long id);
    }

    public void setSelectedGameId(long selectedGameId) {
        this.selectedGameId = selectedGameId;
    }

    public GameSelectPopup(Context context, long id, View contentView, GameSelectListener l) {
        this.context = context;
        this.contentView = contentView;
        this.selectedGameId = id;
        this.listener = l;
        // Status bar height scaled by density; it is used only as bottom padding in getHeight when
        // CommonUtil.hasSmartBar() is true.
        maxWidth = (int) (CommonUtil.getStatusBarHeight((Activity)this.context) * AppConfig.density);
    }

    @Override
    public View createView() {
        // Inflates again on every call; the contentView given to the constructor is overwritten.
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_game_pop_layout, null);
        gameBar = (LinearLayout) contentView.findViewById(R.id.game_bar);
        noSelectView = contentView.findViewById(R.id.no_select);
        // With id 0, the no-game option gets the highlight frame.
        if (0 == selectedGameId) {
            noSelectView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_frame_f8d756_radius_2_btn));
        }
        contentView.findViewById(R.id.no_game).setOnClickListener(this);
        games = AppSettings.getInstance().getGameInfoList();
        // A null or empty list leaves only the no-game option.
        if (null != games && games.size() > 0) {
            populateGames();
        }
        return contentView;
    }

    private void populateGames() {

        for (int i = 0; i < games.size(); i++) {
            RoomInfo3 game = games.get(i);
            View item = LayoutInflater.from(context).inflate(R.layout.kk_push_room_game_item, null);
            ((TextView)item.findViewById(R.id.game_name)).setText(CommonUtil.truncateText(game.gameName, 5));
            if (!TextUtils.isEmpty(game.gameIcon)) {
                ImageView gameIcon = (ImageView) item.findViewById(R.id.game_icon);
                Glide.with(context).load(game.gameIcon).asBitmap().fitCenter().into(gameIcon);
            }

            // The RoomInfo3 tag lets onClick tell game items from the no-game option.
            item.setTag(game);
            item.setOnClickListener(this);
            // Only an item whose gameId equals the current selection gets the highlight frame.
            if (selectedGameId == game.gameId) {
                final View view = item.findViewById(R.id.game_select);
                if (null != view) {
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_frame_f8d756_radius_2_btn));
                }
            }
            gameBar.addView(item);
        }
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
        int paddingBottom = CommonUtil.hasSmartBar() ? maxWidth : 0;
        // For example, with fallbackWidth 1080, density 2 and no smart bar, this gives 1080 - 538
        // - 0 = 542.
        return AppConfig.fallbackWidth - (int) (269 * AppConfig.density) - paddingBottom;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_75);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Views without a RoomInfo3 tag, such as the no-game option, select id 0.
            long id = 0;
            if (v.getTag() != null && (v.getTag() instanceof RoomInfo3)) {
                id = ((RoomInfo3) v.getTag()).gameId;
            }
            // Clicking the current selection again sends nothing.
            if (id != selectedGameId) {
                listener.onGameSelected(id);
            }
        }
    }
}
