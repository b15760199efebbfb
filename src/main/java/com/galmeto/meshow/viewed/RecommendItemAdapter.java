/*
 * Feeds a RecyclerView with an optional banner row at position 0, followed by recommendation rows
 * built from a HallTopic that holds channels, topics and banner entries. Each setter replaces one
 * part of that data and redraws the whole list, and displayMode decides whether topics come before
 * or after channels. Binding the banner row rebuilds adViews and adCount, which the inner
 * BannerPagerAdapter reads to map its effectively endless page positions back onto those views.
 * Taps on banner images go through itemClickListener, which routes by link prefix to a topic
 * screen, a video dialog, a gift-list event or a web view.
 */
package com.galmeto.meshow.viewed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.room.struct.RoomSetting;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.struct.HallTopic;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.widget.RecommendLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：推荐页广告和房间的adapter
 *
 */

public class RecommendItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the banner row; getItemViewType returns it only for position 0 and only while
     * items is non-empty.
     */
    private final int bannerViewType = 0;
    private final int itemViewType = 1;
    private Context context;
    /**
     * Ads shown in the banner; a non-empty list adds one row in front of all recommendation rows.
     */
    private ArrayList<AdInfo> items = new ArrayList<AdInfo>();
    private BannerPagerAdapter bannerPagerAdapter;
    /**
     * Image views for the current banner pages, rebuilt on every banner bind and shared by every
     * pager position through BannerPagerAdapter.
     */
    protected List<View> adViews = new ArrayList<>();

    /**
     * Number of banner pages after bindBannerHolder pads the list; BannerPagerAdapter uses it as
     * the modulus for positions.
     */
    protected int adCount = 0;
    protected View.OnClickListener itemClickListener;
    private HallTopic topicData = new HallTopic();
    /**
     * 0 puts channels first and topics after them, 1 (the default) puts topics first and channels
     * after them.
     */
    private int displayMode = 1;

    public RecommendItemAdapter(Context context) {
        this.context = context;
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only banner images carry an AdInfo tag; the view pager gets this listener too,
                // but its tag is the indicator, so taps on it do nothing here.
                if (v.getTag() != null && v.getTag() instanceof AdInfo) {
                    AdInfo adInfo = (AdInfo) v.getTag();
                    // For topic links, the text after the prefix is parsed as a long into
                    // startTime. If that text is not numeric, the click does nothing.
                    if (adInfo.linkUrl.startsWith("http://www.stream.example/m/?topicId=")) {//专题
                        Intent intent = new Intent(RecommendItemAdapter.this.context, TopicActivity.class);
                        ActivityInfo activityInfo = new ActivityInfo();
                        try {
                            activityInfo.startTime = Long.valueOf(adInfo.linkUrl.substring(adInfo.linkUrl.indexOf("http://www.stream.example/m/?topicId=") + "http://www.stream.example/m/?topicId=".length(), adInfo.linkUrl.length()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        activityInfo.title = adInfo.title;
                        intent.putExtra("key_data", activityInfo);
                        RecommendItemAdapter.this.context.startActivity(intent);
                    } else if (adInfo.linkUrl.startsWith("http://www.stream.example/m/?newsId=")) {//活动
                        FeedInfo feedInfo = new FeedInfo();
                        try {
                            // The number after the news prefix becomes the feed timestamp, and a
                            // type 3 feed is opened in the video detail dialog.
                            feedInfo.timestamp = Long.valueOf(adInfo.linkUrl.substring(adInfo.linkUrl.indexOf("http://www.stream.example/m/?newsId=") + "http://www.stream.example/m/?newsId=".length(), adInfo.linkUrl.length()));
                        } catch (NumberFormatException e) {
                            return;
                        }
                        feedInfo.type = 3;
                        new DynamicVideoDetailDialog(RecommendItemAdapter.this.context, null).show3(null, feedInfo, 0L).showDialog();
                    } else {
                        Intent intent = new Intent(RecommendItemAdapter.this.context, ActionWebview.class);
                        intent.putExtra("ActionWebview.url", adInfo.linkUrl);
                        // Every slash is stripped from the remainder, e.g. "12/" gives "12".
                        // If anything non-numeric is left, the click does nothing.
                        if (adInfo.linkUrl.startsWith("http://www.stream.example/list/")) {//礼品列表
                            String str = adInfo.linkUrl.substring("http://www.stream.example/list/".length());
                            str = str.endsWith("/") ? str.replace("/", "") : str;
                            final int giftListId;
                            try {
                                giftListId = Integer.parseInt(str);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // This branch starts no activity; it only dispatches an event whose
                            // parse result carries the gift list id as its code, e.g. a link
                            // ending in "12/" sends code 12.
                            TaskManager.getInstance().dispatchEvent(new BaseRequest() {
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
                                    ParseResult result = new ParseResult();
                                    result.setCode(giftListId);
                                    return result;
                                }
                            });
                        } else {
                            // Every other link opens the web view with the ad's share title,
                            // content, image and URL attached.
                            intent.putExtra("ActionWebview.title", ResUtil.getStringById(R.string.activity_notify));
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", adInfo.title);
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", adInfo.content);
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", adInfo.shareImageUrl);
                            intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", adInfo.shareUrl);
                            intent.putExtra("inActivityFrom", 0);
                            CommonSettings.getInstance().setPendingTag("221");
                            RecommendItemAdapter.this.context.startActivity(intent);
                        }
                        if (v.getTag(R.string.room_acty_tag) != null && !v.getTag(R.string.room_acty_tag).equals(" ")) {// 活动
                            int activityID = (Integer) v.getTag(R.string.room_acty_tag);// 活动ID
                        }
                    }
                }
            }
        };
    }

    /**
     * Each setter clears only its own part of topicData, so channels, topics and banners can
     * arrive in any order before the list fills.
     */
    public void setChannels(ArrayList<RoomSetting> channels) {
        topicData.channelClear();
        topicData.addChannel(channels);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<AdInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setTopics(List<HallTopic.TopicListBean> list) {
        topicData.topicClear();
        topicData.addTopic(list);
        notifyDataSetChanged();
    }

    public void setBanners(ArrayList<AdInfo> list) {
        topicData.bannerListClear();
        topicData.addBanner(list);
        notifyDataSetChanged();
    }

    public void setDisplayMode(int key) {
        DebugLog.info("RecommendItemAdapter","key = " + key);
        displayMode = key;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        if (viewType == bannerViewType) {
            View convertView = LayoutInflater.from(
                    this.context).inflate(R.layout.kk_liveroom_viewpager, parent, false);

            holder = new BannerViewHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(
                    this.context).inflate(R.layout.kk_recommend_item, parent, false);
            holder = new RecommendViewHolder(convertView);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DebugLog.info("RecommendItemAdapter","position = " + position);
        if (holder instanceof RecommendViewHolder) {
            final RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // The banner row takes adapter position 0, so with ads present adapter position 3
            // becomes data index 2.
            if (items != null && !items.isEmpty()) position -= 1;//有广告
            if (topicData.getChannelList().size() < 0) return;
            if (displayMode == 0) {//0 栏目模式
                // The banner entry handed to a row uses the same index and is null once the index
                // passes the end of the banner list.
                ArrayList<AdInfo> bannerList = topicData.getBannerList();
                AdInfo data = null;
                if (position < bannerList.size()) data = bannerList.get(position);
                // In mode 0 a row is a topic when its index falls in the last topicSize() rows;
                // with listSize() 5, topicSize() 2 and 3 channels, index 4 matches and becomes
                // topic index 1.
                if (position <= topicData.listSize() - 1 && position >= topicData.listSize() - topicData.topicSize() && topicData.getTopicList().size() > 0) {
                    if (topicData.getChannelList().size() > 0)
                        position -= topicData.getChannelList().size();//减去栏目的个数

                    HallTopic.TopicListBean item = topicData.getTopicList().get(position);
                    viewHolder.body.addTopicData(item.getNewsList(), item.getContent(), item.getTopicId(), data);
                } else {
                    // Rows that are neither a topic nor a channel still get an addData call with
                    // empty values and only the banner entry.
                    if (topicData.getChannelList().size() > position) {
                        RoomSetting item = topicData.getChannelList().get(position);
                        viewHolder.body.addData(item.getRankList(), item.getTitle(), item.getId(), item.getCdnState(), data);
                    } else {
                        viewHolder.body.addData(null, null, 0, 0, data);
                    }
                }
            } else if (displayMode == 1) {//1 专辑模式
                ArrayList<AdInfo> bannerList = topicData.getBannerList();
                AdInfo data = null;
                if (position < bannerList.size()) data = bannerList.get(position);
                // In mode 1 indices 0 to topicSize()-1 are topics; later indices drop the topic
                // count, so with 2 topics index 3 becomes channel 1.
                if (position >= 0 && position < topicData.topicSize() && topicData.getTopicList().size() > 0) {
                    HallTopic.TopicListBean item = topicData.getTopicList().get(position);
                    viewHolder.body.addTopicData(item.getNewsList(), item.getContent(), item.getTopicId(), data);
                } else {
                    if (topicData.getTopicList().size() > 0)
                        position -= topicData.topicSize();//减去专辑的个数
                    if (topicData.getChannelList().size() > position) {
                        RoomSetting item = topicData.getChannelList().get(position);
                        viewHolder.body.addData(item.getRankList(), item.getTitle(), item.getId(), item.getCdnState(), data);
                    } else {
                        viewHolder.body.addData(null, null, 0, 0, data);
                    }
                }
            }

        } else if (holder instanceof BannerViewHolder) {
            bindBannerHolder((BannerViewHolder) holder);//有广告
        }
    }

    /**
     * Rebuilds every banner page view from items, sizes the banner to the screen, then attaches
     * the shared pager adapter and starts auto switching.
     */
    private void bindBannerHolder(BannerViewHolder bannerViewHolder) {
        bannerViewHolder.root.setVisibility(View.GONE);
        bannerViewHolder.line.setVisibility(View.VISIBLE);
        bannerViewHolder.viewPager.setOnClickListener(itemClickListener);
        adViews.clear();
        ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
        adList.addAll(items);
        if (adList != null) {
            if (adList.size() > 0) bannerViewHolder.root.setVisibility(View.VISIBLE);
            else bannerViewHolder.root.setVisibility(View.GONE);
            if (adList.size() == 1) {
                bannerViewHolder.indicator.setCount(1);
                bannerViewHolder.indicator.setVisibility(View.GONE);
            } else if (adList.size() == 2) {
                // Exactly two ads are doubled to four pages while the indicator keeps two dots;
                // page 3 then shows dot 3 % 2 = 1.
                adList.add(adList.get(0));
                adList.add(adList.get(1));
                bannerViewHolder.indicator.setCount(2);
                bannerViewHolder.indicator.setVisibility(View.VISIBLE);
            } else {
                bannerViewHolder.indicator.setCount(adList.size());
                bannerViewHolder.indicator.setVisibility(View.VISIBLE);
            }
            // Counts the padded list, so two ads give adCount 4.
            adCount = adList.size();

            int width = AppConfig.screenWidth;
            // Banner height keeps a 720 by 190 ratio to screen width, e.g. a width of 1080 gives a
            // height of 285.
            int height = width * 190 / 720;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerViewHolder.adView.getLayoutParams();
            params.height = height;
            params.width = width;
            bannerViewHolder.adView.setLayoutParams(params);
            bannerViewHolder.adView.setVisibility(View.VISIBLE);

            for (int i = 0; i < adCount; i++) {
                CornerImageView image = new CornerImageView(this.context);
                image.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setShadeBackground(R.drawable.kk_banner_corner);
                image.getPictureView().setBackgroundColor(context.getResources().getColor(R.color.kk_ad_bg));
                String url = adList.get(i).imageUrl;
                Glide.with(
                        context.getApplicationContext()).load(url).asBitmap().override(AppConfig.screenWidth,
                        width * 190 / 720).into(image.getPictureView());
                // The AdInfo and activity id tags set here are what itemClickListener reads when
                // the image is tapped.
                image.setTag(adList.get(i));
                image.setTag(R.string.room_acty_tag, adList.get(i).activityId);
                image.setOnClickListener(itemClickListener);
                adViews.add(image);
            }

            // One pager adapter is kept and reused across binds; it reads the freshly rebuilt
            // adViews and adCount.
            if (bannerPagerAdapter == null){
                bannerPagerAdapter = new BannerPagerAdapter();
            }
            bannerViewHolder.viewPager.setAdapter(bannerPagerAdapter);
            // The indicator is kept as the pager's tag so the page listener below can reach it
            // without holding the view holder.
            bannerViewHolder.viewPager.setTag(bannerViewHolder.indicator);
            bannerViewHolder.viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {

                @Override
                public void onPageSwitched(CustomViewPager pager, int position) {
                    // Maps the page to a dot by the indicator count, which can be smaller than
                    // adCount when two ads were doubled.
                    if (((CustomIndicator) pager.getTag()).getCount() != 0) {
                        ((CustomIndicator) pager.getTag()).setCurrentPosition(position % ((CustomIndicator) pager.getTag()).getCount());
                    }
                }

            });
            // Starting at adCount * 100 leaves room to swipe backwards; with 3 ads the first page
            // is 300, which maps to ad 0.
            bannerViewHolder.viewPager.setCurrentItem(adCount * 100);
            bannerViewHolder.viewPager.setViewCount(adCount);
            bannerViewHolder.viewPager.setAutoStartSwitch(true);
        } else
            DebugLog.error("RecommendItemAdapter", "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
    }

    @Override
    public int getItemViewType(int position) {
        // With no ads there is no banner row, so position 0 is an ordinary item.
        return (items.size() > 0
                && position == 0) ? bannerViewType : itemViewType;
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the banner only while there are ads.
        return (items != null && items.size() >= 1) ? topicData.size() + 1 : topicData.size();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout root;
        private View adView;
        private CustomViewPager viewPager;
        private CustomIndicator indicator;
        private RelativeLayout line;

        public BannerViewHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.live_room_viewpager_root);
            adView = v.findViewById(R.id.ad_view);
            viewPager = (CustomViewPager) v.findViewById(R.id.view_flipper);
            indicator = (CustomIndicator) v.findViewById(R.id.indicator);
            line = (RelativeLayout) v.findViewById(R.id.line);
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        private RecommendLayout body;
        private View line;

        public RecommendViewHolder(View v) {
            super(v);
            body = (RecommendLayout) v.findViewById(R.id.rl_body);
            line = v.findViewById(R.id.line);
        }
    }

    /**
     * Serves banner pages from adViews by position modulo adCount, so many positions share a small
     * set of views.
     */
    protected class BannerPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(View container, int position) {
            int i = 0;
            Object obj = null;
            {
                // Returns null when there are no ads, so no page view is attached.
                if (adCount == 0) return obj;
                if (adCount > 0) i = position % adCount;
                try {
                    ((ViewPager) container).removeView(adViews.get(i));
                    CornerImageView view = (CornerImageView) adViews.get(i);
                    ((ViewPager) container).addView(view, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return adViews.get(i);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A single ad gives one fixed page; more ads give Integer.MAX_VALUE pages for endless
            // swiping.
            return adCount == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }
}
