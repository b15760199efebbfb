/*
 * Feeds a RecyclerView with doll-machine rooms, optionally preceded by a header image row and a
 * text row, or shows an empty-state row when there are no rooms. The header URL and the room list
 * together decide the item count, each position's view type and how an adapter position maps to a
 * room index. onCreateViewHolder inflates a layout per type, and onBindViewHolder fills room rows
 * with poster, nickname, grasp count, status icon and a click that enters the room. Callers
 * replace or append rooms with setRoomList or addRoomList, which refresh the whole list.
 */
package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.struct.DollRoomBean;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class PlayRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null after clearRooms; setRoomList and addRoomList create a new list in that case,
     * and the count and type methods treat null like an empty list.
     */
    private List<DollRoomBean.RoomListBean> roomList;
    /**
     * A null or empty value means no header; a non-empty value adds two leading rows (header image
     * and text) when rooms exist, or one header row before the empty row when none do.
     */
    private String headerImageUrl;

    public PlayRoomAdapter(Context context) {
        this.context = context;
        roomList = new ArrayList<>();
    }

    /**
     * Replaces all rooms with the given ones; a null argument throws at the log call because
     * toString is called on it.
     */
    public void setRoomList(List<DollRoomBean.RoomListBean> list) {
        DebugLog.info("DollSubAdapter", "list = " + list.toString());
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        roomList.clear();
        roomList.addAll(list);
        notifyDataSetChanged();
    }

    public void setHeaderImageUrl(String imageUrl) {
        headerImageUrl = imageUrl;
        // Setting or clearing the URL also changes the item count and the offsets of the rows
        // below it, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rooms rather than replacing them, then refreshes every row.
     */
    public void addRoomList(List<DollRoomBean.RoomListBean> list) {
        DebugLog.info("DollSubAdapter", "list = " + list.toString());
        if (roomList == null) {
            roomList = new ArrayList<>();
        }
        roomList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_header_item,
                    parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_txt_item,
                    parent, false);
            holder = new TextItemHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item,
                    parent, false);
            // Only with a header is the empty row resized, to the screen height minus 160dp
            // converted to pixels; without a header it keeps its layout height.
            if (!TextUtils.isEmpty(headerImageUrl)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = Global.screenHeight - CommonUtil.dpToPxCtx(context, 160.0F);
                view.setLayoutParams(params);
            }
            holder = new EmptyHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_doll_info_item, parent, false);
            holder = new RoomHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RoomHolder) {
            RoomHolder itemHolder = (RoomHolder) holder;
            // With a header, positions 0 and 1 are the header and text rows, so adapter position 5
            // reads roomList index 3; without a header the position is the index.
            int offset = TextUtils.isEmpty(headerImageUrl) ? 0 : 2;
            final DollRoomBean.RoomListBean bean = roomList.get(position - offset);
            bindRoomItem(itemHolder, bean);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof EmptyHolder) {
            ((EmptyHolder) holder).text.setText(R.string.kk_doll_empty_tips);
        }

    }

    private void bindHeader(HeaderHolder holder) {
        if (!TextUtils.isEmpty(headerImageUrl)) {
            Glide.with(context)
                    .load(headerImageUrl)
                    .centerCrop().placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4)
                    .into(holder.image);
        }
    }

    private void bindRoomItem(RoomHolder itemHolder, final DollRoomBean.RoomListBean bean) {
        // The poster is center-cropped and sized to 118 by 116 dp in pixels, with the same
        // drawable shown while loading and on error.
        Glide.with(context)
                .load(bean.getPoster_path_256())
                .centerCrop().placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(itemHolder.picture.getPictureView());
        String nickname = bean.getNickname();
        // A nickname whose measured width exceeds 8 is passed to the truncator with a limit of 7;
        // null or empty names are set unchanged.
        if (!TextUtils.isEmpty(nickname) && CommonUtil.getStringWidth(nickname) > 8) {
            nickname = ChatCallback.TextTruncator.truncate(nickname, 7);
        }
        itemHolder.nickname.setText(nickname);
        itemHolder.graspCount.setText(context.getString(R.string.kk_doll_grasp_count, String
                .valueOf(bean.getGraspCount())));
        int resId;
        // Status 1 shows the free icon, 2 the in-game icon, and every other value the maintenance
        // icon.
        switch (bean.getDollMachineStatus()) {
            case 1:
                resId = R.drawable.kk_doll_item_free;
                break;
            case 2:
                resId = R.drawable.kk_doll_item_game;
                break;
            default:
                resId = R.drawable.kk_doll_item_maintain;
                break;
        }
        itemHolder.statusIcon.setImageResource(resId);
        // The listener is set on every bind, so a recycled row opens the room of the bean it
        // currently shows.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.enterRoomById(context, bean.getUserId(), bean.getRoomId(), bean.roomSource, bean.screenType);
            }
        });
    }

    @Override
    public int getItemCount() {
        int itemCount;
        // Three rooms with a header give 5 rows; no rooms with a header give 2 (header and empty
        // row); no rooms and no header give 1 empty row.
        if (roomList != null && roomList.size() >= 1) {
            itemCount = roomList.size();
            if (!TextUtils.isEmpty(headerImageUrl)) {
                itemCount += 2;
            }
        } else {
            if (!TextUtils.isEmpty(headerImageUrl)) {
                itemCount = 2;
            } else {
                itemCount = 1;
            }

        }
        return itemCount;
    }

    /**
     * Counts rooms only, leaving out the header, text and empty rows that getItemCount adds.
     */
    public int getRoomCount() {
        if (roomList != null) {
            return roomList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            if (!TextUtils.isEmpty(headerImageUrl)) {
                return 1;
            }
        }
        // The text row exists only alongside rooms; with a header and no rooms, position 1 falls
        // through to the empty type 4.
        if (position == 1 && roomList != null && roomList.size() > 0) {
            if (!TextUtils.isEmpty(headerImageUrl)) {
                return 2;
            }
        }
        if (roomList == null || roomList.size() == 0) {
            return 4;
        }
        return 3;
    }

    /**
     * Drops the list by setting it to null; no refresh is triggered here, and the next set or add
     * call recreates the list.
     */
    public void clearRooms() {
        if (roomList != null) {
            roomList.clear();
            roomList = null;
        }
    }

    /**
     * The header image spans the full width at a height of half the screen width, set through
     * RelativeLayout parameters.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public HeaderHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_post);
            image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Global.screenWidth / 2));
        }
    }

    class TextItemHolder extends RecyclerView.ViewHolder {

        public TextItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Its text is set in onBindViewHolder to the empty-rooms tip.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {

        private TextView text;

        public EmptyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Looks up the room row's views once per holder so binding only fills them; the poster view
     * gets a rounded shade background here.
     */
    class RoomHolder extends RecyclerView.ViewHolder {
        private CornerImageView picture;
        private ImageView statusIcon;
        private TextView nickname;
        private TextView graspCount;

        public RoomHolder(View itemView) {
            super(itemView);
            picture = (CornerImageView) itemView.findViewById(R.id.iv_post);
            picture.setShadeBackground(R.drawable.kk_corner_shade);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            graspCount = (TextView) itemView.findViewById(R.id.tv_grasp_count);
        }
    }
}
