/*
 * Fills two banner carousels, activity and ad, from two server lookups started in the constructor.
 * Each result goes to showBanners, which picks the pager and indicator pair, builds one ImageView
 * per banner loaded through Glide and downscaled to fit a 100 by 80 dp box, and installs a
 * BannerPagerAdapter that pages without end. The indicator follows the page modulo the banner
 * count. Tapping a banner opens ActionWebview with that banner's link and title.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SearchTask;
import com.galmeto.kkcommon.parser.BannerParser;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class LateAnswerDialogHelper extends AnswerListenerAdapter {

    private Context context;
    private CustomViewPager adPager;
    private CustomIndicator adIndicator;
    private CustomViewPager activityPager;
    private CustomIndicator activityIndicator;

    public LateAnswerDialogHelper(Context context, View rootView) {
        this.context = context;
        bindViews(rootView);
        loadActivityBanners();
        loadAdBanners();
    }

    private void bindViews(View rootView) {
        adPager = (CustomViewPager) rootView.findViewById(R.id.ad_page);
        adIndicator = (CustomIndicator) rootView.findViewById(R.id.ad_indicator);
        activityPager = (CustomViewPager) rootView.findViewById(R.id.activity_page);
        activityIndicator = (CustomIndicator) rootView.findViewById(R.id.activity_indicator);
    }

    private void showBanners(List<AdInfo> banners, boolean isAd) {
        CustomViewPager viewPager = isAd ? adPager : activityPager;
        CustomIndicator indicator = isAd ? adIndicator : activityIndicator;
        // A null or empty list hides both the pager and its indicator.
        if (banners == null || banners.size() == 0) {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            return;
        }
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        // One banner hides the indicator. Two banners are extended in place to four (A, B, A, B),
        // giving the pager four views while the indicator still shows two dots.
        if (banners.size() == 1) {
            indicator.setCount(1);
            indicator.setVisibility(View.GONE);
        } else if (banners.size() == 2) {
            banners.add(banners.get(0));
            banners.add(banners.get(1));
            indicator.setCount(2);
        } else {
            indicator.setCount(banners.size());
        }
        int size = banners.size();
        List<ImageView> imageViews = new ArrayList<ImageView>();
        // Box size in pixels that images are fitted into and that each ImageView is given.
        final int itemWidth = CommonUtil.dpToPx(100.0F);
        final int itemHeight = CommonUtil.dpToPx(80.0F);
        for (int i = 0; i < size; i++) {
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            String imageUrl = banners.get(i).imageUrl;
            Glide.with(context.getApplicationContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        if (bitmap == null) {
                            return;
                        }
                        if (bitmap == null) {
                            return;
                        }
                        final int bitmapWidth = bitmap.getWidth();
                        final int bitmapHeight = bitmap.getHeight();
                        if (bitmapWidth == 0 || bitmapHeight == 0) {
                            return;
                        }
                        // Images are scaled only when both sides exceed the box, keeping the
                        // aspect ratio with integer division. Example with a 300 by 240 px box:
                        // 600 by 400 becomes 300 by 200, 500 by 1000 becomes 120 by 240, and 200
                        // by 500 is left as is.
                        if (bitmapWidth > itemWidth && bitmapHeight > itemHeight) {
                            if (bitmapWidth > bitmapHeight) {
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        itemWidth,
                                        itemWidth * bitmapHeight / bitmapWidth,
                                        true);
                            } else {
                                bitmap = Bitmap.createScaledBitmap(bitmap,
                                        itemHeight * bitmapWidth / bitmapHeight,
                                        itemHeight,
                                        true);
                            }
                        }

                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            });
            // The AdInfo tag is what itemClickListener reads to build the web view intent.
            imageView.setTag(banners.get(i));
            imageView.setOnClickListener(itemClickListener);
            imageViews.add(imageView);
        }
        BannerPagerAdapter pageAdapter = new BannerPagerAdapter(size, imageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setTag(indicator);
        final CustomIndicator capturedIndicator = indicator;
        viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
            @Override
            public void onPageSwitched(CustomViewPager view, int currentPage) {
                // Example: two banners padded to four views, so page 403 maps to dot 403 % 2 = 1.
                if (capturedIndicator.getCount() != 0) {
                    capturedIndicator.setCurrentPosition(currentPage % capturedIndicator.getCount());
                }
            }
        });
        // Starting at size times 100 leaves room to scroll backwards, and because it is a multiple
        // of size it maps to location 0, the first banner; for example, 3 banners start at item
        // 300.
        viewPager.setCurrentItem(size * 100);
        viewPager.setViewCount(size);
        // Auto-switching starts only when there is more than one view.
        if (banners.size() > 1) {
            viewPager.setAutoStartSwitch(true);
            viewPager.startSwitch();
        }
    }

    /**
     * Maps every position to location position % count and reuses that same ImageView. getCount is
     * Integer.MAX_VALUE unless count is 1, which makes the pager seem endless. destroyItem does
     * nothing, so views stay attached until instantiateItem moves them.
     */
    protected class BannerPagerAdapter extends PagerAdapter {

        private int count;
        private List<ImageView> imageViews;

        public BannerPagerAdapter(int size, List<ImageView> views) {
            count = size;
            imageViews = views;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // With no views, there is nothing to return.
            if (count == 0) {
                return null;
            }
            int location = 0;
            if (count > 0) {
                location = position % count;
            }
            try {
                ((ViewPager) container).removeView(imageViews.get(location));
                ImageView child = imageViews.get(location);
                ((ViewPager) container).addView(child, 0);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            final int temp = location;
            return imageViews.get(temp);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return count == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself, so page keys are matched by identity.
            return view == object;
        }

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without an AdInfo tag are ignored. An empty title falls back to the
            // activity_notify string.
            if (view.getTag() == null || !(view.getTag() instanceof AdInfo)) {
                return;
            }
            AdInfo banner = (AdInfo) view.getTag();
            Intent intent = new Intent(context, ActionWebview.class);
            intent.putExtra("ActionWebview.url", banner.linkUrl);
            if (TextUtils.isEmpty(banner.title)) {
                intent.putExtra("ActionWebview.title", ResUtil.getStringById(R.string.activity_notify));
            } else {
                intent.putExtra("ActionWebview.title", banner.title);
            }
            context.startActivity(intent);
        }
    };

    private void loadActivityBanners() {
        // The activity lookup fills the non-ad pair, and the ad lookup below fills the ad pair;
        // the two run independently.
        TaskRegistry.getInstance().submit(new SearchTask(context, "quizRoomActivityLink", new ResultCallback<BannerParser>() {
            @Override
            public void onResult(BannerParser parser) throws Exception {
                showBanners(parser.getBanners(), false);
            }
        }));
    }

    private void loadAdBanners() {
        TaskRegistry.getInstance().submit(new SearchTask(context, "quizRoomAdLink", new ResultCallback<BannerParser>() {
            @Override
            public void onResult(BannerParser parser) throws Exception {
                showBanners(parser.getBanners(), true);
            }
        }));
    }
}
