/*
 * Grid adapter for episode numbers that also tracks which number is shown as selected. getView
 * renders each episode's rank and marks the first episode selected on its first render.
 * selectEpisode moves the highlight when the activity plays another episode. selectedItem holds
 * the chosen episode and selectedView the TextView currently drawn selected; getView clears that
 * reference when the view is recycled for another episode.
 */
package com.galmeto.meshow.main.episode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.struct.RankedItem;

import java.util.ArrayList;
import java.util.List;

public class EpisodeNumAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RankedItem> episodes;
    private GridView gridView;
    /**
     * TextView currently drawn as selected, or null when the selected episode is off screen.
     */
    private View selectedView;
    private boolean selectedInit;
    private RankedItem selectedItem;

    public EpisodeNumAdapter(Context context, GridView gridView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        episodes = new ArrayList<>();
        this.gridView = gridView;
    }

    /**
     * A null list is ignored and the old episodes stay. Otherwise the list is copied into the
     * adapter's own list.
     */
    public void setEpisodes(List<RankedItem> list) {
        if (list != null) {
            episodes.clear();
            episodes.addAll(list);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kk_episode_num_item, parent,
                    false);
            holder.numText = (TextView) convertView.findViewById(R.id.num);
            // The holder is the default tag and the episode goes under episode_num_tag, so
            // selectEpisode and the activity's click handler each read their own tag from the same
            // view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RankedItem item = episodes.get(position);
        if (item != null) {
            holder.numText.setText("" + item.rank);
            convertView.setTag(R.id.episode_num_tag, item);

            // Only the first render of position 0 picks it as selected, matching the episode that
            // plays on load.
            if (!selectedInit && position == 0) {
                selectedInit = true;
                selectedItem = item;
            }
            // Selection is decided by equals on the episode, so a recycled view is re-marked from
            // selectedItem. A view that was the selected one but now shows another episode drops
            // its reference.
            boolean selected = item.equals(selectedItem);
            holder.numText.setSelected(selected);
            if (selected) {
                selectedView = holder.numText;
            } else if (holder.numText == selectedView) {
                selectedView = null;
            }
        }

        return convertView;
    }

    public void selectEpisode(RankedItem item) {
        // Unknown episodes are ignored. selectedItem changes even when the episode is off screen,
        // so getView highlights it once it scrolls into view.
        if (item != null && episodes.size() > 0) {
            int index = episodes.indexOf(item);
            if (index >= 0) {
                selectedItem = item;
                // getChildAt takes a visible child index, so the list index is offset by the
                // first visible position.
                View view = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) tag;
                        if (holder.numText != null && !holder.numText.equals(selectedView)) {
                            if (selectedView != null) {
                                selectedView.setSelected(false);
                            }
                            holder.numText.setSelected(true);
                            selectedView = holder.numText;
                        }
                    }
                } else if (selectedView != null) {
                    selectedView.setSelected(false);
                    selectedView = null;
                }
            }
        }
    }

    static class ViewHolder {
        TextView numText;
    }

}
