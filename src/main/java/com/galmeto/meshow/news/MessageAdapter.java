package com.galmeto.meshow.news;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.room.struct.MessageItem;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * msgType 为 3 或 9 时的消息列表适配器
 *
 */
public class MessageAdapter extends LoadMoreAdapter<ListItem> {
    /**
     * List adapter for msgType 3 and 9. View type 0 is a message row and view type 1 is the
     * load-more footer supplied by LoadMoreAdapter. Pages hold 10 items and start at offset 0.
     */
    private int msgType = -1;

    private ImageLoader imageLoader;

    public MessageAdapter(Context context, int msgType) {
        super(context);

        this.msgType = msgType;

        imageLoader = new ImageLoader(this.context, CommonUtil.dpToPxCtx(this.context, 44.0F));
        imageLoader.setAnimate(false);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // The base class returns -1 for ordinary rows. Those rows take their type from the
        // ListItem, and the activity always creates them with type 0.
        return viewType == -1 ? items.get(position).type : viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Two types: 0 for message rows and 1 for the footer. This must cover every value
        // getItemViewType can return, or ListView recycling breaks.
        return 2;
    }

    @Override
    protected boolean isLastPage(List<ListItem> page, int maxCount) {
        // As written, a page counts as last when it holds at least getPageSize (10) items and no
        // more than maxCount.
        return page.size() >= getPageSize() && page.size() <= maxCount;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getInitialOffset() {
        return 0;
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
        // A non-null result from the base class means this position is the footer, which is
        // returned as it is.
        View footer = super.getView(position, convertView, parent);
        if (footer != null) {
            convertView = footer;
        } else {
            int itemType = getItemViewType(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Only type 0 rows inflate and bind views. For a type 1 position the base class
                // returns the footer before this point.
                if (itemType == 0) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_message_dynamic, parent,
                            false);
                    holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root);
                    holder.headImg = (CircleImageView) convertView.findViewById(R.id.head_img);
                    holder.readFlag = (ImageView) convertView.findViewById(R.id.news_readflag);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.comment = (TextView) convertView.findViewById(R.id.comment);
                    holder.divider = (ImageView) convertView.findViewById(R.id.div);

                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ListItem listItem = items.get(position);
            if (itemType == 0) {
                MessageItem message = (MessageItem) listItem.data;
                // The click tag is the row's position. The click listener uses it to find the
                // item, and that position stays valid only until the list changes.
                if (message != null) {
                    holder.rootLayout.setTag(position);
                    holder.rootLayout.setOnClickListener(itemClickListener);
                }

                int defaultAvatar = R.drawable.kk_head_avatar_nosex;
                if (message.gender == 1) {
                    defaultAvatar = R.drawable.kk_head_avatar_men;
                } else if (message.gender == 0) {
                    defaultAvatar = R.drawable.kk_head_avatar_women;
                }
                imageLoader.setLoadingImage(defaultAvatar);
                if (message.portraitPath128 != null) {
                    imageLoader.loadImage(message.portraitPath128,
                            defaultAvatar, holder.headImg);
                } else {
                    holder.headImg.setImageResource(defaultAvatar);
                }

                // readState 1 shows the read-flag image. Clicking a row sets readState to 0, which
                // hides the flag.
                if (message.isNew == 1)
                    holder.readFlag.setVisibility(View.VISIBLE);
                else
                    holder.readFlag.setVisibility(View.INVISIBLE);

                String sender = message.nickname;
                String text = message.message;
                if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(text)) {
                    // The nickname is coloured in kk_style_color, covering characters 0 to
                    // nickname length. If either the nickname or the text is empty, the row shows
                    // no text at all.
                    SpannableStringBuilder content = new SpannableStringBuilder(sender + " " + text);
                    content.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.kk_style_color)), 0,
                            sender.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.content.setText(content);
                } else {
                    holder.content.setText("");
                }
                holder.time.setText(RoomCommonUtils.formatTimeAgoDisplay(context, message.msgTime));
                String comment = message.commentContent;
                if (!TextUtils.isEmpty(comment)) {
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText(comment);
                } else {
                    // INVISIBLE rather than GONE keeps the row height the same whether or not
                    // there is a comment.
                    holder.comment.setVisibility(View.INVISIBLE);
                }

                RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                // The divider is indented 74dp, except on the last row, where it runs the full
                // width. The margin is set again on every bind because views are recycled.
                margin.leftMargin = CommonUtil.dpToPxCtx(context, 74.0F);
                if (position == items.size() - 1) {
                    try {
                        margin.leftMargin = 0;
                    } catch (Exception e) {
                    }
                }
                holder.divider.setLayoutParams(margin);
            }
        }
        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (items != null && items.size() > position) {
                ListItem listItem = items.get(position);
                if (listItem == null || listItem.data == null || !(listItem.data instanceof MessageItem))
                    return;
                MessageItem message = (MessageItem) listItem.data;
                FeedInfo feed = new FeedInfo();
                // The newsId travels to the detail dialog in FeedInfo.timestamp.
                feed.timestamp = message.newsId;

                DynamicDetailDialog dialog = new DynamicDetailDialog(context);
                dialog.createDialog(feed).show2();

                // Type 3 reports with the news id attached. Type 9 reports without an id.
                if (msgType == 3) {
                    StatRemark.reportWithId(context, "80", "14102", feed.timestamp);
                } else {
                    StatRemark.report(context, "80", "14202");
                }

                if (message.isNew == 1) {
                    message.isNew = 0;
                    notifyDataSetChanged();
                }

            }
        }
    };

    class ViewHolder {
        RelativeLayout rootLayout;
        CircleImageView headImg;
        ImageView readFlag;
        TextView content;
        TextView time;
        TextView comment;
        ImageView divider;
    }

    // 根据id删除某一条消息
    public void removeByNewsId(long newsId) {
        // Removes every row whose newsId matches, and an id of 0 is ignored. If the first row was
        // removed, the new first row is sent out with the same event codes loadMessages uses, so
        // the summary shown elsewhere stays current. If the list becomes empty, nothing is sent.
        if (newsId != 0) {
            List<ListItem> removeItems = new ArrayList<ListItem>();
            boolean hasDelete = false;
            boolean start = false;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).data == null || !(items.get(i).data instanceof MessageItem))
                        continue;
                    MessageItem news = (MessageItem) items.get(i).data;
                    if (news != null && news.newsId == newsId) {
                        removeItems.add(items.get(i));
                        hasDelete = true;
                        if (i == 0) {
                            start = true;
                        }
                    }
                }
                if (hasDelete) {
                    // Rows are collected during the loop and removed afterwards, so nothing is
                    // removed while items is being iterated.
                    items.removeAll(removeItems);
                    notifyDataSetChanged();
                }
                if (start) {
                    if (items != null && items.size() > 0) {
                        if (items.get(0).data == null
                                || !(items.get(0).data instanceof MessageItem))
                            return;
                        MessageItem bean = (MessageItem) items.get(0).data;
                        MsgSheet item = new MsgSheet();
                        item.sourceId = bean.id;
                        item.startTime = bean.msgTime;
                        item.kind = msgType;
                        item.refId = CommonSettings.getInstance().getProfileC();
                        item.version2 = bean.userId;
                        item.icon = bean.nickname + bean.message;
                        item.status = bean.isNew;
                        item.title = bean.portraitPath;

                        MessageCenter.getInstance().dispatch(new AppMessage(
                                msgType == 3 ? 2006 : 12006,
                                0L, 16, null, null, item));
                    }
                }

            }
        }
    }

    // 根据refId删除某一条消息
    public void removeByRefId(long newsId) {
        // Same as removeByNewsId, except rows are matched on MessageItem.refId.
        if (newsId != 0) {
            List<ListItem> removeItems = new ArrayList<ListItem>();
            boolean hasDelete = false;
            boolean start = false;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).data == null || !(items.get(i).data instanceof MessageItem))
                        continue;
                    MessageItem news = (MessageItem) items.get(i).data;
                    if (news != null && news.newsId == newsId) {
                        removeItems.add(items.get(i));
                        hasDelete = true;
                        if (i == 0) {
                            start = true;
                        }
                    }
                }
                if (hasDelete) {
                    items.removeAll(removeItems);
                    notifyDataSetChanged();
                }
                if (start) {
                    if (items != null && items.size() > 0) {
                        if (items.get(0).data == null
                                || !(items.get(0).data instanceof MessageItem))
                            return;
                        MessageItem bean = (MessageItem) items.get(0).data;
                        MsgSheet item = new MsgSheet();
                        item.sourceId = bean.id;
                        item.startTime = bean.msgTime;
                        item.kind = msgType;
                        item.refId = CommonSettings.getInstance().getProfileC();
                        item.version2 = bean.userId;
                        item.icon = bean.nickname + bean.message;
                        item.status = bean.isNew;
                        item.title = bean.portraitPath;

                        MessageCenter.getInstance().dispatch(new AppMessage(
                                msgType == 3 ? 2006 : 12006,
                                0L, 16, null, null, item));
                    }
                }

            }
        }
    }
}
