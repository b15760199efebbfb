/*
 * Feeds a RecyclerView with episode items, each shown as a cover image and a short title, and
 * opens EpisodeDetailActivity for the tapped item. setData replaces the backing list and
 * appendData adds to its end, and both redraw the whole list. onBindViewHolder passes each
 * non-null item to bindItem, which loads the cover with Glide and installs the click handler.
 */
package com.galmeto.meshow.main.episode;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.struct.ItemInfo;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Never null, and owned by the adapter. setData and appendData add the caller's elements to
     * it, so later adds or removes on the caller's list don't show here.
     */
    private List<ItemInfo> items;

    public EpisodeAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list leaves the current items in place. An empty list clears them.
     */
    public void setData(List<ItemInfo> itemInfos) {
        if (itemInfos != null) {
            items.clear();
            items.addAll(itemInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Items are not checked for duplicates. An item already shown is added again as a new row.
     */
    public void appendData(List<ItemInfo> itemInfos) {
        if (itemInfos != null) {
            items.addAll(itemInfos);
            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.kk_episode_list_item, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EpisodeViewHolder) {
            // A null entry is skipped, so a recycled holder keeps showing the item it last bound.
            final ItemInfo item = items.get(position);
            if (item != null) {
                bindItem((EpisodeViewHolder) holder, item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindItem(EpisodeViewHolder holder, final ItemInfo item) {
        // The cover is center-cropped and sized to 118 by 116 dp. The same drawable is shown while
        // loading and when the load fails.
        Glide.with(context).load(item.poster)
                .centerCrop().placeholder(R.drawable.kk_live_room_bg_4)
                .error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(116.0F))
                .into(holder.coverView);

        // The title is cut to 8 with cutString. It is cleared when the act title is empty.
        if (!TextUtils.isEmpty(item.actTitle)) {
            holder.titleView.setText(CommonUtil.cutString(item.actTitle, 8));
        } else {
            holder.titleView.setText("");
        }

        // The listener captures this item, so it is replaced on every bind. The detail screen
        // receives the act id under key_actId.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EpisodeDetailActivity.class);
                intent.putExtra("key_actId", item.actId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the cover and title views once per inflated row, so binding doesn't search the view
     * tree again.
     */
    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        private TextView titleView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_post);
            titleView = (TextView) itemView.findViewById(R.id.tv_nickname);
        }
    }
}
