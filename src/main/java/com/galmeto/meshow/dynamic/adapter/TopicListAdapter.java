/*
 * Lists topic entries as a paged ListView adapter built on LoadMoreAdapter, with one extra slot
 * after the entries that can be shown as a load-more row. getView lets the base class supply a
 * view first, and only inflates and binds a topic row when the base class returns null. Tapping a
 * row opens TopicActivity with that row's ActivityInfo under "key_data".
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;

public class TopicListAdapter extends LoadMoreAdapter<ActivityInfo> {

    public TopicListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLoadMoreViewType() {
        // View type 1 marks the trailing load-more slot, and ordinary topic rows use 0, which
        // matches the view type count of 2.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 20;
    }


    @Override
    public int getItemViewType(int position) {
        // A base type other than -1 is kept as is; for -1 the last slot gets the load-more type
        // only while hasMore is false, and every other position is a topic row.
        int viewType = super.getItemViewType(position);
        if (viewType == -1) {
            if (!hasMore && position == count - 1) {
                viewType = getLoadMoreViewType();
            } else {
                viewType = 0;
            }
        }
        return viewType;
    }

    @Override
    public int getCount() {
        // Stores the slot count in the inherited count field, which getItemViewType reads; for
        // example 20 entries give 21 slots, while an empty list gives 0 and so shows no trailing
        // row.
        count = items.size();
        if (count > 0) {
            // 如果还有载入更多, count要加1
            count++;
        }
        return count;
    }

    @Override
    protected int getLoadMoreLayout() {
        return R.layout.kk_hot_topic_list_loadmore;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.kk_no_more;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // A non-null view from the base class is returned unchanged, and the topic binding below
        // is skipped for that position.
        if (view != null) {
            convertView = view;
        } else {
            TopicItemHolder holder;
            if (convertView == null) {
                holder = new TopicItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_hot_topic_list_item, parent, false);
                holder.rootView = convertView.findViewById(R.id.root);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.desText = (TextView) convertView.findViewById(R.id.des);
                holder.numText = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (TopicItemHolder) convertView.getTag();
            }

            // Reads the entry straight from items by position, so this path must only be reached
            // for positions below items.size().
            final ActivityInfo activity = items.get(position);

            // Loads the image from activity.link as a bitmap sized to 64 dp by 64 dp with no fade,
            // and shows the placeholder until it arrives.
            Glide.with(context).load(activity.link).asBitmap().dontAnimate().override(CommonUtil.dpToPxCtx(context, 64.0F), CommonUtil.dpToPxCtx(context, 64.0F))
                    .placeholder(R.drawable.kk_live_room_bg_3).into(holder.image);

            holder.contentText.setText(RoomCommonUtils.wrapTopic(activity.title));

            holder.desText.setText(activity.cover);

            holder.numText.setText(context.getString(R.string.kk_num_part, "" + activity.status));

            // A new listener is set on every bind, so a recycled row opens the entry it now shows
            // and not the one it was inflated for.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("key_data", activity);
                    context.startActivity(intent);
                }
            });


        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    private static class TopicItemHolder {
        public View rootView;
        public ImageView image;
        public TextView numText;
        public TextView contentText;
        public TextView desText;
    }
}
