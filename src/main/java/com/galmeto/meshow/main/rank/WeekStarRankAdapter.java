/*
 * Binds the week-star ranking list on top of LoadMoreAdapter, whose items are RankItem entries.
 * getItemViewType and getView let the base class answer first; only when it returns -1 or null
 * does this class use the entry's own viewType and bind a row itself. Rows of viewType 0 show a
 * gift name, a gift icon and one or up to three avatars from the entry's ChatMessage, as chosen by
 * listType. Tapping a row opens RankGiftDetailActivity with that message, and tapping an avatar
 * opens a user card or enters a room. onBegin and onEnd refresh the list, and onCancel clears the
 * stored context.
 */
package com.galmeto.meshow.main.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.struct.ExtendedRoomNode;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.struct.ChatMessage;

/**
 * 周星排行榜适配器
 */
public class WeekStarRankAdapter extends LoadMoreAdapter<RankItem> implements StateListener {

    private int rankType;

    /**
     * A value of 1 shows only the first attachment, in avatar0. Any other value shows up to three
     * attachments.
     */
    private int listType;

    /**
     * getViewTypeCount reports two types: 0 for the rank rows bound here, and this value 1.
     */
    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    /**
     * Paging values handed to LoadMoreAdapter through these overrides: offset 1 and a page size of
     * 10.
     */
    @Override
    public int getInitialOffset() {
        return 1;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    /**
     * The base class's answer wins unless it is -1; only then is the entry's RankItem.viewType
     * read from items.
     */
    @Override
    public int getItemViewType(int position) {
        int loadMoreType = super.getItemViewType(position);
        if (loadMoreType != -1) {
            return loadMoreType;
        }

        RankItem rankItem = items.get(position);
        return rankItem.viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * ViewHolder
     */
    static class WeekStarViewHolder {
        ImageView rankIcon;
        TextView nameText;
        CircleImageView avatar0;
        CircleImageView avatar1;
        CircleImageView avatar2;
        LinearLayout itemBackground;
    }

    /**
     * The context goes both to LoadMoreAdapter and to context10. This class uses context10 for
     * inflation, Glide loads and starting activities.
     */
    public WeekStarRankAdapter(final Context context, int rank, int listType) {
        super(context);
        this.rankType = rank;
        this.setContext(context);
        this.listType = listType;
    }

    private void setContext(Context context) {
        this.context10 = context;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is returned untouched, so this method only builds
        // rows the base class leaves to it.
        View newView = super.getView(position, convertView, parent);
        if (newView != null) {
            return newView;
        }

        int itemViewType = getItemViewType(position);
        WeekStarViewHolder weekStarViewHolder;

        // A new holder is filled and stored only for a type-0 row, and its click listener is
        // attached once per inflation.
        if (convertView == null) {
            weekStarViewHolder = new WeekStarViewHolder();
            if (itemViewType == 0) {
                convertView = LayoutInflater.from(context10).inflate(
                        R.layout.kk_week_star_rank_item, parent, false);
                weekStarViewHolder.itemBackground = (LinearLayout) convertView.findViewById(R.id.kk_week_star_rank_ll_bg);
                weekStarViewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_icon);
                weekStarViewHolder.nameText = (TextView) convertView.findViewById(R.id.kk_week_star_rank_tv_name);
                //用于展示一到三个头像
                weekStarViewHolder.avatar0 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator0);
                weekStarViewHolder.avatar1 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator1);
                weekStarViewHolder.avatar2 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator2);
                // The listener reads the row position from the tag rewritten at every bind, so a
                // recycled row opens the entry it currently shows. Positions out of range, or not
                // of type 0, are ignored.
                weekStarViewHolder.itemBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int nIndex = (Integer) v.getTag(R.string.kk_rank_idx_tag);

                        if (nIndex >= 0 && nIndex < items.size() && (getItemViewType(nIndex) == 0)) {
                            RankItem rankItem = items.get(nIndex);
                            if (rankItem != null) {
                                ChatMessage roomInfo = (ChatMessage) rankItem.data;
                                if (roomInfo != null) {
                                    try {
                                        // The target class is looked up by name and gets the
                                        // ChatMessage under "GiftRankInfo", the key
                                        // RankGiftDetailActivity reads in onCreate. If the class
                                        // is not found, the stack trace is printed and nothing
                                        // opens.
                                        Intent intent = new Intent(context10,
                                                Class.forName("com.galmeto.meshow.main.rank.RankGiftDetailActivity"));
                                        intent.putExtra("GiftRankInfo", roomInfo);
                                        context10.startActivity(intent);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
                convertView.setTag(weekStarViewHolder);
            }
        } else {
            weekStarViewHolder = (WeekStarViewHolder) convertView.getTag();
        }
        // Set on every bind, after the holder is either created or recovered from the tag.
        weekStarViewHolder.itemBackground.setTag(R.string.kk_rank_idx_tag, position);
        if (itemViewType == 0) {
            RankItem rankItem = items.get(position);
            if (rankItem != null) {
                final ChatMessage data = (ChatMessage) rankItem.data;
                if (data != null) {
                    // The message content is the row name, and its nickname value is loaded as the
                    // gift icon image.
                    weekStarViewHolder.nameText.setText(data.content);
                    if (!TextUtils.isEmpty(data.nickname)) {
                        // The icon is requested at 50 times the screen density on each side, with
                        // kk_gift_default as placeholder. An empty value skips loading and shows
                        // that default directly.
                        Glide.with(context10).load(data.nickname).asBitmap()
                                .placeholder(R.drawable.kk_gift_default).override((int) (50*AppConfig.density),
                                (int) (50*AppConfig.density)).into(weekStarViewHolder.rankIcon);
                    } else {
                        weekStarViewHolder.rankIcon.setImageResource(R.drawable.kk_gift_default);
                    }

                    // Single-avatar layout: avatar1 and avatar2 are hidden on every bind. avatar0
                    // shows only when the first attachment exists and is non-null.
                    if(listType == 1){
                        weekStarViewHolder.avatar1.setVisibility(View.GONE);
                        weekStarViewHolder.avatar2.setVisibility(View.GONE);
                        if(data.attachments.size()>0&& data.attachments.get(0) !=null){
                            // Default avatar by sex: 1 resolves kk_head_avatar_men by name through
                            // ResUtil, and any other value resolves kk_head_avatar_women.
                            int defaultImageId;
                            if (data.attachments.get(0).sex == 1) {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_men");
                            } else {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_women");
                            }

                            final CircleImageView avatarView = weekStarViewHolder.avatar0;
                            avatarView.setVisibility(View.VISIBLE);
                            // Requested at 40 times the density on each side. The target sets the
                            // bitmap on the captured view when the load completes.
                            Glide.with(context10).load(data.attachments.get(0).avatar).asBitmap()
                                    .placeholder(defaultImageId)
                                    .override((int) (40*AppConfig.density), (int) (40*AppConfig.density))
                                    .error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {
                                    avatarView.setImageBitmap(bm);
                                }
                            });

                            // A new listener replaces the old one on each bind and captures this
                            // row's data, so a tap acts on the attachment now shown.
                            weekStarViewHolder.avatar0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same rule as the detail list. With playState 0 the user card
                                    // opens and a profile statistic is recorded. Otherwise the
                                    // room opens only when actorTag is 1, after
                                    // AppConfig.loginCount is set to 10.
                                    if (data.attachments.get(0).playState == 0) {
                                        // 没开播的用户，只能看对方的用户card
                                        long userId = data.attachments.get(0).userId;
                                        CommonUtil.startUserCard(context10, userId, false, false, data.attachments.get(0).avatar, data.attachments.get(0).isActor());
                                        StatRemark.insertProfileRemark(context10, "51", "5102", userId);
                                    } else {
                                        // 正常直接进房间
                                        if (data.attachments.get(0).actorTag == 1) {
                                            AppConfig.loginCount = 10;

                                            ExtendedRoomNode roomInfo = data.attachments.get(0);
                                            CommonUtil.enterRoomNode(context10, roomInfo);
                                        }
                                    }
                                }
                            });
                        }else{
                            weekStarViewHolder.avatar0.setVisibility(View.GONE);
                        }
                    }else{
                        // Each slot is made visible again when filled, so a recycled row that
                        // hid one shows it again for later rows.
                        if(data.attachments.size()>0&& data.attachments.get(0) !=null){
                            // Slots fill from right to left: attachment 0 goes to avatar2,
                            // attachment 1 to avatar1 and attachment 2 to avatar0. With two
                            // attachments, avatar2 and avatar1 show and avatar0 is hidden.
                            int defaultImageId;
                            if (data.attachments.get(0).sex == 1) {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_men");
                            } else {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_women");
                            }

                            final CircleImageView avatarView = weekStarViewHolder.avatar2;
                            avatarView.setVisibility(View.VISIBLE);
                            Glide.with(context10).load(data.attachments.get(0).avatar).asBitmap()
                                    .placeholder(defaultImageId)
                                    .override((int) (40*AppConfig.density), (int) (40*AppConfig.density))
                                    .error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {
                                    avatarView.setImageBitmap(bm);
                                }
                            });

                            // Like the other avatar listeners, this one reads the attachment from
                            // data at tap time, so it acts on the list as it stands then.
                            weekStarViewHolder.avatar2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (data.attachments.get(0).playState == 0) {
                                        // 没开播的用户，只能看对方的用户card
                                        long userId = data.attachments.get(0).userId;
                                        CommonUtil.startUserCard(context10, userId, false, false, data.attachments.get(0).avatar, data.attachments.get(0).isActor());
                                        StatRemark.insertProfileRemark(context10, "51", "5102", userId);
                                    } else {
                                        // 正常直接进房间
                                        if (data.attachments.get(0).actorTag == 1) {
                                            AppConfig.loginCount = 10;

                                            ExtendedRoomNode roomInfo = data.attachments.get(0);
                                            CommonUtil.enterRoomNode(context10, roomInfo);
                                        }
                                    }
                                }
                            });
                        }else{
                            weekStarViewHolder.avatar2.setVisibility(View.GONE);
                        }

                        // Both the size and the entry are checked, so a one-item list or a null
                        // second entry hides avatar1.
                        if(data.attachments.size()>1&& data.attachments.get(1) !=null){
                            int defaultImageId;
                            if (data.attachments.get(1).sex == 1) {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_men");
                            } else {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_women");
                            }

                            final CircleImageView avatarView = weekStarViewHolder.avatar1;
                            avatarView.setVisibility(View.VISIBLE);

                            Glide.with(context10).load(data.attachments.get(1).avatar).asBitmap()
                                    .placeholder(defaultImageId)
                                    .override((int) (40*AppConfig.density), (int) (40*AppConfig.density))
                                    .error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {
                                    avatarView.setImageBitmap(bm);
                                }
                            });

                            weekStarViewHolder.avatar1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (data.attachments.get(1).playState == 0) {
                                        // 没开播的用户，只能看对方的用户card
                                        long userId = data.attachments.get(1).userId;
                                        CommonUtil.startUserCard(context10, userId, false, false, data.attachments.get(1).avatar, data.attachments.get(1).isActor());
                                        StatRemark.insertProfileRemark(context10, "51", "5102", userId);
                                    } else {
                                        // 正常直接进房间
                                        if (data.attachments.get(1).actorTag == 1) {
                                            AppConfig.loginCount = 10;

                                            ExtendedRoomNode roomInfo = data.attachments.get(1);
                                            CommonUtil.enterRoomNode(context10, roomInfo);
                                        }
                                    }
                                }
                            });
                        }else{
                            weekStarViewHolder.avatar1.setVisibility(View.GONE);
                        }

                        // A third non-null attachment is needed for avatar0; any shorter list
                        // hides it.
                        if(data.attachments.size()>2&& data.attachments.get(2) !=null){
                            int defaultImageId;
                            if (data.attachments.get(2).sex == 1) {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_men");
                            } else {
                                defaultImageId = ResUtil.getDrawableId("kk_head_avatar_women");
                            }

                            // avatar0 is the same view the listType 1 branch fills with attachment
                            // 0; here it takes attachment 2.
                            final CircleImageView avatarView = weekStarViewHolder.avatar0;
                            avatarView.setVisibility(View.VISIBLE);
                            Glide.with(context10).load(data.attachments.get(2).avatar).asBitmap().placeholder(defaultImageId)
                                    .override((int) (40*AppConfig.density), (int) (40*AppConfig.density))
                                    .error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {
                                    avatarView.setImageBitmap(bm);
                                }
                            });

                            weekStarViewHolder.avatar0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (data.attachments.get(2).playState == 0) {
                                        // 没开播的用户，只能看对方的用户card
                                        long userId = data.attachments.get(2).userId;
                                        CommonUtil.startUserCard(context10, userId, false, false, data.attachments.get(2).avatar, data.attachments.get(2).isActor());
                                        StatRemark.insertProfileRemark(context10, "51", "5102", userId);
                                    } else {
                                        // 正常直接进房间
                                        if (data.attachments.get(2).actorTag == 1) {
                                            AppConfig.loginCount = 10;

                                            ExtendedRoomNode roomInfo = data.attachments.get(2);
                                            CommonUtil.enterRoomNode(context10, roomInfo);
                                        }
                                    }
                                }
                            });
                        }else{
                            weekStarViewHolder.avatar0.setVisibility(View.GONE);
                        }

                    }
                }
            }
        }

        // Rows of a type other than 0 come back without being bound here.
        return convertView;
    }

    /**
     * onBegin and onEnd both call notifyDataSetChanged, so the list rebuilds its rows from items.
     */
    @Override
    public void onBegin() {
        notifyDataSetChanged();
    }

    @Override
    public void onEnd() {
        notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        // Clears context10, which getView, the click listeners and the Glide loads all read.
        context10 = null;
    }

    /**
     * Context kept by this class. It is set once through setContext in the constructor and cleared
     * only by onCancel.
     */
    private Context context10;
}
