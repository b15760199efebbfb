/*
 * Row of five filter thumbnails whose captions come from a string array. Tapping one reports its
 * index to FilterSelectListener and repaints all items so only the tapped one is highlighted. At
 * construction, the saved filter type from PushSettings is clicked programmatically so the stored
 * choice shows as highlighted.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.R;

public class RoomBeautyFliterLayout extends LinearLayout {

    private final static String TAG = RoomBeautyFliterLayout.class.getSimpleName();
    private Context context;

    /**
     * Can only be set after construction, so the programmatic click in initViews reaches no
     * listener and only updates the highlight.
     */
    private FilterSelectListener listener;

    /**
     * position is the item index 0 to 4, the same index that PushSettings returns as the filter
     * type.
     */
    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    public RoomBeautyFliterLayout(Context context) {
        this(context, null, 0);
    }

    public RoomBeautyFliterLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomBeautyFliterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_beauty_filter_layout, this);
        initViews();
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        // The arrays and loop are sized by filters.length, so the string array must hold exactly
        // as many entries as the five item views assigned below; fewer overflows those assignments
        // and more leaves null items for the loop.
        final String[] filters = context.getResources().getStringArray(R.array.kk_room_filter_category);
        final View[] filterItems = new View[filters.length];
        final CircleImageView[] filterImages = new CircleImageView[filters.length];
        final TextView[] filterTexts = new TextView[filters.length];

        filterItems[0] = findViewById(R.id.item_1);
        filterItems[1] = findViewById(R.id.item_2);
        filterItems[2] = findViewById(R.id.item_3);
        filterItems[3] = findViewById(R.id.item_4);
        filterItems[4] = findViewById(R.id.item_5);

        for (int i = 0; i < filterItems.length; i++) {
            filterImages[i] = (CircleImageView) filterItems[i].findViewById(R.id.pic);
            filterTexts[i] = (TextView) filterItems[i].findViewById(R.id.pic_desc);
            filterTexts[i].setText(filters[i]);
            // Copied into a final local so each click handler keeps its own index.
            final int index = i;
            filterItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFilterSelected(index);
                    }

                    // Every item is repainted on each click, so exactly one shows the style color
                    // afterwards.
                    for (int j = 0; j < filters.length; j++) {
                        if (index == j) {
                            filterImages[j].setBorderColor(context.getResources().getColor(R.color.kk_style_color));
                            filterImages[j].setBorderWidth(CommonUtil.dpToPxCtx(context, 1.0F));
                            filterTexts[j].setTextColor(context.getResources().getColor(R.color.kk_style_color));
                        } else {
                            // Both branches keep a 1 dp border and only change its color, so
                            // selecting an item does not change its size.
                            filterImages[j].setBorderColor(context.getResources().getColor(R.color.transparent));
                            filterImages[j].setBorderWidth(CommonUtil.dpToPxCtx(context, 1.0F));
                            filterTexts[j].setTextColor(Color.WHITE);
                        }
                    }
                }
            });
        }

        filterImages[0].setImageResource(R.drawable.kk_filter_nature);
        filterImages[1].setImageResource(R.drawable.kk_filter_delta);
        filterImages[2].setImageResource(R.drawable.kk_filter_slowlived);
        filterImages[3].setImageResource(R.drawable.kk_filter_tokyo);
        filterImages[4].setImageResource(R.drawable.kk_filter_warm);

        // The stored type must be 0 to 4; performClick runs the same handler as a tap, so for
        // example type 3 highlights the fourth item.
        filterItems[PushSettings.getInstance().getBeautyFilterType()].performClick();
    }

}
