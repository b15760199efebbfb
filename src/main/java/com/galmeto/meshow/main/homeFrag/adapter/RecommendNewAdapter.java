/*
 * RecyclerView adapter that shows live rooms as cards with a cover, a name, an audience count or
 * play icon, a side label and a mode icon. Callers fill it through replaceItems or appendItems.
 * bindItem binds each card and loads its images with Glide. A click on a card either opens the
 * user card or enters the room; entering records the clicked position and builds the room path
 * from the tabId given to setTabId.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation, Glide requests, string lookup and starting the user card or room
     * screens.
     */
    private Context context;
    /**
     * Created in the constructor and never set to null in this class, so getItemCount reads it
     * directly.
     */
    private List<RoomNode> items;
    /**
     * Becomes part of the play-together path when a room is entered; it stays 0 until setTabId is
     * called.
     */
    private int tabId;


    public RecommendNewAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    /**
     * Drops the current rooms and shows list instead. list must not be null, because its toString
     * is logged first. The whole list is redrawn.
     */
    public void replaceItems(final List<RoomNode> list) {
        DebugLog.info("PlaySubAdapter", "list = " + list.toString());
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds list after the current rooms for paging, e.g. 40 rooms plus a page of 40 gives 80;
     * notifyDataSetChanged rebinds every card, not only the new ones.
     */
    public void appendItems(final List<RoomNode> list) {
        DebugLog.info("PlaySubAdapter", "list = " + list.toString());
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Same count as getItemCount, but returns 0 when items is null.
     */
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so its layout params apply, but not attached; RecyclerView
        // attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.kk_hall_info_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only one view type is created, so every holder reaching here is an ItemHolder.
        if (holder instanceof ItemHolder) {
            bindItem((ItemHolder) holder, this.items.get(position), position);
        }
    }

    private void bindItem(final ItemHolder holder, final RoomNode room, final int position) {
        // Uses the static GIF frame when there is one, otherwise the small thumbnail, decoded as a
        // bitmap at 118 by 116 dp converted to pixels; the same drawable covers both loading and
        // failure.
        Glide.with(context).load(TextUtils.isEmpty(room.roomGifStatic) ? room.roomThumbSmall : room.roomGifStatic)
                .asBitmap()
                .placeholder(R.drawable.kk_live_room_bg_4)
                .error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(holder.cover.getPictureView());

        String nickname = room.roomName;
        // A name wider than 8 by getStringWidth is cut by the truncator with a limit of 7; an
        // empty name is shown as it is.
        if (!TextUtils.isEmpty(nickname) && CommonUtil.getStringWidth(nickname) > 8) {
            nickname = ChatCallback.TextTruncator.truncate(nickname, 7);
        }
        holder.nickname.setText(nickname);

        final int playState = room.playState;
        // Any non-zero playState counts as live and shows the formatted member count; 0 shows the
        // play icon instead.
        if (playState != 0) {
            holder.onlineCount.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.onlineCount.setText(CommonUtil.formatPeopleCount(room.curMembers));
        } else {
            holder.onlineCount.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        final int roomIcon = room.roomIcon;
        // A server side label takes precedence, and an unknown color falls back to red. Otherwise
        // roomIcon decides. For a roomIcon outside 0, 3, 6 and 9 the label is hidden.
        if (!TextUtils.isEmpty(room.sideLabelContent)) {
            switch (room.sideLabelColor) {
                case 1:
                    holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
                case 2:
                    holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                case 3:
                    holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                    break;
                default:
                    holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
            }
            holder.tabLabel.setVisibility(View.VISIBLE);
            holder.tabLabel.setText(room.sideLabelContent);
        } else {
            switch (roomIcon) {
                case 0:
                case 3:
                case 9:
                    holder.tabLabel.setVisibility(View.GONE);
                    break;
                case 6:
                    holder.tabLabel.setVisibility(View.VISIBLE);
                    holder.tabLabel.setText(R.string.kk_week_star);
                    holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                default:
                    holder.tabLabel.setVisibility(View.GONE);
                    break;
            }
        }


        // Runs after the label choice above and overrides it: a live room whose source is 13
        // always shows the private live text on red. A negative playState shows the count but not
        // this label.
        if (playState > 0 && room.roomSource == 13) {
            holder.tabLabel.setVisibility(View.VISIBLE);
            holder.tabLabel.setText(context.getString(R.string.kk_vr_private_on_live));
            holder.tabLabel.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
        }

        // Tags the view with the room it is bound to, so the asynchronous load below can tell
        // whether the holder was rebound to another room in the meantime.
        holder.statusIcon.setTag(R.id.iv_status_icon, room);
        if (TextUtils.isEmpty(room.modeLabelPath)) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);

            // This first load only fetches the bitmap to learn its size; the application context
            // ties the request to the app rather than to the screen.
            Glide.with(context.getApplicationContext())
                    .load(room.modeLabelPath)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                            // Identity check: if the recycled holder now shows a different room,
                            // the result is dropped so it does not draw over that room's icon.
                            if (holder.statusIcon.getTag(R.id.iv_status_icon) != room) {
                                return;
                            }
                            float dens = AppConfig.density;
                            // Scales the icon by half the screen density, e.g. density 3.0 turns a
                            // 40 by 20 bitmap into 60 by 30 pixels, then loads it again at that
                            // size into the view.
                            int width = (int) (dens / 2 * bitmap.getWidth());
                            int height = (int) (dens / 2 * bitmap.getHeight());
                            Glide.with(context.getApplicationContext())
                                    .load(room.modeLabelPath)
                                    .override(width, height)
                                    .into(holder.statusIcon);
                        }
                    });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playState and position were captured at bind time; notifyDataSetChanged rebinds
                // every card and so refreshes them.
                if (playState == 0) {
                    CommonUtil.startUserCard(context, room.userId, false, false, room.avatar, room.isActor());
                } else {
                    Intent intent = null;
                    // If the room screen class cannot be found, the stack trace is printed and
                    // intent is still null when it is passed to enterRoom.
                    try {
                        intent = CommonUtil.buildRoomIntent(context, room.userId, room.roomId, room.roomSource, room.streamType, CommonUtil.buildPlayTogetherPath(tabId + ""));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Stores the bound position on the shared play-together data source before the
                    // room is entered.
                    RoomDataSource.PLAYTOGETHER.pageOffset = position;
                    CommonUtil.enterRoom(context, intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private CornerImageView cover;
        private TextView nickname;
        private TextView onlineCount;
        private TextView playIcon;
        private TextView tabLabel;
        private ImageView statusIcon;

        /**
         * Looks up the child views once per holder, so bindItem only sets their content; the cover
         * also gets the rounded shade background.
         */
        public ItemHolder(View itemView) {
            super(itemView);
            cover = (CornerImageView) itemView.findViewById(R.id.iv_post);
            cover.setShadeBackground(R.drawable.kk_corner_shade);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            onlineCount = (TextView) itemView.findViewById(R.id.tv_online_count);
            playIcon = (TextView) itemView.findViewById(R.id.room_play_icon);
            tabLabel = (TextView) itemView.findViewById(R.id.tv_left_tab);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
        }
    }


}
