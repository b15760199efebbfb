/*
 * Feeds a ranking list view from the adapter's own copy of RoomNode entries, with updateRanks
 * replacing the copy and the row count before getView binds each row of a shared layout. The first
 * three positions get a large framed avatar and the rest a small avatar with a numbered badge.
 * Every row shows a sun label and amount. rankType 4 shows the actor level and a live animation,
 * and taps on playing rows enter the room. rankType 5 shows the rich level and sends every tap to
 * the user card. onEnd releases the context and the data.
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
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

/**
 * Implements StateListener: onCancel redraws, onEnd releases the context and data, and onBegin
 * does nothing.
 */
public class StarRankAdapter extends BaseAdapter implements StateListener {
    
    private final String TAG = StarRankAdapter.class.getSimpleName();
    
    private Context context;
    /**
     * The adapter's own copy of the ranking: updateRanks refills it and onEnd sets it to null.
     */
    private ArrayList<RoomNode> rankList;
    private int viewStyle;
    /**
     * Row count reported to the list view; it is taken from rankList's size only in updateRanks
     * and zeroed in onEnd.
     */
    private int count;
    private int sortMode;
    private int rankType;
    /**
     * Read only when useUrlPrefix is true, and then put in front of each stored avatar value.
     */
    private String urlPrefix = null;
    private final int highlightColor = Color.parseColor("#FF9001");
    private boolean useUrlPrefix = false;
    
    /**
     * Starts with an empty list, so no rows are shown until updateRanks is called.
     */
    StarRankAdapter(Context context, int style) {
        this.context = context;
        this.viewStyle = style;
        rankList = new ArrayList<RoomNode>();
    }
    
    /**
     * Replaces the ranking with a copy of rankList's entries and redraws. A null argument throws
     * before any field changes, and an empty list gives zero rows. The caller's list is not kept,
     * so later edits to it are not shown.
     */
    void updateRanks(ArrayList<RoomNode> rankList, int type, int sort) {
        
        if (rankList == null)
            throw new NullPointerException("can not add null rank list");
        
        if (this.rankList != null)
            this.rankList.clear();
        
        this.sortMode = sort;
        this.rankType = type;
        DebugLog.info(TAG, "type=" + rankType);
        
        this.rankList.addAll(rankList);
        // count is fixed here, after the copy, and is what getCount returns until the next update.
        count = this.rankList.size();
        notifyDataSetChanged();
    }
    
    class StarViewHolder {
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
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * The type depends only on rankType: 0 for rankType 4 and 1 otherwise, so all rows of one data
     * set share a type.
     */
    @Override
    public int getItemViewType(int position) {
        return rankType == 4 ? 0 : 1;
    }
    
    @Override
    public int getCount() {
        return count;
    }
    
    /**
     * Rows are not exposed through getItem or getItemId; the click handler reads rankList by the
     * position stored on the row.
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
     * lookups and the click listener happen only when a view is inflated. On every call the
     * position is written to itemBg's tag, which the single listener reads to find the entry the
     * view shows now.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StarViewHolder holder;
        if (null == convertView) {
            holder = new StarViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_star_item, parent, false);
            holder.playIcon = convertView.findViewById(R.id.room_play_icon);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.lv_icon);
            holder.itemBg = convertView.findViewById(R.id.item_bg);
            holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);
            holder.rankText = (TextView) convertView.findViewById(R.id.txt_rank);
            holder.titleBg = (LinearLayout) convertView.findViewById(R.id.title_bg);
            holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
            holder.bigAvatarLayout = (RelativeLayout) convertView.findViewById(R.id.avator_big_rl);
            holder.bigAvatar = (CircleImageView) convertView.findViewById(R.id.avatar_big);
            holder.bigRankImg = (ImageView) convertView.findViewById(R.id.rank_big_img);
            holder.avatarLayout = (RelativeLayout) convertView.findViewById(R.id.avatar_rl);
            holder.rankImg = (ImageView) convertView.findViewById(R.id.rank_img);
            holder.sunLabel = (TextView) convertView.findViewById(R.id.get_sun);
            holder.sunNum = (TextView) convertView.findViewById(R.id.sun_num);
            holder.line = (ImageView) convertView.findViewById(R.id.line_layout);
            holder.rankIdxLayout = (FrameLayout) convertView.findViewById(R.id.rank_idx_layout);
            holder.bigAvatarCircle = (ImageView) convertView.findViewById(R.id.avatar_big_circle);
            
            holder.itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position tagged on the latest bind rather than a captured one; the
                    // bounds check ignores taps whose stored position is no longer in the list.
                    int pos = (Integer) v.getTag(R.string.kk_rank_idx_tag);
                    if (pos >= 0 && pos < rankList.size()) {
                        RoomNode room = rankList.get(pos);
                        if (null != room) {
                            // A playing room (playState not 0) is entered unless rankType is 5.
                            // Rooms that are not playing, and every tap in rankType 5, open the
                            // user card.
                            if (room.playState != 0 && rankType != 5) {
                                //进房间
                                CommonUtil.enterRoomNode(context, room);
                            } else {
                                //进个人信息
                                long userid = room.userId;
                                CommonUtil.startUserCard(context, userid, false, false, room.avatar, room.isActor());
                            }
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (StarViewHolder) convertView.getTag();
        }
        holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
        // Hidden on every bind because a recycled view may have shown them for another row.
        holder.titleBg.setVisibility(View.GONE);
        holder.rankImg.setVisibility(View.GONE);
        final RoomNode room = rankList.get(position);
        if (null != room) {
            // Placeholder while loading: sex 1 gets the men image and any other value the women
            // image; a failed load shows the no-sex image.
            final int iconId = room.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            // Positions 0 to 2, ranks 1 to 3, use the big bold layout and the rest the small one;
            // both branches set both layouts' visibility since views are recycled.
            if (position < 3) {
                holder.name.setTypeface(null, Typeface.BOLD);
                holder.bigAvatarLayout.setVisibility(View.VISIBLE);
                holder.avatarLayout.setVisibility(View.GONE);
                holder.bigAvatar.setDrawBackground(false);
                holder.bigAvatar.setImageResource(iconId);
                // Tags the view with the RoomNode object itself. The load callback compares this
                // tag by identity, not by URL, so two rows with the same avatar string still count
                // as different.
                holder.bigAvatar.setTag(R.string.kk_rank_idx_tag, room);
                if (!TextUtils.isEmpty(room.avatar)) {
                    final ImageView avatarView = holder.bigAvatar;
                    // In prefix mode the stored avatar is joined onto urlPrefix. A null prefix
                    // starts no request, so the placeholder set above stays.
                    if (useUrlPrefix) {
                        if (urlPrefix != null) {
                            Glide.with(context).load(urlPrefix + room.avatar)
                                    .asBitmap().placeholder(iconId).override((int)(AppConfig.density * 60), (int)(AppConfig.density * 60)).error(R.drawable.kk_head_avatar_nosex)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // The bitmap goes to the view captured at bind time,
                                            // only while that view is still bound to this room.
                                            if (avatarView.getTag(R.string.kk_rank_idx_tag) == room) {
                                                avatarView.setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // Without prefix mode, room.avatar is loaded as given, decoded at 60dp
                        // square, for example 120 pixels at density 2.0.
                        Glide.with(context).load(room.avatar)
                                .asBitmap().placeholder(iconId).override((int)(AppConfig.density * 60), (int)(AppConfig.density * 60))
                                .error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (avatarView.getTag(R.string.kk_rank_idx_tag) == room) {
                                    avatarView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            } else {
                holder.name.setTypeface(null, Typeface.NORMAL);
                holder.bigAvatarLayout.setVisibility(View.GONE);
                holder.avatarLayout.setVisibility(View.VISIBLE);
                holder.avatar.setDrawBackground(false);
                holder.avatar.setImageResource(iconId);
                // Same identity tag as the big avatar, so a bitmap arriving after the view was
                // rebound to another entry is dropped.
                holder.avatar.setTag(R.string.kk_rank_idx_tag, room);
                if (!TextUtils.isEmpty(room.avatar)) {
                    final ImageView avatarView = holder.avatar;
                    // Same prefix rule as the big avatar, but decoded at 40dp square, for example
                    // 120 pixels at density 3.0.
                    if (useUrlPrefix) {
                        if (urlPrefix != null) {
                            Glide.with(context).load(urlPrefix + room.avatar)
                                    .asBitmap().placeholder(iconId).override((int)(AppConfig.density * 40), (int)(AppConfig.density * 40)).error(R.drawable
                                    .kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    if (avatarView.getTag(R.string.kk_rank_idx_tag) == room) {
                                        avatarView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    } else {
                        Glide.with(context).load(room.avatar)
                                .asBitmap().placeholder(iconId).override((int)(AppConfig.density * 40), (int)(AppConfig.density * 40)).error(R.drawable.kk_head_avatar_nosex)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        if (avatarView.getTag(R.string.kk_rank_idx_tag) == room) {
                                            avatarView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                    }
                }
            }
            
            // The room name is shown with one leading space.
            holder.name.setText(" " + room.roomName);
            switch (rankType) {
                default:
                    break;
                case 4:
                    // rankType 4 takes the actor-level icon from scaleDimenAlt; a result of -1
                    // means no icon and hides the view.
                    int imageRichId = CommonUtil.scaleDimenAlt(room.actorLevel);
                    if (imageRichId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(imageRichId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                    if (room.playState == 0) {
                        holder.playIcon.setVisibility(View.GONE);
                    } else {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        // The live animation is fetched and started on each bind of a playing row,
                        // replacing the view's previous background.
                        AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                        holder.playIcon.setBackground(drawable);
                        drawable.start();
                    }
                    // The label differs by kind: rank_get_sun here and rank_give_sun for 5. Any
                    // other rankType keeps the label from the layout or the last bind.
                    holder.sunLabel.setText(context.getString(R.string.rank_get_sun));
                    
                    break;
                case 5:
                    // rankType 5 takes the rich-level icon from scaleDimen, with the same -1 rule;
                    // the live indicator is not touched here.
                    int richId = CommonUtil.scaleDimen(room.richLevel);
                    if (richId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(richId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                    holder.sunLabel.setText(context.getString(R.string.rank_give_sun));
                    break;
            }
            
            // Medal image and ring for ranks 1 to 3. Other positions skip this because their big
            // layout is hidden.
            switch (position) {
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
            
            RelativeLayout.LayoutParams rankParams = (RelativeLayout.LayoutParams) holder.rankIdxLayout.getLayoutParams();
            // Positions 0 to 8 show ranks 1 to 9 in a 16 by 16dp badge. From position 9 (rank 10)
            // it widens to 22dp for two digits, for example 44 by 32 pixels at density 2.0.
            if (position < 9) {
                rankParams.width = (int) (16 * AppConfig.density);
                rankParams.height = (int) (16 * AppConfig.density);
                holder.rankIdx.setBackgroundResource(R.drawable.kk_rank_number_yellow_bg);
                
            } else {
                rankParams.width = (int) (22 * AppConfig.density);
                rankParams.height = (int) (16 * AppConfig.density);
                holder.rankIdx.setBackgroundResource(R.drawable.kk_rank_number_yellow_double_bg);
            }
            holder.rankIdxLayout.setLayoutParams(rankParams);
            
            
            // Integer addition runs before the concatenation, so position 9 shows "10".
            holder.rankText.setText(position + 1 + "");
            
            // Made visible on every bind; RankAdapter inflates the same layout and hides these two
            // views.
            holder.sunLabel.setVisibility(View.VISIBLE);
            holder.sunNum.setVisibility(View.VISIBLE);
            // The amount (a long) goes through scaleDimen's count overload, not the level-icon
            // one, and is shown as a number.
            holder.sunNum.setText(context.getString(R.string.rank_sun_num, CommonUtil.scaleDimen(room.amount)));
        }
        return convertView;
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
    
}
