/*
 * Shows a full-screen, swipeable preview of skill pages, each either a video or an image. The page
 * list and start position arrive in the intent. ImageAdapter builds one view per page: a
 * TextureVideoPlayer with a VideoControllerView for items whose selected flag is set, otherwise a
 * zoomable PhotoView loaded through Glide. Changing pages resets video players among the pager's
 * children. The controller's back button finishes the activity through OnFinishListener. onDestroy
 * releases the adapter, which resets the current player and drops its lists and cache.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.ExtraItem;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;

import java.util.ArrayList;

/**
 * 预览技能页面
 * */

public class VideoImageShowActivity extends BaseActivity {

    private HackyViewPager viewPager;
    private ArrayList<ExtraItem> pages;
    private int currentPosition = 0;
    private ImageAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_skill_video_image_activity);

        pages = new ArrayList<>();
        if(getIntent()!=null){
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                ArrayList<ExtraItem> pageItems = (ArrayList<ExtraItem>) extras.get("key_skillPageList");
                if(pageItems!=null && pageItems.size()>0){
                    pages.addAll(pageItems);
                    // The start index is wrapped into range by the list size; for example position
                    // 7 with 3 pages opens page 1.
                    currentPosition = extras.getInt("curr_position")%pages.size();
                }

            }
        }
        initViews();
        loadPages();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter!=null){
            // The adapter is released first so the page on screen, if it is a player, is reset
            // before the references are dropped.
            adapter.release();
            adapter = null;
        }
        viewPager = null;
        if(pages!=null){
            pages.clear();
            pages = null;
        }
    }

    private void initViews() {
        viewPager = (HackyViewPager)findViewById(R.id.view_page);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                // Every child view that is a TextureVideoPlayer is reset when a new page is
                // selected, so a video does not keep playing off screen.
                for(int i=0;i<viewPager.getChildCount();i++){
                    View view = viewPager.getChildAt(i);
                    if(view!=null && view instanceof TextureVideoPlayer){
                        ((TextureVideoPlayer) view).reset();
                    }
                }

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        adapter = new ImageAdapter(this);
        adapter.setListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });

        viewPager.setAdapter(adapter);
    }

    private void loadPages() {
        // With no pages the adapter keeps its empty list and the pager shows nothing.
        if(pages==null || pages.size() == 0){
            return;
        }

        adapter.setItems(pages,currentPosition);
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Pager adapter for the preview pages. Each page key is the page's root view, which is why
     * isViewFromObject compares by identity. bitmaps is a per-position cache: a cached bitmap that
     * has not been recycled is shown without loading. autoPlayPosition names the one page that
     * should start playing when it is first built.
     */
    class ImageAdapter extends PagerAdapter{

        private Context context;
        private ArrayList<ExtraItem> items;
        private View primaryView;
        private OnFinishListener listener;
        private SparseArray<Bitmap> bitmaps;
        private int autoPlayPosition = -1;

        public ImageAdapter(Context _con) {
            context = _con;
            items = new ArrayList<>();
            bitmaps = new SparseArray<Bitmap>();
            bitmaps.clear();
        }

        public void setListener(OnFinishListener listener){
            this.listener = listener;
        }

        /**
         * Items are copied into the adapter's own list, so clearing it in release leaves the
         * activity's list alone.
         */
        public void setItems(ArrayList<ExtraItem> _items,int autoP) {
            if (items != null) {
                items.clear();
                items.addAll(_items);
                this.notifyDataSetChanged();
            }
            autoPlayPosition = autoP;
        }

        public void release() {
            // Only the page last made primary by the pager is reset here; other live pages are not
            // touched.
            if(primaryView!=null && primaryView instanceof TextureVideoPlayer){
                ((TextureVideoPlayer) primaryView).reset();
                primaryView = null;
            }
            context = null;
            if (bitmaps != null) {
                bitmaps.clear();
                bitmaps = null;
            }
            if (items != null) {
                items.clear();
                items = null;
            }
            listener = null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            primaryView = (View) object;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View contentView = container;
            final ExtraItem item;
            // If the position has no item, the container itself is returned as the page key and
            // nothing is added.
            if(items == null || position >= items.size() || (item=items.get(position)) == null) {
                return contentView;
            }

            if(item.selected){
                contentView = LayoutInflater.from(context).inflate(R.layout.kk_video_view_item, container, false);
                TextureVideoPlayer mVideoPlayer = (TextureVideoPlayer)contentView.findViewById(R.id.dynamic_video);
                VideoControllerView controllerView = new VideoControllerView(context);
                controllerView.setBodyBg(item.imageUrl);
                // The stored duration is in seconds and the controller takes milliseconds; 15
                // becomes 15000.
                if(item.duration>0)
                    controllerView.setDuration(item.duration * 1000);
                controllerView.setControllerListener(new VideoControllerView.ControllerListener() {
                    @Override
                    public void onDurationReady(long duration) {
                        if(duration > 0){
                            // The reported duration is written back in whole seconds, so 15300 ms
                            // is stored as 15.
                            items.get(position).duration = ((int)duration)/1000;
                        }
                    }

                    @Override
                    public void onBackClicked() {
                        if(listener!=null){
                            listener.onFinish();
                        }
                    }
                });
                controllerView.reset();

                mVideoPlayer.setController(controllerView);
                mVideoPlayer.setVolumeOpen(true);
                mVideoPlayer.setPlayerFullScreen(false);
                if(!TextUtils.isEmpty(item.videoUrl)){
                    mVideoPlayer.setSource(item.videoUrl,null);
                }
                // The player is reset after the source is set. Only the page matching
                // autoPlayPosition starts, and the field is then set to -1 so rebuilding that page
                // later does not start it again.
                mVideoPlayer.reset();
                if (autoPlayPosition == position) {
                    mVideoPlayer.start();
                    autoPlayPosition = -1;
                }

                // -1, -1 is MATCH_PARENT for width and height, so each page fills the pager.
                container.addView(contentView, -1, -1);
            }else{
                contentView = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_photo_view_item, container, false);
                final PhotoView photoView = (PhotoView)contentView.findViewById(R.id.img);
                // The loading view, the page position and the bitmap cache are attached to the
                // PhotoView as tags keyed by string resource ids.
                photoView.setTag(R.string.kk_family_idx_tag, contentView.findViewById(R.id.loading_view));
                photoView.setTag(R.string.kk_rank_idx_tag, position);
                photoView.setTag(R.string.kk_news_idx_tag, bitmaps);
                if (bitmaps.get(position) != null && !bitmaps.get(position).isRecycled()) {
                    contentView.findViewById(R.id.loading_view).setVisibility(View.GONE);
                    photoView.setImageBitmap(bitmaps.get(position));
                } else if (!TextUtils.isEmpty(item.imageUrl)){
                    final View loadingView = contentView.findViewById(R.id.loading_view);
                    // Without a cached bitmap the image is loaded at the size set in AppConfig.
                    // The loading view is hidden only when the bitmap is ready, so it stays
                    // visible if the load never completes.
                    Glide.with(context)
                            .load(item.imageUrl)
                            .asBitmap()
                            .override(AppConfig.screenWidth, AppConfig.fallbackWidth)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    loadingView.setVisibility(View.GONE);
                                    photoView.onBitmapLoaded(bitmap);
                                    photoView.setImageBitmap(bitmap);
                                }
                            });
                }

                container.addView(contentView, -1, -1);
            }
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A player page is reset before its view is removed from the pager.
            if(object instanceof TextureVideoPlayer){
                ((TextureVideoPlayer) object).reset();
            }
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Lets the adapter ask the activity to close; the adapter's reference is dropped in release.
     */
    public interface OnFinishListener{
        void onFinish();
    }

}
