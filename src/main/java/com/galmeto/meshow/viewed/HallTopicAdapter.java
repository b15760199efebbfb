/*
 * Shows topic news items as cards with a cover, a shortened nickname, the content and the praise
 * count. setItems replaces the adapter's list and redraws it. Tapping a card builds a FeedInfo
 * from the item's newsId and shows it in a DynamicVideoDetailDialog. The dialog is created lazily,
 * shared by all rows, and cleared when dismissed, so taps while it exists reuse the same instance.
 * Each dialog gets a fixed VideoPlayerHolder that keeps no player.
 */
package com.galmeto.meshow.viewed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.TextureVideoPlayer;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.dynamic.VideoPlayerHolder;
import com.galmeto.meshow.struct.HallTopic;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.util.ArrayList;

public class HallTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<HallTopic.TopicListBean.NewsListBean> items;

    /**
     * Null while no dialog exists. The click handler sets it, and the dialog's dismiss callback
     * resets it.
     */
    private DynamicVideoDetailDialog detailPopup = null;

    /**
     * Stores nothing: it returns no player and position 0, reports that it can never autoplay, and
     * always reports itself as attached.
     */
    private VideoPlayerHolder playerCallback = new VideoPlayerHolder() {
        @Override
        public void setVideoPlayer(TextureVideoPlayer player, long position) {

        }

        @Override
        public TextureVideoPlayer getVideoPlayer() {
            return null;
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void release() {

        }

        @Override
        public boolean canAutoPlay() {
            return false;
        }

        @Override
        public boolean isAttached() {
            return true;
        }
    };

    public HallTopicAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Copies the given items into the adapter's own list and redraws every row; a null list makes
     * addAll throw.
     */
    public void setItems (ArrayList<HallTopic.TopicListBean.NewsListBean> item) {
        items.clear();
        items.addAll(item);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_hall_topic_item, parent, false);
        return new HallTopicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates HallTopicViewHolder, so this check always holds.
        if (holder instanceof HallTopicViewHolder) {
            bindItem((HallTopicViewHolder) holder, items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindItem(HallTopicViewHolder holder, HallTopic.TopicListBean.NewsListBean bean, int offset) {
        // 显示封面
        Glide.with(context)
                .load(bean.getImageUrl())
                .asBitmap()
                .placeholder(R.drawable.kk_live_room_bg_4)
                .error(R.drawable.kk_live_room_bg_4)
                .override(CommonUtil.dpToPx(118.0F), CommonUtil.dpToPx(102.0F))
                .into(holder.pictureView.getPictureView());



        // Logs each bound nickname under the tag "RecommendAdapter".
        Log.i("RecommendAdapter","nickname = " + bean.getNickname() );
        // 显示昵称
        String nickName = bean.getNickname();
        // A width above 8 is truncated to 7, the same rule as the room cards.
        if (!TextUtils.isEmpty(nickName) && CommonUtil.getStringWidth(nickName) > 8)
            nickName = ChatCallback.TextTruncator.truncate(nickName, 7);
        holder.nickname.setText(nickName);

        // A null content is shown as an empty string, and the praise number is shown as plain
        // decimal text.
        holder.desc.setText(bean.getContent()==null?"":bean.getContent());
        holder.count.setText(String.valueOf(bean.getPraiseNum()));


        holder.itemView.setOnClickListener(v -> {
            final FeedInfo feedInfo = new FeedInfo();

            // Only type and timestamp are filled in; timestamp holds the item's newsId.
            feedInfo.type = 3;

            feedInfo.timestamp = bean.getNewsId();

            // The dialog is reused if one already exists, so it is built only after the previous
            // one was dismissed.
            if (detailPopup == null) {
                detailPopup = new DynamicVideoDetailDialog(context, playerCallback);
                detailPopup.setDismissCallback(() -> detailPopup = null);
            }

            // show3 returns the object whose showDialog call puts the dialog on screen.
            detailPopup.show3(null, feedInfo, 0L).showDialog();
        });
    }


    class HallTopicViewHolder extends RecyclerView.ViewHolder {
        private CornerImageView pictureView;
        private TextView nickname;
        private TextView count;
        private TextView desc;

        /**
         * The shade background is applied once when the holder is created.
         */
        public HallTopicViewHolder(View itemView) {
            super(itemView);
            pictureView = (CornerImageView) itemView.findViewById(R.id.iv_post);
            pictureView.setShadeBackground(R.drawable.kk_corner_shade);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            count = (TextView) itemView.findViewById(R.id.tv_count);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

}
