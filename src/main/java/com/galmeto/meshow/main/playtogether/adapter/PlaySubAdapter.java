/*
 * Feeds a RecyclerView with a list of rooms, optionally topped by a banner header and a fixed text
 * row, and falls back to one empty-message row when no rooms are held. setItems replaces the list,
 * addItems extends it and releaseItems drops it. headerImageUrl decides whether the two leading
 * rows exist, so getItemCount, getItemViewType and onBindViewHolder all shift positions by the
 * same 0 or 2. Season and rank data only shape the header, and only when mode is 6. Tapping a room
 * opens a user card or builds an intent to enter the room, recording the tapped data index first.
 */
package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class PlaySubAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PlaySubAdapter";

    /**
     * Room rows shown after any header rows. releaseItems sets this to null, and counts and view
     * types then treat it like an empty list.
     */
    private List<RoomNode> items;
    private Context context;
    /**
     * A non-empty value adds the header row at position 0 and, when rooms exist, the text row at
     * position 1. With null or empty, neither row exists.
     */
    private String headerImageUrl;
    private CurrentSeasonInfo seasonInfo;
    private UserRankMatchInfo rankInfo;
    /**
     * A value of 6 enables the season and rank header content, and 3 makes room taps record a stat
     * entry. setModeAndSource does not refresh the list, so the header reflects a new mode only
     * when it is rebound, while click handlers read mode and sourceId at tap time.
     */
    private int mode;
    /**
     * Passed as text into buildPlayTogetherPath when entering a room.
     */
    private int sourceId;

    public PlaySubAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setModeAndSource(int mode, int sourceId) {
        this.mode = mode;
        this.sourceId = sourceId;
    }

    /**
     * The list must be non-null because it is logged through toString first. Its elements are
     * copied into the adapter's own list, which is recreated if releaseItems dropped it.
     */
    public void setItems(List<RoomNode> list) {
        DebugLog.info(TAG, "list = " + list.toString());
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
        // Setting or clearing the header adds or removes the header and text rows, so the whole
        // list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * A null value is ignored, so earlier season info survives. Only position 0 is refreshed,
     * which is the header row only when headerImageUrl is set.
     */
    public void setSeasonInfo(CurrentSeasonInfo seasonInfo) {
        if (seasonInfo != null) {
            this.seasonInfo = seasonInfo;
            if (getItemCount() > 0) {
                notifyItemChanged(0);
            }
        }
    }

    /**
     * A null value is ignored. A non-null value refreshes every row, not just the header.
     */
    public void setRankInfo(UserRankMatchInfo rankInfo) {
        if (rankInfo != null) {
            this.rankInfo = rankInfo;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without clearing and then refreshes every row. Like setItems, it needs a non-null
     * list for the log line.
     */
    public void addItems(List<RoomNode> list) {
        DebugLog.info(TAG, "list = " + list.toString());
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types come from getItemViewType: 1 is the header, 2 the text row, 4 the empty view,
        // and anything else a room item.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_txt_item, parent, false);
            holder = new TextViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            // With a header present, the empty row's height becomes AppConfig.fallbackWidth minus
            // 160dp. This is applied only when the holder is inflated, not on bind.
            if (!TextUtils.isEmpty(headerImageUrl)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = AppConfig.fallbackWidth - CommonUtil.dpToPxCtx(context, 160.0F);
                view.setLayoutParams(params);
            }
            holder = new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // with a header image, the header and text rows come before the items
            int i = TextUtils.isEmpty(headerImageUrl) ? 0 : 2;
            // With a header, adapter position 2 maps to items.get(0) and data index 0. That index
            // is also what the click handler stores.
            bindItem((ItemViewHolder) holder, items.get(position - i), position - i);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            emptyViewHolder.emptyText.setText(R.string.kk_hall_no_liver);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        if (!TextUtils.isEmpty(headerImageUrl)) {
            Glide.with(context).load(headerImageUrl).centerCrop().placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4).into(holder.bannerImage);
        }
        // The title, time, bonus and PK views are filled only in mode 6. In other modes they keep
        // the layout's content and the hidden state set in the holder constructor.
        if (mode == 6) {
            if (seasonInfo != null) {
                if (!TextUtils.isEmpty(seasonInfo.seasonName)) {
                    holder.titleText.setText(seasonInfo.seasonName);
                }
                // An ended season shows the over text in place of the remaining time.
                if (seasonInfo.isSeasonEnd()) {
                    holder.timeText.setText(context.getString(R.string.kk_is_over));
                } else {
                    holder.timeText.setText(context.getString(R.string.kk_pk_rank_over) + CommonUtil.formatRemainingTime(seasonInfo.remainingTime));
                }
                // Zero still shows the pool; only negative values hide it.
                if (seasonInfo.goldPool >= 0) {
                    holder.bonusPoolText.setVisibility(View.VISIBLE);
                    holder.bonusPoolText.setText(context.getString(R.string.kk_pk_rank_bonus_pool, CommonUtil.formatCount(seasonInfo.goldPool)));
                } else {
                    holder.bonusPoolText.setVisibility(View.GONE);
                }
            } else {
                // Without season info, generic PK texts are shown and the bonus pool is hidden.
                holder.titleText.setText(context.getString(R.string.kk_all_people_pk));
                holder.timeText.setText(context.getString(R.string.kk_pk_more_stimulate));
                holder.bonusPoolText.setVisibility(View.GONE);
            }
            // The PK block needs both rank info and the settings flag; if either is missing, the
            // block is hidden.
            if (rankInfo == null || !CommonSettings.getInstance().isProfileFlagI()) {
                holder.pkRoot.setVisibility(View.GONE);
            } else {
                holder.pkRoot.setVisibility(View.VISIBLE);
                holder.pkRankDanImage.setImageResource(CommonUtil.getRankIconRes(rankInfo.gameDan, 2));
                holder.pkIntegralText.setText(context.getString(R.string.kk_pk_rank_integral, CommonUtil.formatNumber(Long.valueOf(rankInfo.integral))));
                holder.pkTimeText.setText(context.getString(R.string.kk_pk_rank_time, CommonUtil.formatNumber(Long.valueOf(rankInfo.time))));
                holder.pkWinningRateText.setText(context.getString(R.string.kk_pk_rank_winning_rate, String.valueOf(rankInfo.winningRate)));
            }
        }
    }

    private void bindItem(final ItemViewHolder holder, final RoomNode item, final int position) {
        // Prefers the static GIF frame and falls back to the small thumbnail when that is empty,
        // decoding at 118×116dp.
        Glide.with(context).load(TextUtils.isEmpty(item.roomGifStatic) ? item.roomThumbSmall : item.roomGifStatic).centerCrop().placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4).override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F)).into(holder.pictureImage.getPictureView());
        String nickName = item.roomName;
        if (!TextUtils.isEmpty(nickName)) {
            final int maxSize = 8; // 最长
            final int cutLength = 7;
            String name = nickName;
            // Names whose measured width exceeds 8 are cut by TextTruncator with length 7. For
            // example, width 12 is truncated and width 8 is kept as is.
            if (!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > maxSize)
                name = ChatCallback.TextTruncator.truncate(name, cutLength);
            holder.nicknameText.setText(name);
        } else {
            // Cleared explicitly so a recycled holder does not keep an earlier room's name.
            holder.nicknameText.setText("");
        }
        final int state = item.playState;
        // Any nonzero playState shows the online count, and 0 shows the play icon instead. The
        // same value, captured as state, later selects the click behaviour.
        if (state != 0) {
            holder.onlineCountText.setVisibility(View.VISIBLE);
            holder.playIconText.setVisibility(View.GONE);
            holder.onlineCountText.setText(CommonUtil.formatPeopleCount(item.curMembers));
        } else {
            holder.onlineCountText.setVisibility(View.GONE);
            holder.playIconText.setVisibility(View.VISIBLE);
        }
        final int roomIcon = item.roomIcon;
        // A side label takes priority over roomIcon. Colour 1 is red, 2 orange, 3 gray, and any
        // other value falls back to red.
        if (!TextUtils.isEmpty(item.sideLabelContent)) {
            int labelColor = item.sideLabelColor;
            switch (labelColor) {
                case 1:
                    holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
                case 2:
                    holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                case 3:
                    holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                    break;
                default:
                    holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
            }
            holder.leftTabText.setVisibility(View.VISIBLE);
            holder.leftTabText.setText(item.sideLabelContent);
        } else {
            // Other roomIcon values hide leftTabText.
            switch (roomIcon) {
                case 0:
                case 3:
                case 9:
                    holder.leftTabText.setVisibility(View.GONE);
                    break;
                // roomIcon 6 shows the week-star label on an orange background.
                case 6:
                    holder.leftTabText.setVisibility(View.VISIBLE);
                    holder.leftTabText.setText(R.string.kk_week_star);
                    holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                default:
                    holder.leftTabText.setVisibility(View.GONE);
                    break;
            }
        }
        // This runs after the label logic, so a positive playState with roomSource 13 overrides
        // any side label or roomIcon tab. A negative playState shows the online count above but
        // skips this override.
        if (item.playState > 0) {
            if (item.roomSource == 13) {
                holder.leftTabText.setVisibility(View.VISIBLE);
                holder.leftTabText.setText(this.context.getString(R.string.kk_vr_private_on_live));
                holder.leftTabText.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
            }
        }

        // Tagging the icon with this item lets the asynchronous Glide callback detect that the
        // holder was rebound to another room. The tag is set even when no label is loaded, so a
        // pending load for an earlier item is discarded.
        holder.statusIcon.setTag(R.id.iv_status_icon, item);
        if (TextUtils.isEmpty(item.modeLabelPath)) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            Glide.with(this.context.getApplicationContext()).load(item.modeLabelPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Stale results are dropped by an identity comparison against the item
                    // captured at bind time.
                    if (holder.statusIcon.getTag(R.id.iv_status_icon) != item) {
                        return;
                    }
                    // Scales the bitmap by density divided by 3. For example, a 90×30 bitmap at
                    // density 2.0 gives 60×20 px.
                    int width = (int) (bitmap.getWidth() * AppConfig.density / 3.0F);
                    int height = (int) (bitmap.getHeight() * AppConfig.density / 3.0F);
                    ViewGroup.LayoutParams para = holder.statusIcon.getLayoutParams();
                    para.width = width;
                    para.height = height;
                    holder.statusIcon.setImageBitmap(bitmap);
                }
            });
        }

        // Each bind sets a new listener that captures this item, its data index and state.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // state is the playState at bind time, so a room whose state changes needs a
                // rebind before taps follow it.
                if (state == 0) {
                    CommonUtil.startUserCard(context, item.userId, false, false, item.avatar, item.isActor());
                } else {
                    if (mode == 3) {
                        // Logs the room id under the stat codes only in mode 3.
                        StatRemark.insertRemarkArgs("434", "43405", new String[]{"param", item.roomId + ""});
                    }
                    Intent intent = null;
                    // If enterRoomById throws ClassNotFoundException, the stack trace is printed
                    // and enterRoom is still called, with intent left null.
                    try {
                        intent = CommonUtil.enterRoomById(context, item.userId, item.roomId, item.roomSource, item.streamType,
                                CommonUtil.buildPlayTogetherPath(String.valueOf(sourceId)));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // remember the clicked position within the list
                    RoomDataSource.PLAYTOGETHER.pageOffset = position;
                    CommonUtil.enterRoom(context, intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no rooms, a header gives 2 rows (header plus empty row) and no header gives 1. Ten
        // rooms give 12 rows with a header and 10 without.
        if (items == null || items.size() < 1) {
            return TextUtils.isEmpty(headerImageUrl) ? 1 : 2;
        } else {
            return TextUtils.isEmpty(headerImageUrl) ? items.size() : items.size() + 2;
        }
    }

    /**
     * Counts only room rows, excluding the header, text and empty rows, and returns 0 after
     * releaseItems.
     */
    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    // 1: header, 2: text row, 3: room item, 4: empty view
    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is always the header. Position 1 is the text row only when
        // rooms exist; otherwise the empty view takes it.
        if (position == 0 && !TextUtils.isEmpty(headerImageUrl)) {
            return 1;
        } else if (position == 1 && items != null && items.size() > 0 && !TextUtils.isEmpty(headerImageUrl)) {
            return 2;
        } else if (items == null || items.size() == 0) {
            return 4;
        } else {
            return 3;
        }
    }

    /**
     * Drops the list to null without notifying. The next layout pass sees the empty view plus any
     * header, and setItems or addItems recreate the list.
     */
    public void releaseItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Holds the views of one room row. bindItem overwrites the content or visibility of each of
     * them on every bind, so recycled rows keep no old values.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private CornerImageView pictureImage;
        private TextView nicknameText;
        private TextView onlineCountText;
        private TextView playIconText;
        private TextView leftTabText;
        private ImageView statusIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // 封面
            pictureImage = (CornerImageView) itemView.findViewById(R.id.iv_post);
            pictureImage.setShadeBackground(R.drawable.kk_corner_shade);
            // 主播昵称
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            // 当前在线人数
            onlineCountText = (TextView) itemView.findViewById(R.id.tv_online_count);
            playIconText = (TextView) itemView.findViewById(R.id.room_play_icon);
            leftTabText = (TextView) itemView.findViewById(R.id.tv_left_tab);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
        }
    }

    /**
     * Holds the banner, season texts and PK block. The banner and season views are filled by
     * bindHeader, with all season and PK content limited to mode 6.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;
        private TextView titleText;
        private TextView timeText;
        private TextView bonusPoolText;
        private RelativeLayout pkRoot;
        private ImageView pkRankDanImage;
        private TextView pkIntegralText;
        private TextView pkTimeText;
        private TextView pkWinningRateText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_post);
            // The banner height is half the screen width; a 1080 px wide screen gives a 540 px
            // tall banner.
            bannerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppConfig.screenWidth / 2));
            titleText = (TextView) itemView.findViewById(R.id.title_tv);
            timeText = (TextView) itemView.findViewById(R.id.time_tv);
            bonusPoolText = (TextView) itemView.findViewById(R.id.bonus_pool_tv);
            // Both the bonus pool and the PK block start hidden, and only bindHeader in mode 6 can
            // show them.
            bonusPoolText.setVisibility(View.GONE);
            pkRoot = (RelativeLayout) itemView.findViewById(R.id.pk_root);
            pkRoot.setVisibility(View.GONE);
            pkRankDanImage = (ImageView) itemView.findViewById(R.id.pk_rank_dan_img);
            pkIntegralText = (TextView) itemView.findViewById(R.id.pk_rank_integral_tv);
            pkTimeText = (TextView) itemView.findViewById(R.id.pk_rank_time_tv);
            pkWinningRateText = (TextView) itemView.findViewById(R.id.pk_rank_winning_rate_tv);
        }
    }

    /**
     * The text row binds no data; its content comes from kk_hall_info_txt_item alone.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {

        public TextViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The empty-row text is set in onBindViewHolder, not here.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }
}
