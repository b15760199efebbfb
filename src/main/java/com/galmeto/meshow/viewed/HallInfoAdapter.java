/*
 * Shows a list of rooms as cards, and each card opens either a user card or that room. setItems
 * replaces the adapter's own list and redraws it. Each bind fills the cover, a shortened name, the
 * online count or a rest/playback label, a side tab, a mode icon loaded from a path, and a click
 * listener. For favorite rooms, each bind sends a video-list request that can clear isFollowed.
 * The click handler reads isFollowed only when the card is tapped, passes it into the enter-room
 * intent and records the row position in RoomDataSource.PLAYTOGETHER.pageOffset.
 */
package com.galmeto.meshow.viewed;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.callback.VideoListRequest;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.VideoInfoBean;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class HallInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * The adapter owns this list; setItems copies elements into it, so later changes to the
     * caller's list are not shown until setItems runs again.
     */
    private ArrayList<RoomNode> items;

    public HallInfoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Clears and refills the whole list, then redraws every row; an empty list empties the view,
     * and a null list makes addAll throw NullPointerException.
     */
    public void setItems (List<RoomNode> item) {
        items.clear();
        items.addAll(item);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_item, parent, false);
        return new HallInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only builds HallInfoViewHolder, so this check always passes here.
        if (holder instanceof HallInfoViewHolder) {
            bindItem((HallInfoViewHolder) holder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * offset is the adapter position; the click listener stores it in pageOffset before entering
     * the room.
     */
    private void bindItem(HallInfoViewHolder holder, RoomNode roomNode, int offset) {
        // isFollowed is set to true on every bind of a favorite, and a new request is sent each
        // time; it goes back to false only if the reply has code 0 and an empty video list.
        if(roomNode.isFavorite) {
            roomNode.isFollowed = true;
            TaskRegistry.getInstance()
                    .submit(new VideoListRequest(roomNode.roomId, 0, 1, new ResultCallback<GenericParser<VideoInfoBean>>() {
                        @Override public void onResult(GenericParser<VideoInfoBean> result) throws Exception {
                            if(result.getCode()==0 && result.getData().getVideoInfoList().size()==0){
                                roomNode.isFollowed = false;
                            }
                        }
                    }));
        }
        // 显示封面
        String roomGifStaticUrl = roomNode.roomGifStatic;
        String roomThumbSmallUrl = roomNode.roomThumbSmall;
        // A non-empty static GIF URL wins; when roomGifStatic is "" or null, the small thumbnail
        // is loaded instead.
        String roomCoverUrl = TextUtils.isEmpty(roomGifStaticUrl) ? roomThumbSmallUrl : roomGifStaticUrl;
        // The same drawable is used while loading and on error, and the bitmap is decoded at a
        // fixed 118 by 116 dp.
        Glide.with(context)
                .load(roomCoverUrl)
                .asBitmap()
                .placeholder(R.drawable.kk_live_room_bg_4)
                .error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(holder.pictureView.getPictureView());

        // 显示昵称
        String nickName = roomNode.roomName;
        // A name whose width is above 8 is truncated to 7, so width 9 is cut and width 8 is shown
        // whole.
        if (!TextUtils.isEmpty(nickName) && CommonUtil.getStringWidth(nickName) > 8)
            nickName = ChatCallback.TextTruncator.truncate(nickName, 7);
        holder.nickname.setText(nickName);

        // 显示人数
        final int playState = roomNode.playState;
        // Any non-zero playState counts as live; playState is final because the click listener
        // below also reads it.
        if (playState != 0) {
            // 直播间
            holder.onlineCount.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.onlineCount.setText(CommonUtil.formatPeopleCount(roomNode.curMembers));
        } else {
            // 未直播
            holder.onlineCount.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            // A room that is not live shows the playback label for favorites and the rest label
            // for everything else.
            if(roomNode.isFavorite) {
                holder.playIcon.setText(R.string.kk_play_back);
            } else {
                holder.playIcon.setText(R.string.kk_rest);
            }
        }

        int roomIconNumber = roomNode.roomIcon;
        final String sideLabelContent = roomNode.sideLabelContent;

        // A server-sent side label overrides the icon number. Icon numbers not listed hide leftTab.
        if(TextUtils.isEmpty(sideLabelContent)) {
            // Visibility is set on every path because recycled holders would otherwise keep the
            // previous row's tab.
            switch (roomIconNumber) {
                case 0:
                case 3:
                case 9:
                    holder.leftTab.setVisibility(View.GONE);
                    break;
                case 6:
                    holder.leftTab.setVisibility(View.VISIBLE);
                    holder.leftTab.setText(R.string.kk_week_star);
                    holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                default:
                    holder.leftTab.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Color 1 and any unknown value give red, 2 gives orange and 3 gives gray; the text
            // always comes from sideLabelContent.
            switch (roomNode.sideLabelColor) {
                case 1:
                    holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
                case 2:
                    holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                case 3:
                    holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                    break;
                default:
                    holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
            }
            holder.leftTab.setVisibility(View.VISIBLE);
            holder.leftTab.setText(roomNode.sideLabelContent);
        }

        // This check runs after both branches above, so for a live room with roomSource 13 it
        // replaces any side label or icon tab with the red live text.
        if (roomNode.playState > 0 && roomNode.roomSource == 13) {
            holder.leftTab.setVisibility(View.VISIBLE);
            holder.leftTab.setText(context.getString(R.string.kk_vr_private_on_live));
            holder.leftTab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
        }

        String modeLabelPath = roomNode.modeLabelPath;
        // The node is stored as the tag before the load starts, and the callback compares it by
        // identity against the node it captured.
        holder.statusIcon.setTag(R.id.iv_status_icon, roomNode);
        // An empty path only hides the view; the old bitmap is not cleared.
        if(TextUtils.isEmpty(modeLabelPath)){
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            // Loaded through the application context, and the target keeps the holder, so a late
            // result can arrive after the holder has been rebound to another row; it is dropped then.
            Glide.with(context.getApplicationContext()).load(modeLabelPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (holder.statusIcon.getTag(R.id.iv_status_icon) != roomNode) {
                        return;
                    }
                    // The bitmap is scaled by density divided by 3. For example, a 90 px wide
                    // bitmap at density 2.0 gives a width of 60.
                    int bitmapWidth = (int) (bitmap.getWidth() * AppConfig.density / 3f);
                    int bitmapHeight = (int) (bitmap.getHeight() * AppConfig.density / 3f);
                    // The width and height are written into the existing layout params object
                    // before the bitmap is set.
                    ViewGroup.LayoutParams params = holder.statusIcon.getLayoutParams();
                    params.width = bitmapWidth;
                    params.height = bitmapHeight;
                    holder.statusIcon.setImageBitmap(bitmap);
                }
            });
        }

        // A new listener replaces the old one on each bind and captures this row's node, playState
        // and offset.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A room that is not live and not a favorite opens the user's card and never
                // builds a room intent.
                if (playState == 0 && !roomNode.isFavorite) {
                    // 进入Card
                    CommonUtil.startUserCard(context, roomNode.userId,
                            false, false, roomNode.avatar, roomNode.isActor());
                    return;
                }
                Intent intent = null;
                boolean isPlayBack = false;
                // A favorite that is not live enters in playback mode, and a live room always
                // enters with isPlayBack false.
                if (playState == 0 && roomNode.isFavorite) {
                    isPlayBack = true;
                }
                try {
                    // isFollowed is read at tap time, so it reflects the video-list reply only if
                    // that reply has already arrived.
                    intent = CommonUtil.buildEnterRoomIntent(context, roomNode.userId,
                            roomNode.roomId, roomNode.roomSource, roomNode.streamType,
                            CommonUtil.buildPlayTogetherPath(String.valueOf(16)), roomNode.isFollowed,
                            isPlayBack);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The position is stored before enterRoom is called.
                RoomDataSource.PLAYTOGETHER.pageOffset = offset;
                CommonUtil.enterRoom(context, intent);
            }
        });
    }


    /**
     * Looks up the child views once per inflated item, so binds do not search the view tree again.
     */
    class HallInfoViewHolder extends RecyclerView.ViewHolder {
        private CornerImageView pictureView;
        private TextView nickname;
        private TextView onlineCount;
        private TextView playIcon;
        private ImageView statusIcon;
        private TextView leftTab;

        public HallInfoViewHolder(View itemView) {
            super(itemView);
            pictureView = (CornerImageView) itemView.findViewById(R.id.iv_post);
            // The shade background is set once when the holder is created, not on each bind.
            pictureView.setShadeBackground(R.drawable.kk_corner_shade);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            onlineCount = (TextView) itemView.findViewById(R.id.tv_online_count);
            playIcon = (TextView) itemView.findViewById(R.id.room_play_icon);
            leftTab = (TextView) itemView.findViewById(R.id.tv_left_tab);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
        }
    }

}
