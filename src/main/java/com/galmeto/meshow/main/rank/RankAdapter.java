/*
 * Feeds a ranking list view from the adapter's own copy of RoomNode entries. setRankList replaces
 * that copy and the row count. getView then binds each row of one shared layout: a large framed
 * avatar for the first three positions, and a small avatar with a numbered badge for the rest. The
 * rankType given with the data decides which level icon appears, whether a nobility icon or a live
 * animation is shown, and what a tap opens. Rows are recycled through a view holder, so the
 * position-dependent parts are set explicitly on every bind. onEnd releases the context and the
 * data.
 */
package com.galmeto.meshow.main.rank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

/**
 * Implements StateListener so the owner can redraw rows through onCancel and release everything
 * through onEnd; onBegin does nothing.
 */
public class RankAdapter extends BaseAdapter implements StateListener {
    
    private final String TAG = "RankAdapter";

    private Context context;
    /**
     * The adapter's own copy of the ranking: setRankList clears and refills it instead of keeping
     * the caller's list, and onEnd sets it to null.
     */
    private ArrayList<RoomNode> rankList;

    /**
     * Row count reported to the list view; it is taken from the list size only in setRankList and
     * zeroed in onEnd, so getCount does not follow later changes to rankList by itself.
     */
    private int count;
    /**
     * Ranking kind from setRankList. 0 shows the actor level and the live indicator, and 1 shows
     * the rich level and the nobility icon and sends every tap to the user card. Any other value
     * leaves those views as inflated or as last bound.
     */
    private int rankType;
    private int sortMode;
    private int initialSize;
    private String filterKey = null;
    private final int highlightColor = Color.parseColor("#FF9001");
    private boolean showMedal = false;

    /**
     * Starts with an empty list, so the list view shows no rows until setRankList is called.
     */
    RankAdapter(Context context, int initSize) {
        this.context = context;
        this.initialSize = initSize;
        rankList = new ArrayList<RoomNode>();
    }

    /**
     * Like the other constructor, but it records showMedal instead of initSize; the list again
     * starts empty.
     */
    RankAdapter(Context context, boolean showMedal) {
        this.context = context;
        this.showMedal = showMedal;
        rankList = new ArrayList<RoomNode>();
    }
    
    /**
     * Replaces the shown ranking with the entries of rankList copied into the adapter's own list,
     * then redraws. A null argument throws before any field changes, and an empty list gives zero
     * rows. Later edits to the caller's list are not seen.
     */
    void setRankList(ArrayList<RoomNode> rankList, int type, int sort) {
        
        if (rankList == null)
            throw new NullPointerException("can not add null rank list");
        this.sortMode = sort;

        if (this.rankList != null)
            this.rankList.clear();

        this.rankType = type;
        DebugLog.info(TAG, "type=" + rankType);

        this.rankList.addAll(rankList);
        // count is fixed here, after the copy, and is what getCount returns until the next call.
        count = this.rankList.size();

        notifyDataSetChanged();
    }
    
    class RankViewHolder {
        View itemBg;// 背景
        LinearLayout titleBg;// 标题
        TextView titleText;// 标题文字
        RelativeLayout bigAvatarLayout;//前三大头像
        CircleImageView bigAvatar;//前三用户头像
        ImageView bigRankImg;//前三名次图片
        ImageView bigAvatarCircle;//前三名圈圈背景
        RelativeLayout avatarLayout;//其他名次头像

        CircleImageView avatar;//用户头像
        ImageView rankImg;//大图图标
        TextView rankText;//排名数字
        ImageView rankIdx;//排名Icon
        TextView name;//用户名字
        TextView sunLabel;//阳光标签
        TextView sunNum;//阳光数量
        ImageView line;//底部线
        ImageView levelIcon;//等级icon
        View playIcon;//直播中小图标
        FrameLayout rankIdxLayout;//小排名框
        ImageView nobilityIcon;//贵族图标
        
    }
    
    /**
     * Two types are declared, but getItemViewType looks only at rankType, so every row of one data
     * set shares a type: 0 for rankType 0, 1 otherwise.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public int getItemViewType(int position) {
        return rankType == 0 ? 0 : 1;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    /**
     * Rows are not exposed through getItem or getItemId; the click handler reads rankList directly
     * by the position stored on the row.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * Binds entry position into a newly inflated or recycled kk_rank_list_star_item view. Child
     * lookups and the click listener happen only when a view is inflated. The row position is
     * stored on itemBg on every call, so that single listener acts on whichever entry the view
     * shows now.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (null == convertView) {
            holder = new RankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_star_item, parent, false);
            holder.playIcon = convertView.findViewById(R.id.room_play_icon);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.lv_icon);
            holder.itemBg = convertView.findViewById(R.id.item_bg);
            holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);
            holder.rankText = (TextView)convertView.findViewById(R.id.txt_rank);
            holder.titleBg = (LinearLayout)convertView.findViewById(R.id.title_bg);
            holder.titleText = (TextView)convertView.findViewById(R.id.title_text);
            holder.bigAvatarLayout = (RelativeLayout) convertView.findViewById(R.id.avator_big_rl);
            holder.bigAvatar = (CircleImageView) convertView.findViewById(R.id.avatar_big);
            holder.bigRankImg = (ImageView) convertView.findViewById(R.id.rank_big_img);
            holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.avatar_rl);
            holder.rankImg = (ImageView)convertView.findViewById(R.id.rank_img);
            holder.sunLabel = (TextView)convertView.findViewById(R.id.get_sun);
            holder.sunNum = (TextView)convertView.findViewById(R.id.sun_num);
            holder.line = (ImageView)convertView.findViewById(R.id.line_layout);
            holder.rankIdxLayout = (FrameLayout)convertView.findViewById(R.id.rank_idx_layout);
            holder.bigAvatarCircle = (ImageView) convertView.findViewById(R.id.avatar_big_circle);
            holder.nobilityIcon = (ImageView) convertView.findViewById(R.id.kk_rank_list_nob_icon);

            holder.itemBg.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The position comes from the tag refreshed on each bind, not from the getView
                    // argument captured at inflation, which goes stale after recycling; the bounds
                    // check ignores taps whose stored position is no longer in the list.
                    int pos = (Integer)v.getTag(R.string.kk_rank_idx_tag);
                    if(pos>=0 && pos<rankList.size()) {
                        RoomNode room = rankList.get(pos);
                        if (null != room) {
                            // A playing room (playState not 0) is entered unless rankType is 1.
                            // Rooms that are not playing, and every tap in rankType 1, open the
                            // user card for the entry's userId, each path with its own stat
                            // remark.
                            if (room.playState != 0 && rankType != 1) {
                                AppConfig.loginCount = 10;
                                CommonUtil.enterRoomNode(context, room);
                                StatRemark.insertDynamicCommentRemark(context, "51", "5103", room.roomId, null, pos + "");
                            } else {
                                long userid = room.userId;
                                CommonUtil.startUserCard(context, userid, false, false, room.avatar, room.isActor());
                                StatRemark.insertProfileRemark(context, "51", "5102", userid);

                            }
                        }
                    }
                }
            });
            convertView.setTag(holder);
        }else {
            holder = (RankViewHolder) convertView.getTag();
        }
        holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
        // Hidden on every bind because a recycled view may have shown them for another row.
        holder.titleBg.setVisibility(View.GONE);
        holder.rankImg.setVisibility(View.GONE);
        final RoomNode room  = rankList.get(position);
        if (null != room) {
            // Placeholder while loading: sex 1 gets the men image and any other value the women
            // image; a failed load shows the no-sex image.
            int defaultResId = room.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            // Positions 0 to 2, ranks 1 to 3, use the big avatar layout with a bold name, and the
            // rest use the small one; both branches set the visibility of both layouts since the
            // view may come from either kind of row.
            if (position < 3) {
                holder.name.setTypeface(null, Typeface.BOLD);
                holder.bigAvatarLayout.setVisibility(View.VISIBLE);
                holder.avatarLayout.setVisibility(View.GONE);
                holder.bigAvatar.setDrawBackground(false);
                holder.bigAvatar.setImageResource(defaultResId);
                // Set before the load starts, so a load still pending for the row this view showed
                // earlier finds a different URL and is dropped.
                holder.bigAvatar.setTag(R.string.kk_rank_idx_tag, room.avatar);
                if (!TextUtils.isEmpty(room.avatar)) {
                    final ImageView avatarView = holder.bigAvatar;
                    // Decoded at 60dp times density, for example 180 pixels at 3.0. The callback
                    // writes to the captured view only if it still shows this avatar URL.
                    Glide.with(context).load(room.avatar)
                            .asBitmap().placeholder(defaultResId).override((int)(AppConfig.density * 60), (int)(AppConfig.density * 60)).error(R.drawable.kk_head_avatar_nosex)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (room.avatar.equals(avatarView.getTag(R.string.kk_rank_idx_tag)))
                                        avatarView.setImageBitmap(bitmap);
                                }
                            });
                }
            } else {
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.bigAvatarLayout.setVisibility(View.GONE);
                holder.avatarLayout.setVisibility(View.VISIBLE);
                holder.avatar.setDrawBackground(false);
                holder.avatar.setImageResource(defaultResId);
                holder.avatar.setTag(R.string.kk_rank_idx_tag, room.avatar);

                if (!TextUtils.isEmpty(room.avatar)) {
                    final ImageView avatarView = holder.avatar;
                    // Small avatars are decoded at 40dp times density, for example 80 pixels
                    // square at 2.0, and are dropped in the callback if the view has since been
                    // tagged with another URL.
                    Glide.with(context).load(room.avatar)
                            .asBitmap().placeholder(defaultResId).override((int)(AppConfig.density * 40), (int)(AppConfig.density * 40)).error(R.drawable.kk_head_avatar_nosex)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (room.avatar.equals(avatarView.getTag(R.string.kk_rank_idx_tag)))
                                        avatarView.setImageBitmap(bitmap);
                                }
                            });
                }
            }

            // The room name is shown with one leading space.
            holder.name.setText(" " + room.roomName);
            switch(rankType){
                default:
                    break;
                case 1:
                    // Rich-level icon from scaleDimen; a result of -1 means no icon and hides the
                    // view.
                    int imageRichId = CommonUtil.scaleDimen(room.richLevel);
                    if (imageRichId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(imageRichId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                    loadNobilityIcon(room, holder.nobilityIcon);
                    break;
                case 0:
                    // Actor-level icon from scaleDimenAlt, with the same -1 rule.
                    int lvId = CommonUtil.scaleDimenAlt(room.actorLevel);
                    if (lvId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(lvId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                    if(room.playState==0){
                        holder.playIcon.setVisibility(View.GONE);
                    }else{
                        holder.playIcon.setVisibility(View.VISIBLE);
                        // The live animation is fetched and started on each bind of a playing row,
                        // replacing the view's previous background.
                        AnimationDrawable drawable = (AnimationDrawable)context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                        holder.playIcon.setBackground(drawable);
                        drawable.start();
                    }

                    break;
            }

            // Medal image and ring for ranks 1 to 3. Other positions skip this because their big
            // layout is hidden.
            switch(position){
                case 0:
                    holder.bigRankImg.setImageResource(R.drawable.kk_rank_one_big_img);
                    holder.bigAvatarCircle.setImageResource(R.drawable.kk_rank_big_circle_one_img);
                    break;
                case 1:
                    holder.bigRankImg.setImageResource(R.drawable.kk_rank_two_big_img);
                    holder.bigAvatarCircle.setImageResource(R.drawable.kk_rank_big_circle_two_img);
                    break;
                case 2:
                    holder.bigRankImg.setImageResource(R.drawable.kk_rank_three_big_img);
                    holder.bigAvatarCircle.setImageResource(R.drawable.kk_rank_big_circle_three_img);
                    break;
                default:
                    break;
            }

            RelativeLayout.LayoutParams rankParams = (RelativeLayout.LayoutParams)holder.rankIdxLayout.getLayoutParams();
            // Positions 0 to 8 show ranks 1 to 9 in a 16 by 16dp badge. From position 9 (rank 10)
            // the badge widens to 22dp for two digits, for example 66 by 48 pixels at density 3.0.
            if(position<9){
                rankParams.width = (int)(16 * AppConfig.density);
                rankParams.height = (int)(16 * AppConfig.density);
                holder.rankIdx.setBackgroundResource(R.drawable.kk_rank_number_yellow_bg);

            }else{
                rankParams.width = (int)(22 * AppConfig.density);
                rankParams.height = (int)(16 * AppConfig.density);
                holder.rankIdx.setBackgroundResource(R.drawable.kk_rank_number_yellow_double_bg);
            }
            holder.rankIdxLayout.setLayoutParams(rankParams);

            // Integer addition runs before the concatenation, so position 4 shows "5".
            holder.rankText.setText(position + 1 + "");

            // This adapter never shows the sun label or amount.
            holder.sunLabel.setVisibility(View.GONE);
            holder.sunNum.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }

    /**
     * Redraws all rows from the current list and count.
     */
    @Override
    public void onCancel() {
        notifyDataSetChanged();
    }

    @Override
    public void onBegin() {
    }

    /**
     * Releases the context and the list and zeroes count, so the owning list view reports no rows.
     */
    @Override
    public void onEnd() {
        context = null;
        count = 0;
        if (rankList != null) {
            rankList.clear();
        }
        rankList = null;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    private int listIndex;

    /**
     * Shows the icon for the entry's medal of type 2, if it has one. The drawable is looked up by
     * name from the medal progress; for example, progress 3 gives kk_nobility_icon_lv3. If the
     * lookup or setImageResource throws, the view keeps its previous image and visibility. With no
     * such medal the view is hidden.
     */
    private void loadNobilityIcon(RoomNode node, ImageView image) {
        // 2 是贵族勋章类型
        UserMedal medal = UserMedal.findByMedalType(node.getMedalList(), 2);
        if (medal != null) {
            try {
                int imageId = ResUtil.getDrawableId("kk_nobility_icon_lv" + medal.getProgress());
                image.setImageResource(imageId);
                image.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else {
            image.setVisibility(View.GONE);
        }
    }
}
