/*
 * Feeds a RecyclerView with an optional advertising banner row followed by one card per RoomNode.
 * When adList holds entries, position 0 is the banner and each later position maps to liveList at
 * position minus one; otherwise positions map one-to-one. Binding the banner builds one
 * CornerImageView per ad into the shared adViews list, which BannerPagerAdapter hands out by
 * position modulo adCount to form an endless carousel. Card clicks open a user card or enter a
 * room depending on playState, and banner clicks either dispatch a list request or open
 * ActionWebview. roomType and enterFrom, set through setFrom, are read when clicks happen, not
 * when rows are bound.
 */
package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.collection.RoomDataSource;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

/**游玩广场适配器
 */

public class AudioLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows, Glide loads, string lookups and starting activities.
     */
    private Context context;
    /**
     * Passed into the room entry path, picks the banner page title (651 uses the ad title) and is
     * built into the banner stat id.
     */
    private int enterFrom;
    private List<RoomNode> liveList;
    /**
     * Only the value 3 has an effect: it adds a stat remark when a live room is entered.
     */
    private int roomType;
    /**
     * Rebuilt on every banner bind and read by BannerPagerAdapter, so its order matches the pages.
     */
    protected List<View> adViews;
    /**
     * Page count after duplication, so two ads give 4; BannerPagerAdapter uses it for its count
     * and modulo.
     */
    protected int adCount = 0;
    /**
     * Created lazily on the first banner bind and reused for every later bind.
     */
    protected BannerPagerAdapter bannerAdapter;
    /**
     * Adapter-owned copy of the ads; being non-empty is what turns position 0 into the banner row.
     */
    private List<AdInfo> adList;

    /**
     * All lists start empty, so getItemCount returns 0 until data is set.
     */
    public AudioLiveAdapter(Context context) {
        this.context = context;
        liveList = new ArrayList<>();
        adViews = new ArrayList<>();
        adList = new ArrayList<>();
    }

    public void setFrom(int type, int from) {
        roomType = type;
        enterFrom = from;
    }

    /**
     * Copies the entries into the existing list instead of keeping the caller's list. A null
     * argument is not accepted, because the log line dereferences it.
     */
    public void setLiveList(List<RoomNode> list) {
        DebugLog.info("AudioLiveAdapter", "list = " + list.toString());
        if (liveList == null) {
            liveList = new ArrayList<>();
        }
        liveList.clear();
        liveList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end and refreshes every row, not just the new range.
     */
    public void appendLiveList(List<RoomNode> list) {
        DebugLog.info("AudioLiveAdapter", "list = " + list.toString());
        if (liveList == null) {
            liveList = new ArrayList<>();
        }
        liveList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns early and leaves earlier ads in place, so this method cannot
     * remove the banner; clearData does.
     */
    public void setAdList(ArrayList<AdInfo> adList) {
        if (null == adList || 0 == adList.size()) {
            DebugLog.info("AudioLiveAdapter", "append AdData is null ");
            return;
        }

        this.adList.clear();

        this.adList.addAll(adList);

        DebugLog.info("AudioLiveAdapter", "append AdData for adapter ," + "size = " + adList.size());
        notifyDataSetChanged();
    }
    /**
     * Returns 0 for the banner and 1 for a live card. With ads, position 0 gives 0 and position 5
     * gives 1; with no ads every position gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        // 等于0 都是banner
        int type = -1;
        if (adList == null || adList.isEmpty()) {
            type = 1;
        } else {
            if (position == 0) {
                type = 0;
            } else {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Any type other than 0 inflates a live card.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View bannerView = LayoutInflater.from(context).inflate(R.layout.kk_liveroom_viewpager, parent, false);
            holder = new AdBannerViewHolder(bannerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_item, parent, false);
            holder = new LiveItemViewHolder(view);
        }
        return holder;
    }

    /**
     * With ads present the banner takes position 0, so position 3 reads liveList index 2, and that
     * index is passed on and later stored as RoomDataSource.pageOffset.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LiveItemViewHolder) {
            LiveItemViewHolder itemHolder = (LiveItemViewHolder) holder;
            int pos = 0;
            if (null != adList && !adList.isEmpty()) {
                pos = 1;
            }
            final RoomNode room = liveList.get(position - pos);
            bindLiveItem(itemHolder, room, (position - pos));
        } else if (holder instanceof AdBannerViewHolder) {
            bindAdBanner((AdBannerViewHolder) holder, position);
        }
    }

    /**
     * Works on a local copy so the duplication for two ads does not grow this.adList on every
     * rebind. The root is hidden first and shown again only when ads exist.
     */
    private void bindAdBanner(AdBannerViewHolder holder, int position) {
        holder.viewPagerRoot.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);
        holder.adViewPager.setOnClickListener(adClickListener);
        // Pages from the previous bind are dropped before new ones are built, since the pager
        // reads this list by index.
        adViews.clear();

        final ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
        adList.addAll(this.adList);

        if (adList != null) {
            if (adList.size() > 0) {
                holder.viewPagerRoot.setVisibility(View.VISIBLE);
            } else {
                holder.viewPagerRoot.setVisibility(View.GONE);
            }

            // With one ad the indicator is hidden and adCount stays 1, which makes
            // BannerPagerAdapter report a single page.
            if (adList.size() == 1) {
                holder.indicator.setCount(1);
                holder.indicator.setVisibility(View.GONE);
            } else if (adList.size() == 2) {
                // 只有两张时复制一份，保证循环轮播有足够的页面
                adList.add(adList.get(0));
                // The list becomes A, B, A, B, so adCount is 4 while the indicator keeps two dots;
                // the page listener maps index % 2 onto those dots.
                adList.add(adList.get(1));
                holder.indicator.setCount(2);
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setCount(adList.size());
                holder.indicator.setVisibility(View.VISIBLE);
            }
            adCount = adList.size();

            int width = AppConfig.screenWidth;
            // Fixed 190:720 aspect ratio; a 1080 px wide screen gives 1080 * 190 / 720 = 285 px,
            // with integer division dropping any remainder.
            int height = width * 190 / 720;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.adView.getLayoutParams();
            params.height = height;
            params.width = width;
            holder.adView.setLayoutParams(params);
            holder.adView.setVisibility(View.VISIBLE);

            for (int i = 0; i < adCount; i++) {
                CornerImageView adIv = new CornerImageView(context);
                adIv.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                adIv.setScaleType(ImageView.ScaleType.FIT_XY);
                adIv.setShadeBackground(R.drawable.kk_banner_corner);
                adIv.getPictureView().setBackgroundColor(context.getResources().getColor(R.color.kk_ad_bg));

                // Each image is decoded at the same size as its banner slot.
                String imageUrl = adList.get(i).imageUrl;
                Glide.with(context.getApplicationContext()).load(imageUrl).asBitmap()
                        .override(AppConfig.screenWidth, width * 190 / 720)
                        .into(adIv.getPictureView());
                // The AdInfo tag is what adClickListener reads, and the id under room_acty_tag
                // feeds its stat call.
                adIv.setTag(adList.get(i));
                adIv.setTag(R.string.room_acty_tag, adList.get(i).id);
                adIv.setOnClickListener(adClickListener);
                adViews.add(adIv);
            }

            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter();
            }

            holder.adViewPager.setAdapter(bannerAdapter);
            // The indicator is stored as the pager's tag so the page listener can reach it through
            // v.getTag.
            holder.adViewPager.setTag(holder.indicator);

            holder.adViewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
                @Override
                public void onPageSwitched(CustomViewPager v, int index) {
                    // Skipping a zero count avoids a modulo by zero.
                    if (((CustomIndicator) v.getTag()).getCount() != 0)
                        ((CustomIndicator) v.getTag()).setCurrentPosition(index % ((CustomIndicator) v.getTag()).getCount());
                }
            });
            // 从靠后的位置开始，便于向两侧循环滑动
            holder.adViewPager.setCurrentItem(adCount * 100);
            // The start item adCount * 100 is a multiple of adCount, so the carousel opens on the
            // first ad; four pages start at item 400, which is view 0.
            holder.adViewPager.setViewCount(adCount);
            holder.adViewPager.setAutoStartSwitch(true);
        } else {
            DebugLog.error("AudioLiveAdapter", "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
        }
    }

    /**
     * The cover prefers roomGifStatic and falls back to roomThumbSmall when that is empty.
     */
    private void bindLiveItem(LiveItemViewHolder holder, final RoomNode room, final int position) {
        Glide.with(context)
                .load(TextUtils.isEmpty(room.roomGifStatic) ? room.roomThumbSmall : room.roomGifStatic)
                .centerCrop()
                .placeholder(R.drawable.kk_live_room_bg_4)
                .error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(holder.cover.getPictureView());
        String nickname = room.roomName;
        if (!TextUtils.isEmpty(nickname)) {
            // Names whose getStringWidth is above 8 are cut to 7 by TextTruncator; shorter or
            // empty names are shown as they are.
            if (CommonUtil.getStringWidth(nickname) > 8) {
                nickname = ChatCallback.TextTruncator.truncate(nickname, 7);
            }
        }
        holder.nickname.setText(nickname);
        final int playState = room.playState;
        // A playState of 0 shows the play icon and hides the member count; any other value shows
        // the formatted curMembers.
        if (playState != 0) {
            holder.onlineCount.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.onlineCount.setText(CommonUtil.formatPeopleCount(room.curMembers));
        } else {
            holder.onlineCount.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }
        final int tabType = room.roomIcon;
        // The tab is set in three steps where later ones win: roomIcon first, then a non-empty
        // sideLabelContent, then the playState/roomSource rule. Every case here sets visibility,
        // so a recycled holder never keeps a tab from its previous room.
        switch (tabType) {
            case 0:
            case 3:
            case 9:
                holder.tabLeft.setVisibility(View.GONE);
                break;
            case 6:
                holder.tabLeft.setVisibility(View.VISIBLE);
                holder.tabLeft.setText(R.string.kk_week_star);
                holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                break;
            default:
                holder.tabLeft.setVisibility(View.GONE);
                break;
        }
        if (!TextUtils.isEmpty(room.sideLabelContent)) {
            // Colour 1 and any unlisted value give red, 2 gives orange, 3 gives gray.
            switch (room.sideLabelColor) {
                case 1:
                    holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
                case 2:
                    holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                case 3:
                    holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                    break;
                default:
                    holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
            }
            holder.tabLeft.setVisibility(View.VISIBLE);//有服务器自己控制tab 内容显示
            holder.tabLeft.setText(room.sideLabelContent);
        }
        // Overrides both earlier tab settings when the room is playing and roomSource is 13.
        if (room.playState > 0) {
            if (room.roomSource == 13) {
                holder.tabLeft.setVisibility(View.VISIBLE);
                holder.tabLeft.setText(context.getString(R.string.kk_vr_private_on_live));
                holder.tabLeft.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
            }
        }
        // The holder is tagged with this room so the async callback can tell whether the holder
        // has since been rebound.
        holder.statusIcon.setTag(R.id.iv_status_icon, room);
        if (TextUtils.isEmpty(room.modeLabelPath)) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(room.modeLabelPath)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // A bitmap that arrives after the holder shows a different room is
                            // dropped instead of overwriting the newer icon.
                            if (holder.statusIcon.getTag(R.id.iv_status_icon) != room) {
                                return;
                            }
                            // Size is the bitmap size times density divided by 3, truncated; a 90
                            // by 45 bitmap at density 2 gives 60 by 30.
                            float floatW = resource.getWidth() * AppConfig.density / 3f;
                            float floatH = resource.getHeight() * AppConfig.density / 3f;
                            int w = (int) floatW;
                            int h = (int) floatH;
                            ViewGroup.LayoutParams layoutParams = holder.statusIcon.getLayoutParams();
                            layoutParams.width = w;
                            layoutParams.height = h;
                            holder.statusIcon.setImageBitmap(resource);
                        }
                    });
        }

        // playState and position are captured at bind time, so the click acts on the values from
        // the last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playState == 0) {
                    // A room with playState 0 opens the user card instead of entering the room.
                    CommonUtil.startUserCard(context, room.userId, false, false, room.avatar, room.isActor());
                } else {
                    if (roomType == 3) {
                        StatRemark.insertRemarkArgs("434", "43405", new String[]{"param", room.roomId + ""});
                    }
                    Intent intent = null;
                    // If building throws ClassNotFoundException the trace is printed, intent stays
                    // null, and it is still passed to enterRoom.
                    try {
                        intent = CommonUtil.buildRoomIntent(context, room.userId, room.roomId, room.roomSource, room.streamType,
                                CommonUtil.buildPlayTogetherPath(String.valueOf(enterFrom)));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Set before entering so the room list knows which index was opened.
                    RoomDataSource.pageOffset = position;
                    CommonUtil.enterRoom(context,intent);
                }
            }
        });

    }

    /**
     * Live rooms plus one banner row when ads exist: 5 rooms with ads gives 6, no rooms with ads
     * gives 1, neither gives 0.
     */
    @Override
    public int getItemCount() {
        if (liveList != null && liveList.size() >= 1) {
            return adList != null && adList.size() >= 1 ? liveList.size() + 1 : liveList.size();
        } else {
            return adList != null && adList.size() >= 1 ? 1 : 0;
        }
    }

    /**
     * Counts only rooms, never the banner row.
     */
    public int getLiveCount(){
        return (liveList != null) ? liveList.size() : 0;
    }

    /**
     * Reads adCount and adViews from the outer adapter, so it shows whatever the last banner bind
     * built.
     */
    protected class BannerPagerAdapter extends PagerAdapter {

        /**
         * Any count other than one, including zero, reports Integer.MAX_VALUE.
         */
        @Override
        public int getCount() {
            // 多于一张时返回极大值，实现无限轮播
            if (adCount != 1) {
                return Integer.MAX_VALUE;
            }

            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        /**
         * Maps a position to a view by modulo; with adCount 4, position 401 uses view 1. The same
         * view serves many positions, so it is detached first and then added again at index 0.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (adCount == 0)
                return null;

            int dex = 0;
            if (adCount > 0)
                dex = position % adCount;
            try {
                ((ViewPager) container).removeView(adViews.get(dex));
                CornerImageView iemView = (CornerImageView) adViews.get(dex);
                ((ViewPager) container).addView(iemView, 0);
            } catch (Exception e) {
                // Any exception is printed and the view is still returned as the page key.
                e.printStackTrace();
            }

            return adViews.get(dex);
        }

        /**
         * Views stay attached here; a view only leaves the pager when instantiateItem moves it.
         */
        public void destroyItem(View container, int position, Object object) {
        }
    }

    /**
     * Shared by the pager itself and every ad image. The pager's tag is the indicator, not an
     * AdInfo, so clicks on it return at the first check.
     */
    protected View.OnClickListener adClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof AdInfo))
                return;
            AdInfo ad = (AdInfo) v.getTag();
            Intent home = new Intent(context, ActionWebview.class);
            // The url extra is only used in the webview branch below.
            home.putExtra("ActionWebview.url", ad.url);
            // For list links, the text after the prefix must be the number alone, optionally
            // ending in "/". Any other text makes the click do nothing.
            if (ad.url.startsWith("http://www.showroom.example/list/")) {
                String temp = ad.url.substring("http://www.showroom.example/list/".length());
                final int listId;
                try {
                    if (temp.endsWith("/")) {
                        // Every slash is stripped before parsing, so "12/" gives 12.
                        listId = Integer.parseInt(temp.replace("/", ""));
                    } else {
                        listId = Integer.parseInt(temp);
                    }
                } catch (NumberFormatException e) {
                    return;
                }
                // The parsed list id goes out as the code of the ParseResult and no activity is
                // started on this branch.
                TaskManager.getInstance().dispatch(new BaseRequest() {
                    @Override
                    public BaseParser createResult() {
                        return createParseResult();
                    }

                    @Override
                    public int getId() {
                        return -65454;
                    }

                    @Override
                    public ParseResult createParseResult() {
                        ParseResult parser = new ParseResult();
                        parser.setCode(listId);
                        return parser;
                    }

                });
            } else {
                // enterFrom 651 titles the page with the ad title; any other source uses the
                // activity_notify string.
                if (enterFrom == 651) {
                    home.putExtra("ActionWebview.title", ad.title);
                } else {
                    home.putExtra("ActionWebview.title", ResUtil.getStringById(R.string.activity_notify));
                }
                home.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", ad.title);
                home.putExtra("com.galmeto.meshow.ActionWebview.shareContent", ad.content);
                home.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", ad.shareImageUrl);
                home.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", ad.shareUrl);
                home.putExtra("inActivityFrom", 0);
                String fromStr = CommonUtil.buildChannelPath(enterFrom + "", "banner");
                home.putExtra("enterFrom", fromStr);

                // The pending tag is set before the activity starts.
                CommonSettings.getInstance().setPendingTag("221");
                context.startActivity(home);
            }

            // Stays -1 without an id tag. The cast expects an Integer, which is what the bind
            // stores from the ad id.
            int adId = -1;
            if (null != v.getTag(R.string.room_acty_tag)
                    && !v.getTag(R.string.room_acty_tag).equals(" "))
                adId = ((Integer) v.getTag(R.string.room_acty_tag))
                        .intValue();

            // Runs for both branches. The first argument is "71" followed by "00" when enterFrom
            // is -1, else by enterFrom, so 651 gives "71651".
            StatRemark.insertActivityRemark(context, "71" + ((enterFrom == -1) ? "00" : enterFrom), "92", adId,
                    ad.url);
        }
    };

    public void onResume() {
    }

    public void onPause() {

    }

    /**
     * Empties all three lists but does not notify the view and leaves adCount and bannerAdapter as
     * they were, so the caller must refresh.
     */
    public void clearData() {
        if (liveList  != null) {
            liveList.clear();
        }
        if (adList  != null) {
            adList.clear();
        }
        if (adViews != null) {
            adViews.clear();
        }
    }
    /**
     * Looks up every card view once; the cover also gets its shade background here.
     */
    class LiveItemViewHolder extends RecyclerView.ViewHolder {
        private CornerImageView cover;
        private TextView nickname;
        private TextView onlineCount;
        private TextView playIcon;
        private TextView tabLeft;
        private ImageView statusIcon;
        public LiveItemViewHolder(View itemView) {
            super(itemView);
            cover = (CornerImageView) itemView.findViewById(R.id.iv_post);
            cover.setShadeBackground(R.drawable.kk_corner_shade);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            onlineCount = (TextView) itemView.findViewById(R.id.tv_online_count);
            playIcon = (TextView) itemView.findViewById(R.id.room_play_icon);
            tabLeft = (TextView) itemView.findViewById(R.id.tv_left_tab);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_status_icon);

        }

    }

    /**
     * Holds the banner row's views, which bindAdBanner fills on each bind.
     */
    class AdBannerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout viewPagerRoot;
        private View adView;
        private CustomViewPager adViewPager;
        private CustomIndicator indicator;
        private RelativeLayout line;

        public AdBannerViewHolder(View itemView) {
            super(itemView);
            viewPagerRoot = (RelativeLayout) itemView.findViewById(R.id.live_room_viewpager_root);
            adView = itemView.findViewById(R.id.ad_view);
            adViewPager = (CustomViewPager) itemView.findViewById(R.id.view_flipper);
            indicator = (CustomIndicator) itemView.findViewById(R.id.indicator);
            line = (RelativeLayout) itemView.findViewById(R.id.line);
        }
    }
}
