/*
 * Extends the feed adapter for page type 0, whose list mixes feed rows with two header-style rows:
 * a horizontal strip of up to eight topics (row type 0) and a flow of short comments (row type 2).
 * getView first lets DynamicListAdapter build feed rows (types 4, 3 and 1) and the no-more row
 * (type 6), and builds the header rows only when the parent returns null. Topic taps, the more
 * button and comment refresh go out through OnHeaderClickListener, while a comment tap opens
 * ShortCommentActivity directly. TopicAdapter fills the topic strip, and HeaderViewHolder caches
 * the views of either header layout.
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.FlowLineLayout;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.dynamic.ShortCommentActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;
import com.galmeto.meshow.widget.CommentaryFlowNoAddLayout;
import com.galmeto.meshow.widget.HomeHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class DynamicTopAdapter extends DynamicListAdapter {

    /**
     * One adapter for the topic strip, created when a topic row is first inflated with a non-empty
     * list and reused by later binds.
     */
    private TopicAdapter topicAdapter;

    /**
     * This field hides the superclass one. The override below writes only here, so the inherited
     * hasHeader() and the feed-row margin rule in the superclass keep reading the superclass
     * field.
     */
    private boolean headerAdded;

    @Override
    public void setHeaderAdded(boolean isFollow) {
        headerAdded = isFollow;
    }


    /**
     * Callbacks for the two header rows, set through setOnHeaderClickListener; each call is
     * skipped while it is null.
     */
    public interface OnHeaderClickListener {

        void onTopicClick(ActivityInfo topic, int position); // 话题点击事件

        void onTopicMoreClick(); // 话题更多点击

        void onRefreshComments(CommentaryFlowNoAddLayout commentaryFLow); // 刷新评论flow数据的回调
    }

    private OnHeaderClickListener headerClickListener;


    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }


    public DynamicTopAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public int getNormalViewType() {
        return 5;
    }

    @Override
    public int getLoadMoreViewType() {
        return 6;
    }

    @Override
    public int getEmptyViewType() {
        return 2;
    }

    @Override
    public int getErrorViewType() {
        return 10;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    protected boolean isDynamicViewType(int viewType) {
        // Feed row types for this page; all other types except 6 are handled below.
        return viewType == 4 || viewType == 3 || viewType == 1;
    }

    @Override
    protected int getDefaultViewType() {
        // Page type 0 makes the parent auto-play the feed row at position 1 and pass 0 to each
        // row's bindData.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //更多评论的view
        View v = super.getView(position, convertView, parent);
        // The parent built a feed or no-more row.
        if (v != null) {
            return v;
        }

        int viewType = getItemViewType(position);
        HeaderViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            switch (viewType) {
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_short_comment_layout, parent, false);
                    //刷新评论flow
                    viewHolder.refreshView = convertView.findViewById(R.id.refresh_comments);
                    //展示评论的flow
                    viewHolder.commentFlow = (CommentaryFlowNoAddLayout) convertView.findViewById(R.id.comment_hot_flow);
                    break;
                case 0:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_hot_topics_layout, parent, false);
                    //话题更多
                    viewHolder.moreView = convertView.findViewById(R.id.hot_topic_more);
                    viewHolder.topicListView = (HomeHorizontalListView) convertView.findViewById(R.id.horizontal_list);
                    // The limit is set before and after the adapter is attached.
                    viewHolder.topicListView.setLimitCount(3);
                    if (position < items.size()) {
                        // Unchecked cast. Type-0 items must carry a List<ActivityInfo>.
                        List<ActivityInfo> topics = (List<ActivityInfo>) items.get(position).value;
                        int size = topics.size();
                        if (size > 0) {
                            topicAdapter = new TopicAdapter(context);
                            viewHolder.topicListView.setAdapter(topicAdapter);//话题
                            viewHolder.topicListView.setCount(size);
                            viewHolder.topicListView.setLimitCount(3);
                            // Seeds the strip on inflation; the bind step below sets the data
                            // again on every call.
                            topicAdapter.setData(topics, size);
                        }
                    }
                    break;
                default:
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // Header rows ignore showTopMargin; their margin hides only on row 0 under a header.
        View topMargin = convertView.findViewById(R.id.top_margin);
        if (topMargin != null) {
            if (position == 0 && headerAdded) {
                topMargin.setVisibility(View.GONE);
            } else {
                topMargin.setVisibility(View.VISIBLE);
            }
        }

        if (viewHolder != null) {
            // Header rows index items directly by position, since they are part of the same list.
            IndexedValue item = items.get(position);
            switch (viewType) {
                case 0: { // 话题

                    final List<ActivityInfo> topics = (List<ActivityInfo>) item.value;
                    int size = topics.size();
                    // Rebinds on every call; setData does nothing when the list equals what the
                    // strip already shows.
                    topicAdapter.setData(topics, size);
                    viewHolder.topicListView.setCount(size);
                    viewHolder.topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Taps past the eighth topic are ignored, matching the eight-item cap
                            // in setData.
                            if (position < 8) {
                                ActivityInfo topic = topics.get(position);
                                if (headerClickListener != null) {
                                    headerClickListener.onTopicClick(topic, position);
                                }
                            }
                        }
                    });
                    viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (headerClickListener != null) {
                                headerClickListener.onTopicMoreClick();
                            }
                        }
                    });
                }
                break;
                case 2: { // 评论flow数据
                    // Labels and tap handling are set only when the row has data; the refresh
                    // button is wired either way.
                    if (item.value != null) {
                        List<VideoInfo2> commentData = (List<VideoInfo2>) item.value;
                        viewHolder.commentFlow.setContentLabels(commentData);
                        viewHolder.commentFlow.setOnFlowClickListener(new FlowLineLayout.OnFlowClickListener(){
                            @Override
                            public void onFlowClick(VideoInfo2 comment) {
                                // Logs the tap, then opens ShortCommentActivity with the tapped
                                // comment under "key_data".
                                StatRemark.insertDynamicCommentRemark(context, "81", "8103", comment.itemId, comment.title, null);
                                Intent intent = new Intent(context, ShortCommentActivity.class);
                                intent.putExtra("key_data", comment);
                                context.startActivity(intent);
                            }
                        });
                    }
                    // Captured as a final local so the click listener passes this row's own flow
                    // view to onRefreshComments.
                    final CommentaryFlowNoAddLayout commentFlow = viewHolder.commentFlow;
                    viewHolder.refreshView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {// 刷新评论
                            StatRemark.onEvent(context, "81", "8902");
                            if (headerClickListener != null) {
                                headerClickListener.onRefreshComments(commentFlow);
                            }
                        }
                    });
                }
                break;
                default:
                break;
            }

        }

        return convertView;
    }


    public static class TopicAdapter extends BaseAdapter {

        /**
         * Display copy of the topics; setData replaces its contents instead of keeping the
         * caller's list.
         */
        private List<ActivityInfo> topics = new ArrayList<ActivityInfo>();

        private LayoutInflater inflater;

        /**
         * Starts as 12 dp and is replaced with its pixel value in the constructor.
         */
        private int leftMargin = 12;

        public TopicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            leftMargin = CommonUtil.dip2px(context, leftMargin);
        }

        public void setData(List<ActivityInfo> mList, int requestCount) {
            // Skips a list equal to the current one. Longer lists are cut to 8 in place, so the
            // caller's list, which is the one stored in the feed items, also loses its tail. For
            // example, 11 topics give diff 3, and the last three are removed.
            if (mList != null && !topics.equals(mList)) {
                int max = 8;

                if (mList.size() > max) { //只展示八条
                    int diff = mList.size() - max;
                    for (; diff > 0; diff--) {
                        mList.remove(mList.size() - 1);
                    }
                }

                topics.clear();
                topics.addAll(mList);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < topics.size()) {
                return topics.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicAdapter.ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new TopicAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.kk_topic_item, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.topic_image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.topic_name);
                viewHolder.root = convertView.findViewById(R.id.topic_root);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TopicAdapter.ViewHolder) convertView.getTag();
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.root.getLayoutParams();
            // Only the first topic gets the leading margin. It is reset on every bind because a
            // recycled view may carry the margin from position 0.
            if (position == 0) {
                params.leftMargin = leftMargin;
            } else {
                params.leftMargin = 0;
            }
            viewHolder.root.setLayoutParams(params);

            ActivityInfo item = topics.get(position);
            // Loads the cover as a 90 dp square bitmap with a placeholder, through the application
            // context and without animation.
            Glide.with(KKCommonApplication.getInstance()).load(item.cover).asBitmap().dontAnimate().override(CommonUtil.dp2px(90), CommonUtil.dp2px(90)).
                    placeholder(R.drawable.kk_live_room_bg_3).into(viewHolder.image);
            viewHolder.name.setText(RoomCommonUtils.wrapTopic(item.title));
            return convertView;
        }

        class ViewHolder {
            public View root;

            public ImageView image;
            public TextView name;
        }
    }

    /**
     * One holder type serves both header layouts; only the fields for the inflated type are
     * filled, and the rest stay null.
     */
    static class HeaderViewHolder { //头部话题和评论flow的viewholder

        public HomeHorizontalListView topicListView; // 水平滚动的话题

        public View refreshView; // 刷新评论

        public CommentaryFlowNoAddLayout commentFlow; // 评论flow的布局 xml 的对象

        public View moreView;
    }
}
