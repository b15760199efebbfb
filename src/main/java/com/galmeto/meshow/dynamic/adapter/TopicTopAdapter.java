/*
 * Extends the topic section adapter with a topic card row of view type 4. getView first defers to
 * the parent, which handles the footer and the type-0 header. When that returns null for a type-4
 * row, it inflates or reuses a card and fills it from the item at that position. The card shows
 * the item's ActivityInfo: the image from its link, the title through RoomCommonUtils.wrapTopic, a
 * count from its status and the text from its cover. The view type count rises to 5 to cover the
 * extra type.
 */
package com.galmeto.meshow.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityInfo;

public class TopicTopAdapter extends TopicSectionAdapter {

	private ImageLoader imageLoader;

	public TopicTopAdapter(Context context, ListView listView) {
		super(context, listView);
		setupImageLoader();
	}

	private void setupImageLoader() {
		// Images are loaded at 68 dp converted to pixels, with a placeholder drawable shown while
		// a load is pending.
		imageLoader = new ImageLoader(context, CommonUtil.dpToPxCtx(context, 68.0F));
		imageLoader.setLoadingImage(R.drawable.kk_live_room_bg_3);
	}

	@Override
	public int getLoadMoreViewType() {
		return 2;
	}

	@Override
	protected boolean isCommentPosition(int position) {
		return position == 1;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

	@Override
	public int getPageSize() {
		return 10;
	}
	
	@Override
	protected int getDefaultViewType() {
		// The same value 4 is the type that getView renders as a topic card.
		return 4;
	}

	@Override
	protected boolean isSectionHeaderType(int position) {
		return position == 0;
	}

	@Override
	public boolean isPinnedPosition(int position) {
		return position == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (null == view) {
			int type = getItemViewType(position);
			if (type == 4) {
				TopicTopHolder holder = null;
				if (null == convertView) {
					convertView = LayoutInflater.from(context).inflate(R.layout.kk_topic_top_view, parent, false);
					holder = new TopicTopHolder();
					holder.topicImage = (ImageView) convertView.findViewById(R.id.topic_image);
					holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
					holder.topicNum = (TextView) convertView.findViewById(R.id.topic_num);
					holder.topicContent = (TextView) convertView.findViewById(R.id.topic_content);
					convertView.setTag(holder);
				} else {
					holder = (TopicTopHolder) convertView.getTag();
				}
				// Items that are null, or that hold anything other than an ActivityInfo, leave the
				// card's views as they were.
				IndexedValue topic = items.get(position);
				if (topic != null && topic.value instanceof ActivityInfo) {
					ActivityInfo activityInfo = (ActivityInfo) topic.value;
					// The image is hidden when there is no link and shown again when the
					// recycled holder gets a topic with a link.
					if (TextUtils.isEmpty(activityInfo.link)) {
						holder.topicImage.setVisibility(View.GONE);
					} else {
						holder.topicImage.setVisibility(View.VISIBLE);
						imageLoader.loadImage(activityInfo.link, holder.topicImage);
					}
					holder.topicName.setText(RoomCommonUtils.wrapTopic(activityInfo.title));
					// The count line formats status into the kk_num_part string.
					holder.topicNum.setText(context.getString(R.string.kk_num_part, activityInfo.status));
					holder.topicContent.setText(activityInfo.cover);
				}
			}
		} else {
			// Footer and header rows come from the parent unchanged.
			convertView = view;
		}
		return convertView;
	}

	private static class TopicTopHolder {
		public ImageView topicImage;
		public TextView topicName;
		public TextView topicNum;
		public TextView topicContent;
	}

}
