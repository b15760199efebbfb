/*
 * Shows at most one sticker image from a list of SimpleStat items, looked up by its code and
 * pinned to a corner of this RelativeLayout with margins taken from the item. showItem builds the
 * ImageView and two matching LayoutParams: one is attached to the view, and an unscaled copy is
 * kept in baseParams together with the chosen corner flags. setScaled and adjustToScreen then
 * resize the sticker by the screen ratio. scaleParams works on the live params, while
 * adjustToScreen always starts again from baseParams. The hidden flag and currentId let hide and
 * show suspend and restore the last sticker without losing which one it was.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.struct.SimpleStat;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 显示贴图效果的RelativeLayout的封装类
 *
 */
public class RoomTietuLayout extends RelativeLayout {

    //是否隐藏贴图，默认不隐藏
    private boolean hidden = false;
    //当前显示的贴图
    private int currentId;
    /**
     * Source list searched by findItem; until setItems is called it is null and no id resolves to
     * an item.
     */
    private ArrayList<SimpleStat> tietuItems;
    /**
     * When true, showItem scales each newly shown sticker before adding it.
     */
    private boolean scaled;
    private RoomInfo3 room;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    //显示的贴图布局属性
    private RelativeLayout.LayoutParams baseParams;
    /**
     * Corner chosen by the last successful showItem; adjustToScreen reads these flags because it
     * has no item to consult.
     */
    private boolean leftAligned;
    private boolean topAligned;

    /**
     * This is the only constructor, so the view can only be created through this inflation-style
     * signature; it caches the context and the display size.
     */
    public RoomTietuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScreenSize(context);
    }

    private void initScreenSize(Context context) {
        this.context = context;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Replaces the item list; with instantShow the id saved in AppSettings is shown at once,
     * otherwise the new list is only used by later calls.
     */
    public void setItems(ArrayList<SimpleStat> items, boolean instantShow) {
        this.tietuItems = items;

        int currentTietuId = AppSettings.getInstance().getShareCurrentSelectTietuId();
        if (instantShow)
            showItem(currentTietuId);
    }

    /**
     * 显示贴图
     *
     */
    public void show() {
        hidden = false;

        // After clear() currentId is -1 and nothing is restored; otherwise showItem rebuilds the
        // sticker that hide() left in place but GONE.
        if (currentId > -1) {
            showItem(currentId);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏贴图
     */
    public void hide() {
        // Sets only a flag and the visibility; the child view and currentId remain, and while
        // hidden is set showItem records new ids without displaying them.
        hidden = true;
        setVisibility(View.GONE);
    }

    /**
     * 清除贴图
     */
    public void clear() {
        // Dropping baseParams as well makes scaleParams and adjustToScreen do nothing until the
        // next showItem.
        currentId = -1;
        baseParams = null;

        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Records id first, so even a hidden or unknown sticker becomes the one that show() and
     * setScaled fall back to.
     */
    public void showItem(int id) {
        currentId = id;
        DebugLog.info("qmx", "showTietuItem *** id = " + id);

        if (hidden) {
            setVisibility(View.GONE);
            return;
        }

        if (id < 0) {
            setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
        SimpleStat si = findItem(id);
        DebugLog.info("qmx", "showTietuItem *** item = " + si);
        // Unknown id: baseParams is dropped so later scaling does nothing, but the previous child
        // is only hidden, not removed.
        if (null == si) {
            setVisibility(GONE);
            baseParams = null;
            return;
        }

        //清除旧贴图
        removeAllViews();

        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams params = null;

        //每次显示请置空baseParams
        baseParams = null;

        //设置贴图参数
        iv.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Two sources: a non-null name is treated as a file path, loaded by Glide and measured
        // with BitmapFactory; otherwise a positive count is used as a drawable resource id shown
        // at its natural size.
        if (si.name != null) {
            Glide.with(context.getApplicationContext())
                    .load(si.name).dontAnimate().into(iv);
            try {

                // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
                // allocating pixels.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(si.name, opts);

                // The pixel size is scaled by 1.3, halved and then treated as dp. For example, a
                // 200 px wide file gives 260, then 130, then the px value of 130 dp on this
                // device.
                int imgWidth = (int) (opts.outWidth * 1.3);
                imgWidth = imgWidth / 2;
                int imageWidth = CommonUtil.dpToPxCtx(context, imgWidth);

                int imgHeight = (int) (opts.outHeight * 1.3);
                imgHeight = imgHeight / 2;
                int imageHeight = CommonUtil.dpToPxCtx(context, imgHeight);

                params = new LayoutParams(imageWidth, imageHeight);
                baseParams = new LayoutParams(imageWidth, imageHeight);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips addView, so no sticker is attached after the earlier
                // removeAllViews.
                return;
            }
        } else if (si.count > 0) {
            iv.setImageResource(si.count);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            baseParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else {
            // Neither a path nor a positive resource id, so there is nothing to show.
            setVisibility(GONE);
            return;
        }

        //增加左右偏移的属性
        if (si.level == 0) {
            leftAligned = true;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);
            baseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            baseParams.leftMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);

            baseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            baseParams.rightMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);
            baseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            baseParams.rightMargin = CommonUtil.dpToPxCtx(context, si.ratio / 2);
            leftAligned = false;
        }

        //上下偏移
        if (si.index == 0) {
            topAligned = true;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = CommonUtil.dpToPxCtx(context, si.weight / 2);
            baseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            baseParams.topMargin = CommonUtil.dpToPxCtx(context, si.weight / 2);
        } else {
            topAligned = false;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = CommonUtil.dpToPxCtx(context, si.weight / 2);
            baseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            baseParams.bottomMargin = CommonUtil.dpToPxCtx(context, si.weight / 2);
        }

        //已处于缩放状态时，添加贴图需要手动缩放比例
        if (scaled) {
            scaleParams(si, params);
        }
        addView(iv, params);
        iv.requestLayout();
    }

    /**
     * 查找对应贴图id的贴图项
     *
     * @param tiePicId 要查找的贴图id
     * @return 该贴图对应的贴图项，找不到时为null
     */
    private SimpleStat findItem(int tiePicId) {
        // Linear search in which the first item whose code equals the id wins; negative ids or a
        // missing list yield null.
        if (tiePicId < 0 || tietuItems == null)
            return null;

        int count = tietuItems.size();
        for (int i = 0; i < count; ++i) {
            if (tietuItems.get(i).code == tiePicId)
                return tietuItems.get(i);
        }

        return null;
    }

    /**
     * 设置贴图是否按屏幕比例缩放
     *
     * @param scaled 是否缩放
     */
    public void setScaled(boolean scaled) {
        this.scaled = scaled;

        //当前贴图
        int currentTietuId = AppSettings.getInstance().getShareCurrentSelectTietuId();
        // An id of zero or below in AppSettings counts as no selection, so the last id passed to
        // showItem is used.
        if (currentTietuId <= 0) //没有选中的贴图时使用当前显示的贴图
            currentTietuId = currentId;

        // Turning scaling on resizes the existing child in place; turning it off rebuilds the
        // sticker through showItem, which produces unscaled params again.
        if (scaled) {
            ImageView iv = (ImageView) getChildAt(0);
            if (iv != null) {
                SimpleStat si = findItem(currentTietuId);
                if (si != null) {
                    LayoutParams params = (LayoutParams) iv.getLayoutParams();
                    scaleParams(si, params);
                    iv.requestLayout();
                }
            }
        } else {
            showItem(currentTietuId);
        }
    }

    /**
     * 按屏幕比例重新计算布局属性
     *
     * @param si 贴图项
     * @param params 要缩放的布局属性
     */
    private void scaleParams(SimpleStat si, LayoutParams params) {
        //只有已经显示贴图，才需要重新布局
        if (baseParams != null) {
            //新的缩放后的布局属性
            int w = params.width;
            int h = params.height;
            // Multiplies whatever params currently hold, so it expects unscaled input such as the
            // fresh params from showItem; for example, a width of 300 with a ratio of 1.5 becomes
            // 450.
            float scale = CommonUtil.getScreenRatio();
            params.width = (int) (w * scale);
            params.height = (int) (h * scale);

            // Only the margin on the pinned side is scaled and then shifted by a fixed extra from
            // CommonUtil; the bottom case adds a different extra than the top case.
            if (si.level == 0) {
                params.leftMargin = (int) (params.leftMargin * scale + CommonUtil.getSmallMargin());
            } else {
                params.rightMargin = (int) (params.rightMargin * scale + CommonUtil.getSmallMargin());
            }

            if (si.index == 0) {
                params.topMargin = (int) (params.topMargin * scale + CommonUtil.getSmallItemSize());
            } else {
                params.bottomMargin = (int) (params.bottomMargin * scale + CommonUtil.getItemHeight());
            }
        }
    }

    public void setRoom(long roomId) {
        this.room = AppSettings.getInstance().findGameInfo(roomId);
    }


    /**
     * 按屏幕比例调整贴图布局
     */
    public void adjustToScreen() {
        LayoutType layoutType = LayoutType.TYPE_VERT_GAME;
        // All resizing is skipped while LayoutType.needsRefresh is set.
        if (LayoutType.needsRefresh) {
            return;
        }

        ImageView iv = (ImageView) getChildAt(0);
        // Starts from baseParams rather than the live params, so repeated calls give the same
        // result instead of compounding the scale; nothing happens before a sticker has been
        // shown.
        if (iv != null && baseParams != null) {
            LayoutParams params = (LayoutParams) iv.getLayoutParams();

            //新的缩放后的布局属性
            int w = baseParams.width;
            int h = baseParams.height;
            float scale = CommonUtil.getScreenRatio();
            params.width = (int) (w * scale);
            params.height = (int) (h * scale);

            if (leftAligned) {
                params.leftMargin = (int) (baseParams.leftMargin * scale + CommonUtil.getSmallMargin());
            } else {
                params.rightMargin = (int) (baseParams.rightMargin * scale + CommonUtil.getSmallMargin());
            }

            if (topAligned) {
                params.topMargin = (int) (baseParams.topMargin * scale + CommonUtil.getSmallItemSize());
            } else {
                params.bottomMargin = (int) (baseParams.bottomMargin * scale + CommonUtil.getItemHeight());
            }
        }
    }
}
