/*
 * Binds each feed entry as a row with an image, a shortened text and a formatted duration, and
 * opens the video detail dialog on tap. It keeps its own playerController2 instead of the base
 * playerController, so BasePlaybackAdapter.releasePlayer neither dismisses nor clears it. Each row
 * is reset to a placeholder before Glide loads detail.imageUrl, because holders are reused.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;

public class PlaybackDetailAdapter extends BasePlaybackAdapter {
    /**
     * Created on the first tap with the shared inert playerCallback and reused for later taps.
     */
    private DynamicVideoDetailDialog playerController2;
    public PlaybackDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.kk_meshow_playback_item, parent, false);
        return new DetailHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        super.onBindViewHolder(holder0, position);

        if (items == null) {
            return;
        }
        if (!(holder0 instanceof DetailHolder)) {
            return;
        }

        final FeedInfo info = items.get(position);
        if (info == null) {
            return;
        }

        DetailHolder holder = (DetailHolder) holder0;
        // Set before the Glide load, so a reused holder does not show the prior row's image while
        // the new one loads or when there is no imageUrl.
        holder.image.setImageResource(R.drawable.kk_mobile_default_pic);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController2 == null) {
                    playerController2 = new DynamicVideoDetailDialog(context, playerCallback);
                }
                // Taps are ignored while the dialog is showing, but the StatRemark call below
                // still runs on every tap.
                if (!playerController2.isShowing()) {
                    playerController2.showAt(items, info, 0).showDialog();
                }
                StatRemark.insertPage(context, "212", "21201");
            }
        });
        if (info.detail != null && !TextUtils.isEmpty(info.detail.imageUrl)) {
            Glide.with(context).load(info.detail.imageUrl).asBitmap().into(holder.image);
        }
        // The post's text, shortened to 7 characters by the shared helper.
        holder.themeText.setText(CommonUtil.truncateText(info.content, 7));
        // The duration is taken as seconds and scaled to milliseconds for the formatter, so 90.5
        // becomes 90500. When detail is null the time label is cleared.
        if (info.detail != null) {
            // The cast to long drops any fraction of a millisecond.
            holder.timeText.setText(CommonUtil.formatDurationPadded((long) (info.detail.mediaDuration * 1000)));
        } else {
            holder.timeText.setText("");
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; otherwise one row is shown per entry, null entries included,
        // and those stay blank apart from the listener call.
        return items == null ? 0 : items.size();
    }

    class DetailHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView themeText;
        TextView timeText;
        public DetailHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.playback_img);
            themeText = (TextView) v.findViewById(R.id.theme_tv);
            timeText = (TextView) v.findViewById(R.id.time_tv);
        }
    }
}
