/*
 * Shows a full-screen popup with a transparent background and a grid of channels, and supplies its
 * size and style through the PopupContent getters. createView builds the view once, fills the grid
 * from HomeConfig's item list and keeps the view for later calls. Later channel lists arrive
 * through setChannels, which posts the update to the handler's thread. Tapping a cell saves the
 * channel id with the stats helper, then reports the id and position to the PopupListener. Taps on
 * the top and right areas ask the listener to dismiss.
 */
package com.galmeto.meshow.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.main.homeFrag.HomeConfig;
import com.galmeto.meshow.main.homeFrag.PopupHelper;
import com.galmeto.meshow.main.playtogether.config.PlayTogetherConfig;
import com.galmeto.meshow.struct.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelMorePopup implements PopupContent {

    private Context context;
    private View view;
    private GridView gridView;

    private ChannelAdapter adapter;
    private PopupHelper.PopupListener listener;

    private int screenWidth;
    private final PlayTogetherConfig statsHelper;
    private Handler handler;

    public ChannelMorePopup(Context context, PopupHelper.PopupListener listener){
        this.context = context;
        this.listener = listener;
        screenWidth = (int) (CommonUtil.getStatusBarHeight((Activity) this.context) * AppConfig.density);
        // Built without a looper argument, so it uses the constructing thread's looper, and
        // setChannels updates run on that thread.
        handler = new Handler();
        statsHelper = new PlayTogetherConfig();
    }

    @Override
    public View createView() {
        // The view is built only on the first call and later calls return the same view, so the
        // listeners and the adapter are attached only once.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_channel_more_pop_layout,null);
            View rightLayout = view.findViewById(R.id.right_layout);
            // The top and right areas outside the grid both act as close targets through
            // closeListener.
            view.findViewById(R.id.top_view).setOnClickListener(closeListener);
            rightLayout.setOnClickListener(closeListener);

            gridView = (GridView) view.findViewById(R.id.channel_list);
            adapter = new ChannelAdapter(context);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(adapter != null){
                        // getItem returns null for an out-of-range position, and the null check
                        // below filters that case out.
                        SelectItem channel = (SelectItem) adapter.getItem(position);
                        if(channel != null && listener != null){
                            // The id is saved as a string tag, then the listener gets the channel
                            // id together with its grid position.
                            statsHelper.saveTag("" + channel.itemId);
                            listener.onPopupPositionChanged(channel.itemId,position);
                        }
                    }
                }
            });

            // This must run after the adapter is created, because loadChannels does nothing while
            // adapter is null.
            loadChannels();
        }
        return view;
    }

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener != null)
                listener.onPopupDismissed();
        }
    };

    private void loadChannels(){
        if(adapter != null){
            List<SelectItem> channels = HomeConfig.getInstance().getItems();
            adapter.setChannels(channels);
        }
    }

    /**
     * The call is ignored when channels is null or when createView has not yet made the adapter.
     * Otherwise the copy into the adapter is posted to the handler, so it runs later on the
     * handler's thread rather than inside this call.
     */
    public void setChannels(final List<SelectItem> channels){
        if(channels != null && adapter != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setChannels(channels);
                }
            });
        }
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return CommonUtil.dpToPxCtx(context,40);
    }

    @Override
    public int getDefaultWidth() {
        return ActionBar.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ActionBar.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * The adapter keeps its own list and copies the incoming items into it, so later changes to
     * the caller's list do not reach the grid until setChannels is called again.
     */
    private class ChannelAdapter extends BaseAdapter {

        private Context context;
        private List<SelectItem> channels = new ArrayList<>();

        public ChannelAdapter(Context context){
            this.context = context;
        }

        public void setChannels(List<SelectItem> channels){
            // A null or empty list is ignored, so the grid keeps its previous items instead of
            // going blank.
            if(channels == null || channels.size() == 0)
                return;
            this.channels.clear();
            this.channels.addAll(channels);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            if(position >=0 && position < channels.size() )
                return channels.get(position);
            else
                return  null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;
            // Each row is inflated once and then reused, and the holder stored as the view's tag
            // avoids repeating the findViewById lookups.
            if(convertView == null){
                holder = new ChannelViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_channel_more_pop_item,null);
                holder.icon = (ImageView) convertView.findViewById(R.id.channel_icon);
                holder.title = (TextView) convertView.findViewById(R.id.channel_title);
                convertView.setTag(holder);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            if(position < channels.size()){
                SelectItem channel = channels.get(position);
                // Icon precedence: a non-empty label is loaded as an image by Glide; otherwise a
                // positive selectedId is used as a drawable resource; otherwise the default
                // drawable is shown.
                if(!TextUtils.isEmpty(channel.label)){
                    // The application context is passed to Glide, so the load follows the app's
                    // lifecycle rather than this popup's context.
                    Glide.with(context.getApplicationContext()).load(channel.label).into(holder.icon);
                } else if(channel.selectedId > 0){
                    holder.icon.setImageResource(channel.selectedId);
                } else {
                    holder.icon.setImageResource(R.drawable.kk_bind_mobile_phone);
                }
                holder.title.setText(channel.itemName);
            }

            return convertView;
        }

    }

    class ChannelViewHolder{
        ImageView icon;
        TextView title;
    }
}
