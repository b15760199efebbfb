/*
 * Backs the area list with its own copy of TaskInfo items. Each item's taskId serves as the area
 * id, taskName as its name, maxProgress as its total count and progress as its new count. getView
 * highlights the row whose id matches the area in AppSettings and remembers it as selectedView.
 * Clicking a row writes that area's id, name and selected flag to AppSettings, recolors the old
 * and new rows, and then calls the listener set through setOnItemClickListener.
 */
package com.galmeto.meshow.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.TaskInfo;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<TaskInfo> cities = new ArrayList<TaskInfo>();
    /**
     * The row last highlighted, either by getView for the current area or by a click; its color is
     * reset when a different row is tapped.
     */
    private View selectedView;
    private View.OnClickListener itemClickListener;

    public CityAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setCities replaces the list.
        return position;
    }

    /**
     * Copies the given elements, so the caller may clear or reuse its list afterwards; the
     * argument must not be null because addAll would throw.
     */
    public void setCities(ArrayList<TaskInfo> cities) {
        this.cities.clear();
        this.cities.addAll(cities);
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CityViewHolder holder;
        // Recycled rows reuse the holder stored in their tag instead of looking up the child views
        // again.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_hall_city_select_item,
                    parent, false);
            holder.cityName = (TextView) convertView.findViewById(R.id.city);
            holder.totalCount = (TextView) convertView.findViewById(R.id.allnum);
            holder.newCount = (TextView) convertView.findViewById(R.id.newsnum);
            holder.increaseIcon = (ImageView) convertView.findViewById(R.id.ambitus_increase);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        // Both branches set a color because a recycled row may still carry the highlight of the
        // row it showed before.
        if (cities.get(position).getTaskId() == AppSettings.getInstance().getAreaId()) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.kk_me_table_bg));
            selectedView = convertView;
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.kk_background_white));
        }
        holder.cityName.setText(cities.get(position).getTaskName());
        holder.totalCount.setText(String.format(
                context.getResources().getString(R.string.areacount), cities.get(position)
                        .getMaxProgress()));
        // The new-count text is set the same way in both branches; only a count above 0 shows the
        // increase icon, e.g. progress 3 shows it and 0 hides it.
        if (cities.get(position).getProgress() > 0) {
            holder.newCount.setText(String.format(
                    context.getResources().getString(R.string.areaadd), cities.get(position)
                            .getProgress()));
            holder.increaseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newCount.setText(String.format(
                    context.getResources().getString(R.string.areaadd), cities.get(position)
                            .getProgress()));
            holder.increaseIcon.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the click saves the item shown at
                // that time. The listener must be set before any row is clicked, since it is
                // called without a null check.
                AppSettings.getInstance().setAreaId(cities.get(position).getTaskId());
                AppSettings.getInstance().setAreaName(cities.get(position).getTaskName());
                AppSettings.getInstance().setAreaSelected(true);
                v.setBackgroundColor(context.getResources().getColor(R.color.kk_text_disable_gray));
                if (selectedView != null && selectedView != v) {
                    selectedView.setBackgroundColor(context.getResources().getColor(
                            R.color.kk_area_item_defutl_bg));
                }
                selectedView = v;
                itemClickListener.onClick(v);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    class CityViewHolder {
        TextView cityName;
        TextView totalCount;
        TextView newCount;
        ImageView increaseIcon;
    }

}
