/*
 * Shows the ranking for one gift, read from the ChatMessage passed in the intent under
 * "GiftRankInfo": its content becomes the title and its attachments the rows. onCreate sets gifts
 * and topCount before initRankList attaches the adapter, since getView reads both. Rows split into
 * a leading block of entries with nonzero actorTag and the rest. Numbering restarts at 1 after
 * that block, and getView places section headers and leaves out a separator line where actor rows
 * (actorTag 1) meet user rows (actorTag 0). Tapping a row opens a user card for an entry that is
 * not playing, or enters the room of a playing entry with actorTag 1.
 */
package com.galmeto.meshow.main.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.ExtendedRoomNode;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.struct.ChatMessage;

import java.util.ArrayList;

public class RankGiftDetailActivity extends BaseActivity {

    private ListView rankList;
    /**
     * Rows in display order. This is the same list object as giftRankInfo.attachments, and the
     * adapter reads it directly with no copy of its own.
     */
    private ArrayList<ExtendedRoomNode> gifts;
    private RankGiftAdapter adapter;
    /**
     * Message taken from the intent. Its content supplies the title and its attachments supply the
     * rows.
     */
    private ChatMessage giftRankInfo;
    /**
     * Count of leading entries with nonzero actorTag, set by countTopItems. getView numbers the
     * positions below it from 1 and restarts at 1 for the positions after it.
     */
    private int topCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Without an intent or a GiftRankInfo extra there is nothing to show, so the activity
        // finishes before any layout is set. The return keeps the rest of onCreate from running on
        // a null message.
        if (intent == null) {
            finish();
            return;
        }
        giftRankInfo = (ChatMessage) intent.getSerializableExtra("GiftRankInfo");
        if (giftRankInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.kk_rank_gift_detail_list);

        gifts = new ArrayList<ExtendedRoomNode>();
        // The rows are the message's attachments as they stand. countTopItems treats a null or
        // empty list as having no leading block.
        gifts = giftRankInfo.attachments;

        // Must run before initRankList, because every bound row derives its rank number from
        // topCount.
        countTopItems();

        initTitleBar6();

        initRankList();
    }

    /**
     * 统计列表开头连续的主播数量
     */
    private void countTopItems() {
        topCount = 0;
        if (gifts == null || gifts.size() == 0) {
            return;
        }
        // Counting stops at the first entry with actorTag 0, so later nonzero entries are not
        // counted: tags 1,1,1,0,0,1 give topCount 3.
        for (ExtendedRoomNode info : gifts) {
            if (info.actorTag != 0) {
                topCount++;
            } else {
                break;
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar6() {
        // The layout's own title text stays when the message content is null or empty.
        TextView titleText = (TextView) findViewById(R.id.kk_title_text);
        if (!TextUtils.isEmpty(giftRankInfo.content)) {
            titleText.setText(giftRankInfo.content);
        }
        ImageView leftbt = (ImageView) findViewById(R.id.left_bt);
        leftbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title bar's separator line is hidden and the bar gets a white background.
        ImageView splitLine = (ImageView) findViewById(R.id.kk_title_bar_separate_line);
        splitLine.setVisibility(View.GONE);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        titleBar.setBackgroundResource(R.color.kk_background_white);
    }

    private void initRankList() {
        rankList = (ListView) findViewById(R.id.rank_list);
        // The adapter holds the activity as its context and reads gifts and topCount from the
        // enclosing instance, not from copies.
        adapter = new RankGiftAdapter(this);
        rankList.setAdapter(adapter);
    }

    public class RankGiftAdapter extends BaseAdapter {
        private Context context;

        /**
         * Holds the views of one inflated row. They are looked up once and kept as the row view's
         * tag, so a recycled row skips the findViewById calls.
         */
        class RankGiftViewHolder {
            View itemBg;
            TextView rankText;
            ImageView rankIdx;
            CircleImageView avatar;
            TextView nameText;
            ImageView levelIcon;
            View playIcon;
            LinearLayout titleBg;
            TextView titleText;
            RelativeLayout avatarBigLayout;
            CircleImageView avatarBig;
            ImageView rankBigImg;
            RelativeLayout avatarLayout;
            ImageView rankImg;
            RelativeLayout leftLayout;
            TextView getSunText;
            TextView sunNumText;
            ImageView lineLayout;
            FrameLayout rankIdxLayout;
        }

        public RankGiftAdapter(Context context){

            this.context = context;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows of kk_rank_list_star_item are inflated only when the list has none to recycle. For
         * a non-null entry, every bind then sets each toggled view again, so a recycled row keeps
         * nothing from the entry it showed before.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            RankGiftViewHolder holder;

            if (view == null) {
                holder = new RankGiftViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(
                        R.layout.kk_rank_list_star_item, viewGroup, false);
                holder.playIcon = view.findViewById(R.id.room_play_icon);
                holder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
                holder.nameText = (TextView) view.findViewById(R.id.name);
                holder.levelIcon = (ImageView) view.findViewById(R.id.lv_icon);
                holder.itemBg = view.findViewById(R.id.item_bg);
                holder.rankIdx = (ImageView) view.findViewById(R.id.rank_idx);
                holder.rankText = (TextView) view.findViewById(R.id.txt_rank);
                holder.titleBg = (LinearLayout)view.findViewById(R.id.title_bg);
                holder.titleText = (TextView) view.findViewById(R.id.title_text);
                holder.avatarBigLayout = (RelativeLayout)view.findViewById(R.id.avator_big_rl);
                holder.avatarBig = (CircleImageView) view.findViewById(R.id.avatar_big);
                holder.rankBigImg = (ImageView) view.findViewById(R.id.rank_big_img);
                holder.avatarLayout = (RelativeLayout)view.findViewById(R.id.avatar_rl);
                holder.rankImg = (ImageView) view.findViewById(R.id.rank_img);
                holder.getSunText = (TextView) view.findViewById(R.id.get_sun);
                holder.sunNumText = (TextView) view.findViewById(R.id.sun_num);
                holder.lineLayout = (ImageView) view.findViewById(R.id.line_layout);
                holder.rankIdxLayout= (FrameLayout) view.findViewById(R.id.rank_idx_layout);
                holder.leftLayout= (RelativeLayout) view.findViewById(R.id.left_rl);
                // The listener is attached once per inflated row and finds its entry through the
                // position tag set on every bind, so a recycled row opens the entry it now shows.
                holder.itemBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int nIndex = (Integer) view.getTag(R.string.kk_rank_idx_tag);
                        if (nIndex >= 0 && nIndex < gifts.size()) {
                            RoomNode roomInfo = gifts.get(nIndex);
                            if (roomInfo != null) {
                                if (roomInfo.playState == 0) {
                                    // 没开播的用户，只能看对方的用户card
                                    long userId = roomInfo.userId;
                                    CommonUtil.startUserCard(context, userId, false, false, roomInfo.avatar, roomInfo.isActor());
                                    // Besides the user card, a profile statistic is recorded
                                    // through StatRemark for the same userId.
                                    StatRemark.insertProfileRemark(context, "51", "5102", userId);
                                } else {
                                    // 正常直接进房间
                                    if (roomInfo.actorTag == 1) {
                                        // A playing entry enters its room only when actorTag is 1;
                                        // for any other actorTag the tap does nothing. The static
                                        // AppConfig.loginCount is set to 10 before entering.
                                        AppConfig.loginCount = 10;
                                        CommonUtil.enterRoomNode(context, roomInfo);
                                    }
                                }
                            }
                        }
                    }
                });
                view.setTag(holder);
            } else {
                holder = (RankGiftViewHolder) view.getTag();
            }

            // Hidden first, so only the actor branch below turns the play animation back on.
            holder.playIcon.setVisibility(View.GONE);
            // Rewritten on every bind so the click listener created at inflation reads this row's
            // current position.
            holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
            ExtendedRoomNode roomInfo = gifts.get(position);
            if (roomInfo != null) {
                // A header goes on position 0 when it holds an actor (actorTag 1), and on the
                // first user row (actorTag 0) right after an actor row. With tags 1,1,0,0, rows 0
                // and 2 get headers and the others hide it.
                if(position == 0 && roomInfo.actorTag == 1){
                    //主播前三
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_anchor_top_3));

                }else if(position > 0 && gifts.get(position-1) != null && gifts.get(position-1).actorTag == 1 && roomInfo.actorTag == 0){
                    //用户前三
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_user_top_3));
                }else {
                    holder.titleBg.setVisibility(View.GONE);
                }
                // Only the small avatar layout is used; the large one stays hidden.
                holder.avatarBigLayout.setVisibility(View.GONE);
                holder.avatarLayout.setVisibility(View.VISIBLE);
                //最后一项及主播与用户交界处不显示分隔线
                if(position != gifts.size() - 1
                        && (!(position + 1 < gifts.size())
                        || gifts.get(position + 1) == null
                        || gifts.get(position + 1).actorTag != 0
                        || roomInfo.actorTag != 1)){
                    // The line shows on every row except the last, and except an actor row
                    // (actorTag 1) followed by a non-null user row (actorTag 0). With tags 1,1,0,0
                    // it shows under rows 0 and 2 only. It is placed to the right of left_rl.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.lineLayout.getLayoutParams();
                    lp.addRule(RelativeLayout.RIGHT_OF,R.id.left_rl);
                    holder.lineLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.lineLayout.setVisibility(View.GONE);
                }

                // Default avatar by sex: 1 picks the men's image and any other value picks the
                // women's. It shows at once, and a downloaded bitmap replaces it.
                int defaultImageId;
                if (roomInfo.sex == 1) {
                    defaultImageId = R.drawable.kk_head_avatar_men;
                } else {
                    defaultImageId = R.drawable.kk_head_avatar_women;
                }
                holder.avatar.setDrawBackground(false);
                holder.avatar.setImageResource(defaultImageId);
                // The URL is stored as a tag so the asynchronous load below can tell whether this
                // view still shows the same entry.
                holder.avatar.setTag(R.string.kk_rank_idx_tag, roomInfo.avatar);
                if (!TextUtils.isEmpty(roomInfo.avatar)) {
                    final CircleImageView avatarView = holder.avatar;
                    final String avatarUrl = roomInfo.avatar;
                    // The bitmap is requested at 40 times the screen density on each side and
                    // loaded through the application context.
                    Glide.with(context.getApplicationContext()).load(roomInfo.avatar).asBitmap().placeholder(defaultImageId)
                            .override((int) (40 * AppConfig.density), (int) (40 * AppConfig.density)).error(R.drawable.kk_head_avatar_nosex).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bm, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A recycled view may be rebound to another URL before the load
                            // finishes. Only a view whose tag still matches gets the bitmap, so an
                            // image for an earlier entry does not land on a newer row.
                            if (avatarUrl.equals(avatarView.getTag(R.string.kk_rank_idx_tag))) {
                                avatarView.setImageBitmap(bm);
                            }
                        }
                    });
                }

                holder.nameText.setText(" " + roomInfo.roomName);

                if (roomInfo.actorTag == 1) {
                    // Actors take their level icon from CommonUtil.scaleDimenAlt of actorLevel,
                    // and other entries from CommonUtil.scaleDimen of richLevel. A result of -1
                    // hides the icon.
                    int nImageId = CommonUtil.scaleDimenAlt(roomInfo.actorLevel);
                    if (nImageId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(nImageId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }

                    if (roomInfo.playState == 0) {
                        holder.playIcon.setVisibility(View.GONE);
                    } else {
                        holder.playIcon.setVisibility(View.VISIBLE);
                        // Each bind fetches the kk_rank_play_img animation and starts it, so a
                        // playing actor's icon animates as soon as it is shown.
                        AnimationDrawable ad = (AnimationDrawable) getResources()
                                .getDrawable(R.drawable.kk_rank_play_img);
                        holder.playIcon.setBackground(ad);

                        ad.start();
                    }
                } else {
                    int nImageId = CommonUtil.scaleDimen(roomInfo.richLevel);
                    if (nImageId != -1) {
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(nImageId);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                    }
                }
                holder.rankIdxLayout.setVisibility(View.GONE);
                holder.rankImg.setVisibility(View.VISIBLE);

                int rankNumber = 0;
                // Example with topCount 3: positions 0 to 2 rank 1 to 3, and position 4 ranks 4 -
                // 3 + 1 = 2.
                if(position < topCount){
                    rankNumber = position+1;
                }else{
                    rankNumber = position-topCount+1;
                }

                // Ranks 1 to 3 get a medal image. Any other rank hides rankImg, and the
                // kk_rank_three_img default is then set on the hidden view.
                int nImageId = R.drawable.kk_rank_three_img;
                switch (rankNumber){
                    case 1:
                        nImageId = R.drawable.kk_rank_one_img;
                        break;
                    case 2:
                        nImageId = R.drawable.kk_rank_two_img;
                        break;
                    case 3:
                        nImageId = R.drawable.kk_rank_three_img;
                        break;
                    default:
                        holder.rankImg.setVisibility(View.GONE);
                        break;
                }
                holder.rankImg.setImageResource(nImageId);
                holder.getSunText.setVisibility(View.VISIBLE);

                // Actor rows use the rank_get label and all others use rank_give.
                if(roomInfo.actorTag == 1){
                    holder.getSunText.setText(context.getString(R.string.rank_get));
                }else {
                    holder.getSunText.setText(context.getString(R.string.rank_give));
                }

                holder.sunNumText.setVisibility(View.VISIBLE);
                // The count text formats rank_sun_num with the value CommonUtil.scaleDimen returns
                // for ownerId.
                holder.sunNumText.setText(context.getString(R.string.rank_sun_num,CommonUtil.scaleDimen(roomInfo.ownerId)));
            }
            return view;
        }
    }
}
