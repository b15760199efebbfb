/*
 * Shows each feed entry as one cover image loaded with Glide and opens the video detail dialog on
 * tap. The dialog is the base class's playerController. It is created on the first tap with the
 * inert playerCallback and reused afterwards, so BasePlaybackAdapter.releasePlayer dismisses it.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;

public class NameCardPlaybackAdapter extends BasePlaybackAdapter {

    public NameCardPlaybackAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_playback_item, parent, false);
        return new ImageHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
        super.onBindViewHolder(holder0, position);

        if (items == null) {
            return;
        }
        if (!(holder0 instanceof ImageHolder)) {
            return;
        }

        // position comes from RecyclerView and stays below getItemCount, which is the list size.
        final FeedInfo info = items.get(position);
        if (info == null) {
            return;
        }

        final ImageHolder holder = (ImageHolder) holder0;
        // Holders are reused, so the placeholder is set first; without it a row with no cover
        // would keep the previous row's image.
        holder.image.setImageResource(R.drawable.kk_mobile_default_pic);
        if (info.detail != null && !TextUtils.isEmpty(info.detail.coverUrl)) {
            Glide.with(context).load(info.detail.coverUrl).asBitmap().into(holder.image);
        }

        // The listener captures this row's info, so the dialog opens at the tapped entry while
        // receiving the whole items list.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController == null) {
                    playerController = new DynamicVideoDetailDialog(context, playerCallback);
                }
                // A tap while the dialog is already showing opens nothing more, so dialogs never
                // stack; only the StatRemark call still runs.
                if (!playerController.isShowing()) {
                    playerController.showAt(items, info, 0).showDialog();
                }
                StatRemark.insertPage(context, "130", "13015");
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public ImageHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.playback_img);
        }
    }
}
