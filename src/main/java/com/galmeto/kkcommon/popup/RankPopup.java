/*
 * Builds a popup holding a list of rank names read from one of two string arrays, highlights the
 * row that matches a chosen text, and reports taps by row position. createView inflates the layout
 * once and caches it. Later calls return the same view until release clears the list, adapter,
 * listener and view. The selected text and style are read each time a row is bound. Width and
 * height stay -1 until set, and the default size is full width by wrap content.
 */
package com.galmeto.kkcommon.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;

public class RankPopup implements PopupContent {
    private static final String TAG = RankPopup.class.getSimpleName();

    private Context context;
    private View contentView;
    private ListView listView;
    private RankPopup.RankAdapter adapter;
    private int width = -1;
    private int height = -1;
    private boolean familyMode = false;
    private String selectedText;
    /**
     * 2 shows the selected row with blue text only; any other value gives dark text on a light
     * grey background.
     */
    private int selectedStyle = 2;

    public void setSelectedStyle(int selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public RankPopup(Context context){
        this.context = context;
    }

    /**
     * familyMode picks the family rank string array instead of the general one.
     */
    public RankPopup(Context context, boolean familyMode){
        this.context = context;
        this.familyMode = familyMode;
    }
    private SelectListener listener;

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(){
        // The cached view is reused, so the list and adapter are built only on the first call
        // after construction or release.
        if (contentView != null) {
            return contentView;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_pop_color_font, null);
        contentView.setFocusable(true);
        listView = (ListView) contentView.findViewById(R.id.rank_color_list);
        adapter = new RankPopup.RankAdapter(context, familyMode);
        listView.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void release(){
        if(listView != null) {
            listView.setAdapter(null);
        }
        listView = null;
        adapter.reset();
        listener = null;
        adapter = null;
        contentView = null;
    }

    public void setWidth(int width){
        this.width = width;
    }
    public void setHeight(int height){
        this.height = height;
    }

    @Override
    public int getWidth(){
        return width;
    }

    @Override
    public int getHeight(){
        return height;
    }

    @Override
    public int getDefaultWidth(){
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight(){
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle(){
        return R.style.KKRankListPopupAnimation;
    }

    @Override
    public boolean isFocusable(){
        return true;
    }

    @Override
    public Drawable getBackground(){
        return context.getResources().getDrawable(R.color.kk_f7f7f7);
    }

    /**
     * Rows are plain TextViews built in code. The items come straight from resources, and count is
     * their length until reset sets it to 0.
     */
    private class RankAdapter extends BaseAdapter
    {
        private String[] items;
        private int count;
        private Context context;
        private boolean familyMode;

        void reset(){
            count = 0;
            items = null;
        }

        RankAdapter(Context context, boolean familyMode)
        {
            this.familyMode = familyMode;
            this.context = context;
            if(familyMode){
                items = context.getResources().getStringArray(R.array.kk_familyrank_list_string);
            } else {
                items = context.getResources().getStringArray(R.array.kk_rank_list_string);
            }
            count = items.length;
        }

        @Override
        public int getCount()
        {
            return count;
        }

        /**
         * Rows carry no item object or id; a row is identified only by the position passed to
         * onItemSelected.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup)
        {
            final TextView textView;
            if(convertView == null){
                textView = new TextView(context);
                textView.setTextSize(16);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.MATCH_PARENT);
                // Row height is 48dp converted to pixels through AppConfig.density.
                layoutParams.height = (int) (48 * AppConfig.density);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
            }else {
                textView = (TextView) convertView;
            }
            // Colours and background are set on every bind, so a recycled row takes the styling
            // of its current position.
            // With no selected text, every row gets the plain grey style.
            if(TextUtils.isEmpty(selectedText)){
                textView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                textView.setBackgroundResource(android.R.color.transparent);
            }else if(selectedText.equalsIgnoreCase(items[position])){
                if(selectedStyle == 2) {
                    textView.setTextColor(Color.parseColor("#37a7e7"));
                } else {
                    textView.setTextColor(context.getResources().getColor(R.color.kk_333333));
                    textView.setBackgroundResource(R.color.kk_f7f7f7);
                }
            }else{
                textView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                textView.setBackgroundResource(android.R.color.transparent);
            }
            textView.setText(items[position]);
            // A new click listener is set on every bind, so a recycled row reports its current
            // position.
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(listener != null){
                        listener.onItemSelected(position);
                    }
                }
            });

            // Shows the light grey pressed background while the finger is down or moving, and
            // clears it on up or cancel. Returning false lets the click listener still receive the
            // tap.
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    DebugLog.verbose(TAG, "getAction " + action);
                    switch (action){
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            textView.setBackgroundResource(R.color.kk_f7f7f7);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            textView.setBackgroundResource(android.R.color.transparent);
                            break;
                    }
                    return false;
                }
            });
            return textView;

        }
    }

    /**
     * Only rows bound after this call use the new text; nothing here asks the list to redraw.
     */
    public void setSelectedText(String selectedText)
    {
        this.selectedText = selectedText;
    }

    /**
     * Receives the tapped row's index into whichever string array is in use.
     */
    public interface SelectListener
    {
        void onItemSelected(int id);
    }
}
