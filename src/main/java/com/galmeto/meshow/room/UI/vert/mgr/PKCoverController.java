/*
 * Draws PK cover frames over a container view, one cover per user. showPKCover inflates a cover,
 * places it from a region given in percent of the container size, stores it in coverViews by user
 * id, then re-clips every side cover against the current top region. The top region is set when a
 * top cover is shown and drives both the clipping and the centre gradient offset. Pixel positions
 * are computed when a cover is added, so covers added before updateContainerSize keep their old
 * positions. clearAll removes the views and colours, empties the map and forgets the top region.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PKCoverLayout;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.HashMap;

public class PKCoverController {
    private static final String TAG = PKCoverController.class.getSimpleName();

    /**
     * Static, so every controller instance shares these. The default height is a 4:3 ratio of the
     * screen width: a width of 1080 gives a height of 810. Only updateContainerSize changes them.
     */
    private static int containerWidth = AppConfig.screenWidth;
    private static int containerHeight = (int) (AppConfig.screenWidth * 3.0f / 4);

    private PKCoverLayout coverLayout;
    private int[] topGradientColors;
    private int[] bottomGradientColors;
    private float[] topGradientPositions;
    private float[] bottomGradientPositions;
    private int[] leftGradientColors;
    private int[] rightGradientColors;
    private int[] lineColors;

    /**
     * Keyed by user id, and put replaces any earlier entry for the same user.
     */
    HashMap<Long, CoverView> coverViews = new HashMap<>();

    private Handler mainHandler;

    private MicTemplateManager.Region topRegion;

    /**
     * Holds one inflated cover, its child images, and the pixel size and template region it was
     * laid out with.
     */
    static class CoverView {
        View view;
        ImageView topImage;
        ImageView lineImage;
        ImageView offlineBgImage;
        int width;//左右视图的宽度。
        int height;//左右视图的高度。
        long userId;
        RegionType regionType;
        MicTemplateManager.Region region;
        int pos;

        /**
         * The view must come from the cover layout, because initViews looks up its children by id.
         * The region must be non-null, because its pos is read first.
         */
        public void init(long userId, View view, MicTemplateManager.Region region, RegionType regionType, int viewWidth, int viewHeight) {
            DebugLog.info(TAG, "CoverView init regionType = " + regionType + " width = " + viewWidth + " height = " + viewHeight);
            this.pos = region.pos;
            this.view = view;
            this.region = region;
            this.userId = userId;
            this.regionType = regionType;
            this.width = viewWidth;
            this.height = viewHeight;
            initViews();
        }

        private void initViews() {
            topImage = view.findViewById(R.id.pk_cover_top);
            lineImage = view.findViewById(R.id.pk_cover_line);
            offlineBgImage = view.findViewById(R.id.pk_offline_bg);

            // A left cover pads the edge facing the centre by 0.8dp on its right, and a right
            // cover does the same on its left. A top cover hides both the top strip and the
            // divider line.
            switch (regionType) {
                case left:
                    topImage.setPadding(0, 0, CommonUtil.dpToPx(0.8f), 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_left_bg);
                    break;
                case right:
                    topImage.setPadding(CommonUtil.dpToPx(0.8f), 0, 0, 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_right_bg);
                    break;
                case top:
                    topImage.setVisibility(View.GONE);
                    lineImage.setVisibility(View.GONE);
                    break;
            }
            // The cast assumes the top image drawable is a ClipDrawable. Level 10000 draws it
            // whole until clip narrows it. The cast also runs for top covers, whose image is GONE.
            ClipDrawable drawable = (ClipDrawable) topImage.getDrawable();
            if (drawable != null) {
                drawable.setLevel(10000);
            }
            DebugLog.info(TAG, "CoverView  initViews drawable = " + drawable);
        }

        /**
         * Narrows a side cover's top strip so it ends where the top region begins. For example,
         * with containerWidth 1080 and topRegion x=25, w=50, left is 270 and topWidth is 540. On a
         * cover 540 wide, showPer is 0.5 and the level is 5000, so half the strip is drawn. The
         * line margin becomes 270.
         */
        public void clip(MicTemplateManager.Region topRegion) {
            DebugLog.info(TAG, "CoverView  clip   regionType = " + regionType);
            // Top covers, and any call made before a top region exists, keep the full level set in
            // initViews.
            if (regionType == RegionType.top || topRegion == null) {
                return;
            }

            // The multiplication comes before the integer division so the percent is not truncated
            // to zero.
            int left = topRegion.x * containerWidth / 100;
            int topWidth = topRegion.w * containerWidth / 100;
            // Both left and right covers measure the top region's left offset against their own
            // width.
            double showPer = left * 1.0 / this.width * 1.0;

            ClipDrawable drawable = (ClipDrawable) topImage.getDrawable();
            int lev = (int) (10000 * showPer);
            DebugLog.info(TAG, "CoverView  clip 2 lev = " + lev + " ** showPer = " + showPer + " ** topWidth = " + topWidth);

            if (drawable != null && (regionType == RegionType.left || regionType == RegionType.right)) {
                drawable.setLevel(lev);
            }

            // A left cover anchors the line to its right edge, and a right cover anchors it to its
            // left edge, each pulled inward by half the top region's width. The opposite rule is
            // cleared with 0 first, because the layout params keep rules added earlier.
            if (regionType == RegionType.left) {
                lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_left_line);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.leftMargin = 0;
                params.rightMargin = topWidth / 2;
            } else {
                lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_right_line);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.rightMargin = 0;
                params.leftMargin = topWidth / 2;
            }
            // Only side covers get here, so the line of a top cover stays hidden.
            lineImage.setVisibility(View.VISIBLE);
        }

        public void setOfflineVisible(boolean visible) {
            if (offlineBgImage != null) {
                offlineBgImage.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public enum RegionType {
        left, right, top
    }

    /**
     * rootView must contain pk_cover_layout. The handler runs on the main looper and is used here
     * only to drop pending work in release.
     */
    public PKCoverController(View rootView) {
        mainHandler = new Handler(rootView.getContext().getMainLooper());
        coverLayout = rootView.findViewById(R.id.pk_cover_layout);
        initGradients();
    }

    /**
     * Each position array pairs with its colour array by index: six stops for the top and four for
     * the centre. The left and right gradients use the same two colours, and the line repeats one
     * colour.
     */
    private void initGradients() {
        int color0 = CommonUtil.getColorRes(R.color.kk_702AFF);
        int color1 = CommonUtil.getColorRes(R.color.kk_67E2FF);
        int color2 = CommonUtil.getColorRes(R.color.kk_51CBFF);
        int color3 = CommonUtil.getColorRes(R.color.kk_6919FF);

        topGradientColors = new int[]{color0, color0, color1, color2, color3, color3};
        topGradientPositions = new float[]{0.f, 0.1f, 0.371f, 0.642f, 0.923f, 1.f};

        int color4 = CommonUtil.getColorRes(R.color.kk_52CFFF);
        int color5 = CommonUtil.getColorRes(R.color.kk_481BEC);
        bottomGradientColors = new int[]{color4, color4, color5, color5};
        bottomGradientPositions = new float[]{0.f, 0.182f, 0.813f, 1.f};

        int color6 = CommonUtil.getColorRes(R.color.kk_72B6FF);
        int color7 = CommonUtil.getColorRes(R.color.kk_4400C5);
        leftGradientColors = new int[]{color6, color7};
        rightGradientColors = new int[]{color6, color7};
        lineColors = new int[]{color7, color7};
    }

    /**
     * 显示pk框
     */
    public void showPKCover(Long userId, MicTemplateManager.Region region, RegionType regionType) {
        DebugLog.info(TAG, "showPKCover  userId = " + userId + "  region = " + region + "  regionType = " + regionType);

        // 如果在队列中已经存在该用户了，则去除
        CoverView coverView = coverViews.get(userId);
        // 在pk view里有了才做移除
        if (coverView != null && coverView.view != null && coverLayout.indexOfChild(coverView.view) >= 0) {
            coverViews.remove(coverView);
            // Detaching the old view stops a user from having two covers stacked in the layout.
            // The map entry is replaced by the put further down.
            coverLayout.removeView(coverView.view);
        }

        // This must be set before clipCovers below, so that side covers shown earlier are
        // re-clipped against the new top region.
        if (regionType == RegionType.top) {
            topRegion = region;
        }

        CoverView cv = new CoverView();
        // attachToRoot is false, so the view gets RelativeLayout params from coverLayout without
        // being added. applyRegionLayout fills those params before addView.
        PKCoverLayout view = (PKCoverLayout) LayoutInflater.from(coverLayout.getContext()).inflate(R.layout.kk_meshow_vert_pk_cover_layout, coverLayout, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        applyRegionLayout(region, params);
        coverLayout.addView(view);
        // init receives the pixel width and height that applyRegionLayout just derived from the
        // region.
        cv.init(userId, view, region, regionType, params.width, params.height);

        // 保存当前展示的coverview集合
        coverViews.put(userId, cv);

        // Every stored cover is re-clipped, not just the new one, because a new top cover changes
        // the clip of all side covers.
        clipCovers();

        // 设置上下左右的渐变色
        coverLayout.setTopColors(topGradientColors, topGradientPositions);

        // The centre gradient offset is the top region's h, in the same percent units that
        // applyRegionLayout reads. It is 0 before any top cover is shown.
        int top = topRegion == null ? 0 : topRegion.h;
        coverLayout.setHoriCenterColors(bottomGradientColors, bottomGradientPositions, top);

        // Only the top cover gets left, right and bottom border gradients. Side covers get none
        // here.
        if (regionType == RegionType.top) {
            view.setLeftColors(leftGradientColors, null);
            view.setRightColors(rightGradientColors, null);
            view.setBottomColors(lineColors, null);
        }
    }

    private void clipCovers() {
        DebugLog.info(TAG, "clip  mTopRegion = " + topRegion);
        // Until a top cover has been shown, side covers stay at the full level set in initViews.
        if (topRegion != null) {
            for (CoverView v : coverViews.values()) {
                DebugLog.info(TAG, "clip  2 coverView = " + v);
                if (v != null) {
                    v.clip(topRegion);
                }
            }
        }
    }

    public void setOfflineBgVisible(long userId, boolean visible) {
        DebugLog.info(TAG, "setOfflineBgVisible userId = " + userId + " visible = " + visible);
        // Non-positive ids and users without a cover are ignored. The cover's view must also still
        // be attached to coverLayout.
        if (userId <= 0 || coverViews == null || coverViews.size() == 0 || !coverViews.containsKey(userId)) {
            return;
        }

        CoverView cv = coverViews.get(userId);

        if (cv == null || coverLayout == null || cv.view == null || coverLayout.indexOfChild(cv.view) < 0) {
            return;
        }

        cv.setOfflineVisible(visible);
    }

    public boolean hasCover(long userId) {
        return coverViews != null && coverViews.size() != 0 && coverViews.containsKey(userId);
    }

    /**
     * Converts a percent region to pixel margins and size. For example, with containerHeight 810
     * and a region of y=10, h=50, topMargin is 81 and height is 405.
     */
    private void applyRegionLayout(MicTemplateManager.Region region, RelativeLayout.LayoutParams params) {
        params.topMargin = region.y * containerHeight / 100;
        params.height = region.h * containerHeight / 100;
        params.leftMargin = region.x * containerWidth / 100;
        params.width = region.w * containerWidth / 100;
    }

    /**
     * Drops anything queued on the main handler, then clears all covers.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        clearAll();
    }

    /**
     * topRegion becomes null, so side covers shown next stay unclipped until a top cover is shown
     * again.
     */
    public void clearAll() {
        if (coverLayout != null) {
            coverLayout.removeAllViews();
        }
        if (coverLayout != null) {
            coverLayout.clearColors();
        }
        coverViews.clear();
        topRegion = null;
    }

    /**
     * Non-positive sizes, such as MATCH_PARENT (-1) or WRAP_CONTENT (-2), leave the stored size
     * unchanged. The new size is static, so it affects every instance. Covers already placed are
     * not moved.
     */
    public void updateContainerSize(RelativeLayout.LayoutParams lp) {
        if (null != lp) {
            coverLayout.setLayoutParams(lp);
            if (lp.width > 0) {
                containerWidth = lp.width;
            }
            if (lp.height > 0) {
                containerHeight = lp.height;
            }
        }
    }
}
