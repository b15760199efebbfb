/*
 * Lays out up to nine images in a grid of one to three rows and columns, sized from the screen
 * width minus side padding. Callers pass a list to setImagesData, which picks the grid shape in
 * updateGridSize, adds or removes CustomImageView children so the child count follows the list
 * size, copies the entries into its own list, and then calls layoutImages. layoutImages sets this
 * group's height from the row count, loads each image with Glide and places each child at the cell
 * from getGridPosition. Each child's tag holds its index, which the click handler passes along
 * with the list to the listener.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.struct.ImageInfo;

import java.util.ArrayList;

public class NineGridlayout extends ViewGroup {
    // 子View 上下之间的间隙
    private int gap = 6;

    /*
     * 根据Image的数量进行的布局摆放，需要的行列数
     */
    private int rows;
    private int columns;

    // 布局的宽度
    private int width;
    // 单张图片的宽高
    private int imageSize;

    /**
     * Horizontal padding in dp on each side; it is doubled and converted to pixels before being
     * subtracted from the screen width.
     */
    private int padding = 12;

    private Context context;

    /**
     * Stays null until the first non-empty setImagesData call; that null check decides whether
     * children are created from scratch.
     */
    private ArrayList<ImageInfo> images;

    /**
     * Optional; image clicks do nothing while it is null.
     */
    private DynamicImageFrameView.DynamicImageListener listener;

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        width = AppConfig.screenWidth - CommonUtil.dpToPxCtx(context, padding * 2);
        // Three columns have two gaps between them; for example, if the screen is 1080 px, 24 dp
        // is 72 px and 6 dp is 18 px, then width is 1008 and imageSize is (1008 - 36) / 3 = 324.
        imageSize = (width - CommonUtil.dpToPxCtx(context, gap) * 2) / 3;
    }

    public NineGridlayout(Context context) {
        super(context);
        this.context = context;
        width = AppConfig.screenWidth - CommonUtil.dpToPxCtx(context, padding * 2);
        imageSize = (width - CommonUtil.dpToPxCtx(context, gap) * 2) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Children are positioned by layoutImages when data is set, not during layout passes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /*
     * 设置viewgroup的位置和尺寸
     */
    private void layoutImages() {
        final int count = images.size();
        // 根据ImageView的宽度和间隙值，更新单个Image尺寸的大小
        int imageSize = (width - CommonUtil.dpToPxCtx(context, gap) * 2) / 3;

        // 更新自身ViewGroup的尺寸，以便约束高度
        ViewGroup.LayoutParams params = getLayoutParams();
        // Height counts the rows plus the gaps between them; for example, 2 rows of 324 px with an
        // 18 px gap give 666 px.
        params.height = rows * imageSize + CommonUtil.dpToPxCtx(context, gap)
                * (rows - 1);
        setLayoutParams(params);

        // 对每个Item进行尺寸大小的约束
        for (int index = 0; index < count; index++) {
            CustomImageView view = (CustomImageView) getChildAt(index);
            // getChildAt returns null for an index at or beyond the child count, so such entries
            // are skipped.
            if (view != null) {
                Glide.with(context).load(images.get(index).getTag())
                        .asBitmap().override(this.imageSize, this.imageSize)
                        .placeholder(R.drawable.kk_dynamic_img_default).into(view);

                // The click handler reads this tag back as the position reported to the listener.
                view.setTag(index);

                int[] gridPosition = getGridPosition(index);

                // The column gives the x offset and the row gives the y offset; for example, index
                // 4 in a 2x3 grid maps to {1, 1}, which places the view at (342, 342) with 324 px
                // images and an 18 px gap.
                int hGap = (CommonUtil.dpToPxCtx(context, gap) + imageSize)
                        * gridPosition[1];
                int vGap = (CommonUtil.dpToPxCtx(context, gap) + imageSize)
                        * gridPosition[0];
                view.layout(hGap, vGap, hGap + imageSize, vGap
                        + imageSize);
            }
        }
    }

    /*
     * 获取某一个index所处的行列位置
     */
    private int[] getGridPosition(int index) {
        // Scans the cells row by row until the linear index matches, so the result equals {index /
        // columns, index % columns}; an index at or beyond rows * columns, such as a tenth image
        // in the 3x3 grid, falls through to {0, 0}.
        int[] gridPosition = new int[2];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int cur = i * columns + j;
                if (cur == index) {
                    gridPosition[0] = i;
                    gridPosition[1] = j;
                    return gridPosition;
                }
            }
        }
        return gridPosition;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setDynamicImageListen(DynamicImageFrameView.DynamicImageListener listener) {
        this.listener = listener;
    }

    /*
     * 清楚原有的ImageView，根据最新的数据信息，维护ViewGroup中的View
     */
    public void setImagesData(ArrayList<ImageInfo> imageInfos) {
        // 如果为空，则不做处理
        if (imageInfos == null || imageInfos.isEmpty()) {
            // Null or empty input leaves the current children and data untouched.
            return;
        }

        // rows is set here before layoutImages uses it for the height.
        updateGridSize(imageInfos.size());

        // 第一次初始化时添加全部子View，之后按数量差增减子View
        if (images == null) { // 初始化第一次
            for (int i = 0; i < imageInfos.size(); ++i) {
                // 添加图片控件
                CustomImageView imageView = createImageView();
                addView(imageView, generateDefaultLayoutParams());
            }
        } else {
            // A positive value means the old list was longer, so children are removed; a negative
            // value means children are added.
            int changeCount = images.size() - imageInfos.size();
            if (changeCount > 0) {// 需要移除已经用不到的View
                removeViews(imageInfos.size() - 1, changeCount);
            } else if (changeCount < 0) {
                changeCount = 0 - changeCount;
                // 添加新的View
                for (int i = 0; i < changeCount; ++i) {
                    // 添加图片控件
                    CustomImageView imageView = createImageView();
                    addView(imageView, generateDefaultLayoutParams());
                }
            }
        }
        if (images == null) {
            images = new ArrayList<ImageInfo>();
        }
        // Clearing first makes the stored list mirror the new input instead of growing; this same
        // list is handed to the listener on clicks.
        images.clear();
        images.addAll(imageInfos);
        layoutImages();
    }

    private void updateGridSize(int count) {
        // 根据可见图片的数量，更新图片展示网格的尺寸
        switch (count) {
            // Five and six images share a 2x3 grid; seven or more, including counts above nine,
            // use 3x3.
            case 1:
                rows = 1;
                columns = 1;
                break;
            case 2:
                rows = 1;
                columns = 2;
                break;
            case 3:
                rows = 1;
                columns = 3;
                break;
            case 4:
                rows = 2;
                columns = 2;
                break;
            case 5:
            case 6:
                rows = 2;
                columns = 3;
                break;
            case 7:
            case 8:
            case 9:
            default:
                rows = 3;
                columns = 3;
                break;
        }
    }

    /*
     * 实例化一个ImageView，并设置点击事件
     */
    private CustomImageView createImageView() {

        CustomImageView imageView = new CustomImageView(getContext());

        // Center crop fills each square cell whatever the aspect ratio of the bitmap.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                if (listener != null) {
                    listener.onImageClick(images, pos);
                }
            }
        });
        imageView.setBackgroundColor(context.getResources().getColor(R.color.kk_f5f5f5));

        return imageView;
    }


}
