/*
 * Fills a grid of exactly nine cells from a list of posters. setPosters copies the list and
 * records how many real posters it holds, and getView turns each position into a poster cell, an
 * add cell or an empty cell. setPosters, getCount and getView hold the same lock, so a binding
 * never sees the list half replaced. Click listeners are read on every getView call, so they apply
 * to cells bound after they are set. For example, three posters give poster cells 0 to 2, the add
 * cell at 3, and empty cells 4 to 8.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.meshow.room.struct.PosterItem;

import java.util.ArrayList;
import java.util.List;

public class PosterAdapter extends BaseAdapter {
    private static final String TAG = PosterAdapter.class.getSimpleName();

    private Context context;
    /**
     * Shared by setPosters, getCount and getView so that the list and count change together.
     */
    private Object lock = new Object();

    /**
     * Copy of the caller's posters, plus one blank item when there are fewer than nine.
     */
    private List<PosterItem> posters;
    /**
     * Number of real posters, not counting the blank item. It decides which cells show posters and
     * where the add cell goes, and it may exceed nine.
     */
    private int count;

    private View.OnClickListener posterClickListener;
    private View.OnClickListener addClickListener;

    public PosterAdapter(Context context) {
        this.context = context;
        posters = new ArrayList<>();
    }

    public void setPosters(List<PosterItem> posters) {
        // The clear runs inside the lock, so no cell sees the list empty before the new data is
        // added.
        ImLogger.verbose(TAG, " appendData " + posters);
        synchronized (lock) {
            this.posters.clear();
            this.posters.addAll(posters);
            // count is taken before the blank item is appended, so it never includes it.
            count = this.posters.size();
            // With nine or more posters no blank item is added, and no cell position equals count,
            // so no add cell appears.
            if (count < 9) {
                PosterItem item = new PosterItem();
                this.posters.add(item);
            }
            notifyDataSetChanged();
        }
    }

    public void setOnPosterClickListener(View.OnClickListener posterClickListener) {
        this.posterClickListener = posterClickListener;
    }

    public void setOnAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        synchronized (lock) {
            // Fixed at nine whatever the data, so only the first nine posters can be shown and
            // cells after the add cell stay empty.
            return 9;
        }
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; each poster cell carries its PosterItem in
        // the poster layout's tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        synchronized (lock) {
            ViewHolder holder;
            // Child views are looked up only for a newly inflated cell; a recycled cell reuses the
            // ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_name_card_posters_item, parent, false);
                holder = new ViewHolder();
                holder.posterLayout = (RelativeLayout) convertView.findViewById(R.id.poster_layout);
                holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add_layout);
                holder.posterImage = (ImageView) convertView.findViewById(R.id.poster);
                holder.stateText = (TextView) convertView.findViewById(R.id.state);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled cells keep their last visibility, so both layouts are hidden first and only
            // the one this position needs is shown again.
            hideLayouts(holder);

            if (position < count) {
                holder.posterLayout.setVisibility(View.VISIBLE);
                PosterItem item = posters.get(position);
                // Lets the poster click listener find out which item was tapped.
                holder.posterLayout.setTag(item);
                // An item with an empty image URL shows no state label and no image.
                if (item != null && !TextUtils.isEmpty(item.imageUrl)) {
                    bindState(item.state, holder.stateText);
                    loadImage(item.imageUrl, holder.posterImage);
                } else {
                    // Cancels any load still pending for this recycled ImageView, so an earlier
                    // poster cannot appear in it later.
                    Glide.clear(holder.posterImage);
                    holder.posterImage.setImageDrawable(null);
                    holder.stateText.setVisibility(View.GONE);
                }
            } else if (position == count) {
                showAddLayout(holder);
            }

            // Both listeners are attached on every bind, even when the layout stays hidden, so the
            // listeners set most recently apply.
            holder.posterLayout.setOnClickListener(posterClickListener);
            holder.addLayout.setOnClickListener(addClickListener);

            return convertView;
        }
    }

    private void bindState(int state, TextView stateText) {
        stateText.setVisibility(View.VISIBLE);
        // The default background is set first because a recycled TextView may still carry the
        // state 3 background.
        stateText.setBackgroundResource(R.color.kk_99000000);
        switch (state) {
            case 1:
                stateText.setText("审核中");
                break;

            case 2:
                // State 2 and any unknown state show no label.
                stateText.setVisibility(View.GONE);
                break;

            case 3:
                stateText.setText("审核失败");
                stateText.setBackgroundResource(R.color.kk_99ff0f0f);
                break;

            case 4:
                stateText.setText("封面海报");
                break;

            default:
                stateText.setVisibility(View.GONE);
                break;
        }
    }

    private void hideLayouts(ViewHolder holder) {
        holder.posterLayout.setVisibility(View.GONE);
        holder.addLayout.setVisibility(View.GONE);
    }

    private void showAddLayout(ViewHolder holder) {
        holder.addLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载封面图
     */
    private void loadImage(String imgUrl, ImageView imageView) {
        // Skips loading when there is no view; otherwise the image is loaded as a bitmap and
        // cropped to fill the cell.
        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(imgUrl)
                    .asBitmap()
                    .into(imageView);
        }
    }

    /**
     * Holds one cell's child views so findViewById runs only once per inflated cell.
     */
    class ViewHolder {
        RelativeLayout posterLayout;
        LinearLayout addLayout;
        ImageView posterImage;
        TextView stateText;
    }
}
