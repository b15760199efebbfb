/*
 * Supplies a gift-quantity popup: a list of count labels from a string array, with the tapped row
 * reported to the listener as a number. createView builds the view once and caches it, and it maps
 * each clicked position through a fixed table of counts. release detaches and empties the adapter
 * and drops the cached views, so a later createView builds everything again.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

/**
 * 礼物数量选择弹出布局
 */
public class GiftNumPanel implements PopupContent {

    private final String tag = GiftNumPanel.class.getSimpleName();

    private Context context;
    private View contentView;
    private ListView listView;
    private GiftNumAdapter adapter;

    private int offsetX = -1;
    private int offsetY = -1;
    private int popupWidth;

    private OnNumSelectedListener listener;

    public GiftNumPanel(Context context) {
        this.context = context;
        this.popupWidth = (int) (RoomCommonUtils.getActivityWidth((Activity) this.context) * AppConfig.density);
    }

    public interface OnNumSelectedListener {
        void onNumSelected(int num);
    }

    public void setListener(OnNumSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView() {

        // Repeated calls return the cached view, so the list, adapter and click listener are made
        // only once per release cycle.
        if (contentView != null) {
            return contentView;
        }

        // The view is inflated with no parent, which is why the InflateParams lint check is
        // suppressed.
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_send_num, null);
        contentView.setFocusable(true);

        listView = (ListView) contentView.findViewById(R.id.num_list);
        adapter = new GiftNumAdapter(context);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // Row positions index this table directly, so its order must match the string
                    // array's labels: position 0 reports -1, position 2 reports 5 and position 9
                    // reports 3344.
                    int[] numbers = new int[]{-1, 1, 5, 20, 66, 188, 520, 666, 1314, 3344};
                    listener.onNumSelected(numbers[position]);
                }
            }
        });

        return contentView;
    }

    @Override
    public void release() {
        // Detaching first means the list stops asking the adapter for rows before reset clears its
        // items.
        if (listView != null) {
            listView.setAdapter(null);
        }
        listView = null;
        adapter.reset();
        listener = null;
        adapter = null;
        contentView = null;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public int getWidth() {
        // Returns the offset stored by setOffsetX rather than a measured width, and it stays -1
        // until that setter is called; getHeight does the same with setOffsetY.
        return offsetX;
    }

    @Override
    public int getHeight() {
        return offsetY;
    }

    @Override
    public int getDefaultWidth() {
        // 125 density-independent units converted to pixels, e.g. 250 at a density of 2.0.
        return (int) (125 * AppConfig.density);
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupColorAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_80);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    // 礼物数量选择
    private class GiftNumAdapter extends BaseAdapter {

        private Context context;
        private String[] items;
        private int count;

        /**
         * Zeroing count along with items keeps getCount consistent with the now-null array, so no
         * row is requested from it.
         */
        void reset() {
            count = 0;
            items = null;
        }

        /**
         * Labels are loaded once and their length is cached as the row count.
         */
        GiftNumAdapter(Context context) {
            this.context = context;
            items = context.getResources().getStringArray(R.array.kk_meshow_send_gift_count_arr);
            count = items.length;
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            // A row is configured only when no recycled view is passed; recycled rows are
            // TextViews already set up by this branch.
            if (convertView == null) {
                text = new TextView(context);
                text.setId(R.id.send_gift_num_pop_list);
                text.setTextColor(context.getResources().getColor(R.color.kk_text_white));
                text.setTextSize(13.0f);
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                // the third argument is the view type
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17);
                // Replaces the MATCH_PARENT height with 30 units scaled by density, e.g. 60 pixels
                // at density 2.0.
                lp.height = (int) (30 * AppConfig.density);
                text.setPadding((int) (10 * AppConfig.density), 0, (int) (2 * AppConfig.density), 0);
                text.setLayoutParams(lp);
                text.setMaxLines(1);
                text.setSingleLine();
            } else {
                text = (TextView) convertView;
            }
            // The text is set on every call because a recycled row may still show another
            // position's label.
            text.setText(items[position]);
            return text;
        }
    }
}
