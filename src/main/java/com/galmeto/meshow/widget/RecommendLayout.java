/*
 * Builds a feed section with an optional ad banner above a two-column grid of either rooms or
 * topics, plus a title row whose "more" button opens the matching full list. The constructor
 * inflates the section layout, onFinishInflate looks up its views and creates the adapters, and
 * then addData or addTopicData fills it. Both fill methods first call setupAdBanners, which
 * rebuilds the banner pager's views from the AdInfo. The pager adapter and the banner click
 * listener share adViews and adCount, which setupAdBanners rewrites on each call. Banner clicks
 * are routed by URL prefix to a topic screen, a video detail dialog, a channel event or a web
 * page.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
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
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.main.homeFrag.channel.RecommendNewActivity;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.room.widget.CustomViewPager;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.struct.HallTopic;
import com.galmeto.meshow.util.widget.CornerImageView;
import com.galmeto.meshow.viewed.HallInfoAdapter;
import com.galmeto.meshow.viewed.HallTopicAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecommendLayout extends LinearLayout {

    private Context context;
    private TextView sectionText;
    private IRecyclerView recyclerView;
    private RelativeLayout moreButton;
    private HallInfoAdapter adListAdapter;
    private HallTopicAdapter topicAdapter;

    private GridLayoutManager layoutManager;

    private RelativeLayout titleLayout;
    private RelativeLayout viewPagerRoot;
    private View adView;
    private CustomViewPager viewPager;
    private CustomIndicator indicator;

    /**
     * Created on the first setupAdBanners call and reused afterwards; it reads adViews and
     * adCount, so its pages follow whatever the latest call built.
     */
    protected RecommendPagerAdapter pagerAdapter;
    /**
     * Banner item views, one per ad entry, rebuilt on each setupAdBanners call; the pager adapter
     * picks from this list by position modulo adCount.
     */
    protected List<View> adViews = new ArrayList<View>();
    /**
     * Number of banner views in adViews; 0 until a banner is set up, and it decides both the
     * adapter's page count and the modulo in instantiateItem.
     */
    protected int adCount = 0;

    public RecommendLayout(Context context) {
        this(context, null);
    }

    public RecommendLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the section layout with attachToRoot false and then adds it as a child, so the
     * inflated root sits inside this LinearLayout; view lookup waits until onFinishInflate.
     */
    public RecommendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.kk_recommend_view_laayout, this, false);
        addView(view);
    }

    /**
     * Views are looked up here rather than in the constructor, so the fields are only set when
     * this layout is inflated from XML; addData and addTopicData depend on that having happened.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        sectionText = (TextView) findViewById(R.id.tv_section_text);
        recyclerView = (IRecyclerView) findViewById(R.id.rv_view);
        moreButton = (RelativeLayout) findViewById(R.id.rl_more);


        viewPagerRoot = (RelativeLayout) findViewById(R.id.live_room_viewpager_root);
        adView = findViewById(R.id.ad_view);
        viewPager = (CustomViewPager) findViewById(R.id.view_flipper);
        indicator = (CustomIndicator) findViewById(R.id.indicator);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);

        adListAdapter = new HallInfoAdapter(context);
        topicAdapter = new HallTopicAdapter(context);
        layoutManager = new GridLayoutManager(getContext(), 2);

        // Adds 5dp of space on the left and right of every grid cell; top and bottom stay zero.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = CommonUtil.dpToPx(5.0F);
                outRect.right = CommonUtil.dpToPx(5.0F);
            }
        });
    }

    /**
     * Fills the section with rooms; a null or empty list hides the title row and the grid, but the
     * banner is still set up first from adInfo.
     */
    public void addData(final  List<RoomNode> list, final String title, final int id, final int cdn,AdInfo adInfo) {
        Log.i("RecommendLayout","addData = "+title);
        setupAdBanners(adInfo);
        if (list != null && list.size() > 0) {
            titleLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            // A fresh two-column GridLayoutManager is created on every call, since a RecyclerView
            // layout manager cannot belong to two views and this replaces whatever addTopicData or
            // an earlier call attached.
            layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setIAdapter(adListAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setRefreshEnabled(false);

            recyclerView.setLoadMoreEnabled(false);
            sectionText.setText(title);
            adListAdapter.setItems(list);
            // The listener captures this call's title, id and cdn, so a later addData call
            // replaces it with new values.
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, RecommendNewActivity.class);
                    intent.putExtra("key_title", title);
                    intent.putExtra("key_id", id);
                    StreamInfo.StreamSource source;
                    // Only cdn 0 maps to StreamSource.API; 1, 2 and any other value all map to
                    // CDN_HAVE.
                    if (cdn == 0) {
                        source = StreamInfo.StreamSource.API;
                    } else if (cdn == 1) {
                        source = StreamInfo.StreamSource.CDN_HAVE;
                    } else if (cdn == 2) {
                        source = StreamInfo.StreamSource.CDN_HAVE;
                    } else {
                        source = StreamInfo.StreamSource.CDN_HAVE;
                    }
                    intent.putExtra("key_cdn", source);
                    context.startActivity(intent);
                }
            });
        } else {
            titleLayout.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }


    /**
     * Topic counterpart of addData using the topic adapter; list must not be null, since its size
     * is read directly, and an empty list hides the title row and grid.
     */
    public void addTopicData(final ArrayList<HallTopic.TopicListBean.NewsListBean> list,
                             final String title, final long id,AdInfo adInfo) {
        Log.i("RecommendLayout","addTopicData = "+list);
        setupAdBanners(adInfo);
        if (list.size() > 0) {
            titleLayout.setVisibility(VISIBLE);
            recyclerView.setVisibility(VISIBLE);
            sectionText.setText(title);
            layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setIAdapter(topicAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setRefreshEnabled(false);

            recyclerView.setLoadMoreEnabled(false);
            topicAdapter.setItems(list);
            // The section id is passed to TopicActivity in ActivityInfo.startTime, the same field
            // the banner's topic links fill.
            moreButton.setOnClickListener(view -> {
                Intent intent = new Intent(context, TopicActivity.class);
                ActivityInfo activityInfo = new ActivityInfo();
                activityInfo.startTime = id;
                activityInfo.title = title;
                intent.putExtra("key_data", activityInfo);
                context.startActivity(intent);
            });
        } else {
            titleLayout.setVisibility(GONE);
            recyclerView.setVisibility(GONE);
        }
    }


    /**
     * Rebuilds the banner from one AdInfo: the pager root is hidden first, so a null adInfo leaves
     * it hidden and keeps the old adViews untouched.
     */
    private void setupAdBanners(AdInfo adInfo) {
        viewPagerRoot.setVisibility(View.GONE);
        if (adInfo != null) {
            // The pager itself also gets the click listener, but its tag is later set to the
            // indicator rather than an AdInfo, so a click on the pager alone does nothing.
            viewPager.setOnClickListener(itemClickListener);
            adViews.clear();
            List<AdInfo> mADList = new ArrayList<>();
            // The list is built from the single adInfo, so it holds one entry here: the root
            // becomes visible, the indicator gets count 1 and is hidden.
            mADList.add(adInfo);
            if (mADList != null) {
                if (mADList.size() > 0) {
                    viewPagerRoot.setVisibility(View.VISIBLE);
                } else {
                    viewPagerRoot.setVisibility(View.GONE);
                }

                if (mADList.size() == 1) {
                    indicator.setCount(1);
                    indicator.setVisibility(View.GONE);
                } else if (mADList.size() == 2) {
                    mADList.add(mADList.get(0));
                    mADList.add(mADList.get(1));
                    indicator.setCount(2);
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setCount(mADList.size());
                    indicator.setVisibility(View.VISIBLE);
                }

                adCount = mADList.size();

                int adWidth = AppConfig.screenWidth;
                // Banner height keeps a 720:190 ratio to the screen width; for example a
                // 1080-pixel screen gives 1080 * 190 / 720 = 285 pixels.
                int adHeight = adWidth * 190 / 720;

                RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
                adParams.height = adHeight;
                adParams.width = adWidth;
                adView.setLayoutParams(adParams);
                adView.setVisibility(View.VISIBLE);


                // Each ad gets its own image view sized to the banner, with its image loaded
                // through Glide at the same size.
                for (int i = 0; i < adCount; i++) {
                    CornerImageView item = new CornerImageView(context);

                    item.setLayoutParams(new ViewGroup.LayoutParams(adWidth, adHeight));
                    item.setScaleType(ImageView.ScaleType.FIT_XY);
                    item.setShadeBackground(R.drawable.kk_banner_corner);
                    item.getPictureView().setBackgroundColor(context.getResources().getColor(R.color.kk_ad_bg));

                    String imgUrl = mADList.get(i).imageUrl;

                    Glide.with(context.getApplicationContext()).load(imgUrl).asBitmap()
                            .override(AppConfig.screenWidth, adWidth * 190 / 720)
                            .into(item.getPictureView());

                    // The AdInfo tag is what itemClickListener reads to route the click; the keyed
                    // tag holds the ad id.
                    item.setTag(mADList.get(i));
                    item.setTag(R.string.room_acty_tag, mADList.get(i).adId);
                    item.setOnClickListener(itemClickListener);


                    adViews.add(item);
                }

                if (pagerAdapter == null) {
                    pagerAdapter = new RecommendPagerAdapter();
                }
                viewPager.setAdapter(pagerAdapter);
                // The indicator is stored as the pager's tag so the page-switch callback can reach
                // it through the view it receives.
                viewPager.setTag(indicator);
                viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
                    @Override
                    public void onPageSwitched(CustomViewPager view, int currentPage) {
                        // Maps the virtual page number back to an indicator dot with a modulo; the
                        // count check avoids dividing by zero.
                        if (((CustomIndicator) view.getTag()).getCount() != 0)
                            ((CustomIndicator) view.getTag()).setCurrentPosition(currentPage % ((CustomIndicator) view.getTag()).getCount());
                    }

                });

                // Starts deep inside the virtual page range so the user can also swipe backwards;
                // the start page is a multiple of adCount, so position modulo adCount is 0 and the
                // first ad is shown, for example 3 ads start at page 300.
                viewPager.setCurrentItem(adCount * 100);
                viewPager.setViewCount(adCount);
                // setViewCount passes the real number of banners to the pager alongside turning on
                // its automatic page switching.
                viewPager.setAutoStartSwitch(true);

            } else {
                DebugLog.error("RecommendLayout", "getView ColumnItem.ITEM_TYPE_ADVIEW  mADList is null!!!");
            }
        }
    }

    /**
     * Pager over adViews that fakes an endless loop: page positions are mapped onto the real views
     * by modulo adCount.
     */
    protected class RecommendPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {

            // A single ad gives one page so it cannot be swiped; any other count, including 0,
            // reports Integer.MAX_VALUE virtual pages.
            return adCount != 1 ? Integer.MAX_VALUE : 1;
        }

        /**
         * Returns null when no banners exist; otherwise picks the view at position % adCount, for
         * example position 301 with 3 ads gives view 1.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            int pos = 0;
            if (adCount == 0) {
                return null;
            }
            if (adCount > 0) {
                pos = position % adCount;
            }
            try {
                ((ViewPager) container).removeView(adViews.get(pos));
                CornerImageView item = (CornerImageView) adViews.get(pos);

                ((ViewPager) container).addView(item, 0);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return adViews.get(pos);

        }

        /**
         * Views are left attached here; instantiateItem's remove-then-add keeps each view attached
         * only once.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

    }

    /**
     * Shared by every banner image and the pager; it acts only on views whose tag is an AdInfo.
     */
    protected OnClickListener itemClickListener = new OnClickListener() {

        public void onClick(View v) {

            if (v.getTag() != null && v.getTag() instanceof AdInfo) {
                AdInfo info = (AdInfo) v.getTag();

                // Topic links open TopicActivity, passing the numeric id that follows the prefix
                // as startTime. With a non-numeric suffix the click does nothing.
                if (info.url.startsWith("http://www.kktv5.com/m/?topicId=")) {
                    Intent intent = new Intent(context, TopicActivity.class);
                    ActivityInfo activityInfo = new ActivityInfo();
                    try {
                        activityInfo.startTime = Long.valueOf(info.url.substring(info.url.indexOf("http://www.kktv5.com/m/?topicId=") + "http://www.kktv5.com/m/?topicId=".length(), info.url.length()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    activityInfo.title = info.title;
                    intent.putExtra("key_data", activityInfo);
                    context.startActivity(intent);
                } else if (info.url.startsWith("http://www.kktv5.com/m/?newsId=")) {

                    // News links parse the suffix after the prefix into FeedInfo.timestamp and
                    // show it in a DynamicVideoDetailDialog with feed type 3; a non-numeric suffix
                    // makes the click do nothing.
                    FeedInfo feedInfo = new FeedInfo();
                    try {
                        feedInfo.timestamp = Long.valueOf(info.url.substring(info.url.indexOf("http://www.kktv5.com/m/?newsId=") + "http://www.kktv5.com/m/?newsId=".length(), info.url.length()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    feedInfo.type = 3;

                    new DynamicVideoDetailDialog(context, null).show3(null, feedInfo, 0L).showDialog();
                } else {
                    Intent avtyIntent = new Intent(context, ActionWebview.class);
                    avtyIntent.putExtra("ActionWebview.url", info.url);
                    // For list links no activity is started; the suffix after the prefix becomes
                    // an int channel id sent through TaskManager, for example "12/" becomes 12,
                    // and a non-numeric id ends the click.
                    if (info.url.startsWith("http://www.kktv5.com/list/")) {
                        String channelIdStr = info.url.substring("http://www.kktv5.com/list/".length());
                        if (channelIdStr.endsWith("/")) {
                            // replace removes every slash, not only the trailing one, before the
                            // text is parsed.
                            channelIdStr = channelIdStr.replace("/", "");
                        }
                        final int id;
                        try {
                            id = Integer.parseInt(channelIdStr);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

                            @Override
                            public ParseResult createResult() {
                                ParseResult parseResult = new ParseResult();
                                // The channel id travels to event listeners as the result code of
                                // the dispatched request.
                                parseResult.setCode(id);
                                return parseResult;
                            }

                            @Override
                            public int getId() {
                                return -65454;
                            }

                        });
                    } else {
                        // Any other URL opens ActionWebview with a fixed page title and the ad's
                        // share fields as extras.
                        avtyIntent.putExtra("ActionWebview.title", ResUtil.getStringById(R.string.activity_notify));
                        avtyIntent.putExtra("com.galmeto.meshow.ActionWebview.shareTitle", info.title);
                        avtyIntent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", info.content);
                        avtyIntent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", info.shareImageUrl);
                        avtyIntent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", info.shareUrl);

                        avtyIntent.putExtra("inActivityFrom", 0);
                        CommonSettings.getInstance().setPendingTag("221");
                        context.startActivity(avtyIntent);
                    }

                    if (v.getTag(R.string.room_acty_tag) != null && !v.getTag(R.string.room_acty_tag).equals(" ")) {

                        int id = (int) v.getTag(R.string.room_acty_tag);

                    }
                }

            }
        }
    };

}
