/*
 * Shows recorded videos as rows of start time and length, and keeps one row marked as selected. A
 * tap on any other row is reported to an external click listener, with the tapped video set as the
 * view's tag. setData either replaces the list or, on load-more, appends to it.
 */
package com.galmeto.meshow.main.episode;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.VideoInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 视频列表适配器类
 */


public class VideoListAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<VideoInfoBean.VideoInfoListBean> videos;

    /**
     * Starts at 0, so the first row is highlighted before any tap. setData does not reset it, so
     * the same index stays selected after a refresh.
     */
    private int selectedPosition;

    private View.OnClickListener itemClickListener;

    public VideoListAdapter(Context context) {
        this.context = context;
        videos = new ArrayList<>();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * When isLloadMore is false the old rows are dropped first. A null list then clears the rows
     * on refresh and changes nothing on load-more, but notifyDataSetChanged runs in both cases.
     */
    public void setData(List<VideoInfoBean.VideoInfoListBean> data,
                        boolean isLloadMore) {
        if (!isLloadMore) {
            videos.clear();
        }
        if (data != null) {
            videos.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_video_list_item, parent, false);
        return new VideoViewHolder(view);
    }

    public void bindItem(VideoViewHolder holder, final int position) {
        if (this.videos == null || this.videos.size() == 0) {
            return;
        }
        final VideoInfoBean.VideoInfoListBean video = this.videos.get(position);
        if (video == null) {
            return;
        }

        // The highlight is driven by the view's selected state, so the row layout can style
        // selected rows itself.
        holder.itemView.setSelected(selectedPosition == position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected row does nothing. Otherwise the old and new rows
                // are both rebound so only one shows as selected, and the listener runs only after
                // a real change.
                if (selectedPosition != position) {
                    int last = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(last);
                    notifyItemChanged(selectedPosition);
                    if (itemClickListener != null) {
                        // The listener reads the video from the view's tag, not from a position.
                        v.setTag(video);
                        itemClickListener.onClick(v);
                    }
                }
            }
        });

        // The start time is read as epoch milliseconds and shown in the device's local time zone,
        // with two spaces between date and time.
        holder.recordTimeView.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(video.getStartTime())));

        holder.durationView.setText(formatDuration(video.getDuration()));
    }

    @Override
    public int getItemCount() {
        return (videos == null) ? 0 : videos.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns null instead of throwing when the list is empty or the index is out of range.
     */
    public VideoInfoBean.VideoInfoListBean getItem(int pos) {
        if (videos == null || videos.size() == 0 || pos < 0 || pos >= videos.size())
            return null;
        return videos.get(pos);
    }


    /**
     * Duration is in seconds. A value of 95 gives 01:35 under one hour, 3725 gives 01:02:05, and
     * zero or a negative value gives 00:00.
     */
    private String formatDuration(int duration) {
        String durationStr;
        if (duration <= 0) {
            durationStr = "00:00";
        } else if (duration < 3600) {
            durationStr = newDurationFormat("mm:ss").format(duration * 1000);
        } else {
            durationStr = newDurationFormat("HH:mm:ss").format(duration * 1000);
        }
        return durationStr;
    }

    // 时长按 UTC 格式化，避免本地时区偏移
    private SimpleDateFormat newDurationFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView recordTimeView;
        TextView durationView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            recordTimeView = (TextView) itemView.findViewById(R.id.record_time);
            durationView = (TextView) itemView.findViewById(R.id.duration);
        }
    }
}
