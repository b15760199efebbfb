package com.galmeto.meshow.main.playtogether.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.room.struct.AudioListBean;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;
import java.util.List;

public class AudioNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "AudioProgramAdapter";

    private Context context;
    private List<AudioListBean.NewsListBean> liveList;
    private int roomType;
    private int enterFrom;

    public AudioNewsAdapter(Context context) {
        this.context = context;
        liveList = new ArrayList<>();
        adViews = new ArrayList<>();
        adList = new ArrayList<>();
        feedList = new ArrayList<>();
    }

    public void setFrom(int roomType, int enterFrom) {
        this.roomType = roomType;
        this.enterFrom = enterFrom;
    }

    public void setLiveList(List<AudioListBean.NewsListBean> list) {
        // list.toString() throws when list is null, before any state changes.
        DebugLog.info(TAG, "list = " + list.toString());
        if (liveList == null) {
            liveList = new ArrayList<>();
        }
        liveList.clear();
        liveList.addAll(list);
        feedList.clear();
        // toFeedInfoList returns an empty list for an empty input, so addAll adds nothing. An empty
        // list passed here leaves both lists empty.
        feedList.addAll(toFeedInfoList(list));
        notifyDataSetChanged();
    }

    public void appendLiveList(List<AudioListBean.NewsListBean> list) {
        DebugLog.info(TAG, "list = " + list.toString());
        if (liveList == null) {
            liveList = new ArrayList<>();
        }
        liveList.addAll(list);
        // The same empty result applies here: appending an empty list adds nothing to either
        // list.
        feedList.addAll(toFeedInfoList(list));
        notifyDataSetChanged();
    }

    protected List<View> adViews;

    /**
     * 轮播广告数据
     */
    private List<AdInfo> adList;

    /**
     * 轮播广告视图数量
     */
    protected int adCount = 0;

    public void setAdList(ArrayList<AdInfo> adList) {
        // A null or empty list leaves the previous ads in place, so this method cannot be used to
        // remove the banner.
        if (adList != null && adList.size() != 0) {
            this.adList.clear();
            this.adList.addAll(adList);
            DebugLog.info(TAG, "append AdInfo for adapter ,size = " + adList.size());
            notifyDataSetChanged();
        } else {
            DebugLog.info(TAG, "append AdInfo is null ");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the banner and exists only at position 0 while adList is non-empty. Every
        // other position is a live item, type 1.
        if (adList != null && !adList.isEmpty() && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_liveroom_viewpager, parent, false);
            holder = new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_audio_info_item, parent, false);
            holder = new AudioItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioItemHolder) {
            AudioItemHolder itemHolder = (AudioItemHolder) holder;
            // When ads exist, position 0 is the banner and every live item moves down by one. This
            // offset must match getItemViewType and getItemCount.
            int offset = adList != null && !adList.isEmpty() ? 1 : 0;
            final AudioListBean.NewsListBean bean = liveList.get(position - offset);
            bindLiveItem(itemHolder, bean, position - offset);
        } else if (holder instanceof BannerHolder) {
            bindAdBanner((BannerHolder) holder, position);
        }
    }

    private List<FeedInfo> feedList;
    private DynamicVideoDetailDialog detailDialog;
    private void bindLiveItem(AudioItemHolder itemHolder, final AudioListBean.NewsListBean bean, int position) {
        Glide.with(context)
                .load(bean.getImageUrl())
                .centerCrop().placeholder(R.drawable.kk_live_room_bg_4).error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(itemHolder.picture.getPictureView());
        String title = bean.getNewsTitle();
        if (!TextUtils.isEmpty(title)) {
            itemHolder.title.setText(title);
        } else {
            itemHolder.title.setText("");
        }
        itemHolder.count.setText(context.getString(R.string.kk_audio_play_count) + " " +
                CommonUtil.formatCount(bean.getPlayTimes()));
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedInfo feedInfo = toFeedInfo(bean);
                if (feedInfo != null) {
                    detailDialog = new DynamicVideoDetailDialog(context, playerHolder);
                    // The dialog receives the whole feed list, built in the same order as
                    // liveList, together with the tapped item.
                    detailDialog.show3((ArrayList<FeedInfo>) feedList, feedInfo, 0L).showDialog();
                }
            }
        });
    }

    private FeedInfo toFeedInfo(AudioListBean.NewsListBean bean) {
        if(bean == null) {
        	return null;
        }
        FeedInfo feedInfo = new FeedInfo();
        // Every audio entry is presented to the detail dialog as type 2.
        feedInfo.type = 2;
        feedInfo.timestamp = bean.getNewsId();
        feedInfo.sourceUrl = bean.getNewsTitle();
        feedInfo.content = bean.getContent();
        return feedInfo;
    }

    private List<FeedInfo> toFeedInfoList(List<AudioListBean.NewsListBean> list) {
        if (list == null || list.size() == 0) {
            return new ArrayList<>();
        }
        List<FeedInfo> result = new ArrayList<>();
        for (AudioListBean.NewsListBean bean : list) {
            FeedInfo feedInfo = toFeedInfo(bean);
            if (feedInfo != null) {
                result.add(feedInfo);
            }
        }
        return result;
    }

    class AudioItemHolder extends RecyclerView.ViewHolder {

        private CornerImageView picture;
        private TextView title;
        private TextView count;

        public AudioItemHolder(View itemView) {
            super(itemView);
            picture = (CornerImageView) itemView.findViewById(R.id.iv_post);
            picture.setShadeBackground(R.drawable.kk_corner_shade);
            title = (TextView) itemView.findViewById(R.id.tv_nickname);
            count = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }

    protected class AdPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(View container, int position) {
            if (adCount == 0) {
                return null;

            } else {
                int posi = 0;
                // Position is reduced modulo the number of views, so item 401 with 4 views shows
                // view 1. Each view exists once, so it is detached from the pager before it is
                // re-added.
                final int AD_COUNT_MAX = adCount;
                if (adCount > 0) {
                    posi = position % AD_COUNT_MAX;
                }

                try {
                    ((ViewPager) container).removeView(adViews.get(posi));
                    CornerImageView adView = (CornerImageView) adViews.get(posi);
                    ((ViewPager) container).addView(adView, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return adViews.get(posi);
            }

        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A single ad is given exactly one page so it cannot be swiped. Any other count is
            // treated as an endless loop, and the position is wrapped in instantiateItem.
            return adCount != 1 ? Integer.MAX_VALUE : 1;
        }
    }

    protected View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null
                    && v.getTag() instanceof AdInfo) {

                AdInfo adData = (AdInfo) v.getTag();

                Intent intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.url", adData.url);
                // 榜单链接不打开网页，只发起请求
                if (adData.url.startsWith("http://www.showhall.example/list/")) {
                    String url = adData.url.substring("http://www.showhall.example/list/".length());
                    final int listId;
                    if (url.endsWith("/")) {
                        url = url.replace("/", "");
                    }
                    try {
                        listId = Integer.parseInt(url);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // The list id travels as the result code of a request dispatched through
                    // TaskManager, as in AudioLiveAdapter.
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
                            ParseResult msg = new ParseResult();
                            msg.setCode(listId);
                            return msg;
                        }
                    });
                } else {
                    if(enterFrom == 651) {
                        intent.putExtra("ActionWebview.title", adData.title);
                    }else {
                        intent.putExtra("ActionWebview.title", ResUtil.getString(R.string.activity_notify));
                    }
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", adData.title);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", adData.content);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", adData.shareImageUrl);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", adData.shareUrl);
                    intent.putExtra("inActivityFrom", 0);
                    intent.putExtra("enterFrom", CommonUtil.buildEnterFrom(enterFrom + "", "banner"));
                    CommonSetting.getInstance().setPendingTag("221");
                    context.startActivity(intent);
                }
                int id;
                // A tag of null or " " is sent to statistics as id -1.
                if (v.getTag(R.string.room_acty_tag) == null || v.getTag(R.string.room_acty_tag).equals(" ")) {
                    id = -1;
                } else {
                    id = (int) v.getTag(R.string.room_acty_tag);
                }
                // The event id is "71" followed by enterFrom, or by "00" when enterFrom is -1.
                StatRemark.insertActivityRemark(context, "71" + (enterFrom == -1 ? "00" : enterFrom), "92", id,
                        adData.url);

            }
        }

    };

    private void bindAdBanner(BannerHolder holder, int position) {
        holder.viewPagerRoot.setVisibility(View.GONE);
        holder.line.setVisibility(View.VISIBLE);
        holder.viewPager.setOnClickListener(adClickListener);
        // Views are rebuilt from adList each time the banner binds. The shared pager adapter reads
        // adViews and adCount from these fields, so they must be filled before setAdapter.
        adViews.clear();
        final List<AdInfo> mADList = new ArrayList<>();
        mADList.addAll(adList);
        if (mADList != null) {
            if (mADList.size() > 0) {
                holder.viewPagerRoot.setVisibility(View.VISIBLE);
            } else {
                holder.viewPagerRoot.setVisibility(View.GONE);
            }
            if (mADList.size() == 1) {
                holder.indicator.setCount(1);
                holder.indicator.setVisibility(View.GONE);
            } else if (mADList.size() == 2) {
                // 两张广告时各复制一份
                mADList.add(mADList.get(0));
                mADList.add(mADList.get(1));
                holder.indicator.setCount(2);
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setCount(mADList.size());
                holder.indicator.setVisibility(View.VISIBLE);
            }
            adCount = mADList.size();
            final int adWidth = Global.screenWidth;
            // Banner height keeps a 720:190 ratio to the screen width; on a 1080-pixel-wide screen
            // that is 1080 * 190 / 720 = 285 pixels.
            final int adHeight = Global.screenWidth * 190/ 720;
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) holder.adView.getLayoutParams();
            rlp.height = adHeight;
            rlp.width = adWidth;
            holder.adView.setLayoutParams(rlp);
            holder.adView.setVisibility(View.VISIBLE);
            for (int i = 0; i < adCount; i++) {
                CornerImageView adView = new CornerImageView(context);
                adView.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
                adView.setScaleType(ImageView.ScaleType.FIT_XY);
                adView.setShadeBackground(R.drawable.kk_banner_corner);
                adView.getPictureView().setBackgroundColor(context.getResources().getColor(R.color.kk_ad_bg));
                final String url = mADList.get(i).imageUrl;
                Glide.with(context.getApplicationContext())
                        .load(url)
                        .asBitmap().override(adWidth, adWidth * 190 / 720)
                        .into(adView.getPictureView());

                adView.setTag(mADList.get(i));
                adView.setTag(R.string.room_acty_tag, mADList.get(i).id);
                adView.setOnClickListener(adClickListener);
                adViews.add(adView);
            }
            if (bannerAdapter == null) {
                bannerAdapter = new AdPagerAdapter();
            }
            holder.viewPager.setAdapter(bannerAdapter);
            holder.viewPager.setTag(holder.indicator);
            holder.viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
                @Override
                public void onPageSwitched(CustomViewPager v, int position) {
                    // The indicator count can be smaller than adCount (2 dots for 4 views), so the
                    // page is wrapped by the indicator's own count. For example, page 403 % 2 = 1.
                    if (((CustomIndicator) v.getTag()).getCount() != 0) {
                        ((CustomIndicator) v.getTag()).setCurrentPosition(position
                                % ((CustomIndicator) v.getTag()).getCount());
                    }
                }
            });
            // Starting at adCount * 100 leaves room to swipe backwards from the first page; with 4
            // views it starts on item 400, and 400 % 4 = 0 shows the first ad.
            holder.viewPager.setCurrentItem(adCount * 100);
            holder.viewPager.setViewCount(adCount);
            holder.viewPager.setAutoStartSwitch(true);
        } else {
            DebugLog.error(TAG, "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
        }
    }

    protected AdPagerAdapter bannerAdapter;

    @Override
    public int getItemCount() {
        int itemCount;
        if (liveList != null && liveList.size() >= 1) {
            itemCount = liveList.size();
            if (adList != null && adList.size() >= 1) {
                itemCount += 1;
            }
        } else {
            if (adList != null && adList.size() >= 1) {
                itemCount = 1;
            } else {
                itemCount = 0;
            }
        }
        return itemCount;
    }

    public int getLiveCount() {
        if (liveList != null) {
            return liveList.size();
        } else {
            return 0;
        }
    }

    public void onPause() {
        if (detailDialog != null
                && CommonUtil.isStatusOk(detailDialog.getCurrentItem())) {
            detailDialog.onPause6();
        }
    }

    public void onResume() {
        if (detailDialog != null
                && CommonUtil.isStatusOk(detailDialog.getCurrentItem())) {
            detailDialog.onResume6();
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder {

        private RelativeLayout viewPagerRoot;
        private View adView;
        private CustomViewPager viewPager;
        private CustomIndicator indicator;
        private RelativeLayout line;

        public BannerHolder(View itemView) {
            super(itemView);
             viewPagerRoot = (RelativeLayout) itemView.findViewById(R.id.live_room_viewpager_root);
             adView = itemView.findViewById(R.id.ad_view);
             viewPager = (CustomViewPager) itemView.findViewById(R.id.view_flipper);
             indicator = (CustomIndicator) itemView.findViewById(R.id.indicator);
             line = (RelativeLayout) itemView.findViewById(R.id.line);
        }
    }

    /**
     * The detail dialog gets a holder that never supplies a player and never allows autoplay.
     */
    private VideoPlayerHolder playerHolder = new VideoPlayerHolder() {
        @Override
        public void setVideoPlayer(TextureVideoPlayer player, long position) {

        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return null;
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void release() {

        }

        @Override
        public boolean canAutoPlay() {
            return false;
        }

        @Override
        public boolean isAttached() {
            return false;
        }
    };

    /**
     * feedList is cleared here together with liveList, so a dialog opened later receives only
     * entries added afterwards.
     */
    public void clearData() {
        if (liveList != null) {
            liveList.clear();
        }
        if (feedList != null) {
            feedList.clear();
        }
        if (adList != null) {
            adList.clear();
        }
        if (adViews != null) {
            adViews.clear();
        }
        if (detailDialog != null
                && detailDialog.isShowing()) {
            detailDialog.dismiss();
        }
    }
}
