package com.galmeto.meshow.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoaderBase;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.room.struct.ActivityItem;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

/**
 * Adapter for bulletin notices; type 0 rows show one ActivityItem, type 1 is the load-more row
 * supplied by the base adapter.
 */
public class NotifyNewsAdapter extends LoadMoreAdapter<ListItem> {

	private int itemWidth = 0 ;
	private int itemHeight = 0 ;
	private ImageLoaderBase imageLoader;
	
	public NotifyNewsAdapter(Context context) {
		super(context);
		
		// Image spans the screen less 20dp of margin; height keeps a 600:230 ratio, e.g. 1080px
		// wide at density 3 gives 1020 by 391.
		itemWidth = (int) (AppConfig.screenWidth - 20 * AppConfig.density);
		itemHeight = itemWidth * 230 / 600;
		imageLoader = new ImageLoader(this.context, itemWidth, itemHeight);
		imageLoader.setPlaceholder(R.drawable.kk_bg_eeeeee);
		// Caching is off for these banner images, so each display goes back to the loader without
		// a cached copy.
		imageLoader.setCacheEnabled(false);
	}
	
	@Override
	public int getItemViewType(int position) {
		// The base returns -1 for ordinary rows and its own type for the load-more row; only -1
		// falls through to the item's own type.
		int viewType = super.getItemViewType(position);
		if (viewType == -1) {
    		viewType = items.get(position).type;
    	}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values used here: 0 for notices, 1 for load more.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A non-null result means the base adapter drew the load-more row, so nothing below runs
		// for it.
		View view = super.getView(position, convertView, parent);
		if (view != null) return view;
		
		int viewType = getItemViewType(position);
		NotifyViewHolder holder;
		if (convertView == null) {
			holder = new NotifyViewHolder();
			switch (viewType) {
			// Only type 0 inflates a layout; the load-more row is already handled by the base, so
			// case 1 does nothing.
			case 0:
				view = LayoutInflater.from(context).inflate(R.layout.kk_news_notify_item, parent, false);
				holder.itemRoot = view.findViewById(R.id.news_notify_item_root);
				holder.viewMore = view.findViewById(R.id.news_viewmore);
				holder.title = (TextView)view.findViewById(R.id.news_title);			
		        holder.readFlag = (ImageView)view.findViewById(R.id.news_readflag);
				holder.time = (TextView)view.findViewById(R.id.news_time);
				holder.image = (ImageView)view.findViewById(R.id.news_image);
				holder.message = (TextView)view.findViewById(R.id.news_message);
				view.setTag(holder);
				break;
			case 1:
				break;
			default:
				break;
			}
		} else {
			view = convertView;
			// A recycled view always carries the holder set when it was first inflated, since only
			// type 0 reaches here.
			holder = (NotifyViewHolder)view.getTag();
		}
		ListItem item = items.get(position);
		if (viewType == 0) {
			ActivityItem activity = (ActivityItem)item.data;
			if (activity != null) {
				holder.title.setText(activity.title);
				// Flag 1 means unread: the marker stays visible until the row is tapped.
				if (activity.isNew == 1) {
					holder.readFlag.setVisibility(View.VISIBLE);
				} else {
					holder.readFlag.setVisibility(View.INVISIBLE);
				}
				String time = "";
				time = RoomCommonUtils.formatTimeAgoDisplay(context, activity.msgTime);
				
				holder.time.setText(time);
				// A null URL hides the image so a recycled row does not keep the previous picture.
				if (activity.img != null) {
					String imgUrl = activity.img;
					holder.image.setVisibility(View.VISIBLE);
					imageLoader.display(imgUrl, holder.image);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
					// Size is forced on every bind, so the layout's own size for this view is
					// always replaced.
					params.height = itemHeight;
					params.width = itemWidth;
					holder.image.setLayoutParams(params);
					
				} else {
					holder.image.setVisibility(View.GONE);
				}
				// A null content clears the text, so a recycled row does not show the previous
				// message.
				if (activity.message != null) {
					holder.message.setText(activity.message);
				} else {
					holder.message.setText("");
				}
				
				if (TextUtils.isEmpty(activity.activityUrl)) {
					holder.viewMore.setVisibility(View.GONE);
				} else {
					holder.viewMore.setVisibility(View.VISIBLE);
				}
				// Both clickable views carry the row position; the shared listener reads it back
				// as an Integer.
				holder.itemRoot.setTag(position);
				holder.viewMore.setTag(position);
				holder.itemRoot.setOnClickListener(itemClickListener);
				holder.viewMore.setOnClickListener(itemClickListener);
			} else {
				// Without data the listeners are cleared so a recycled row does not open the
				// previous notice.
				holder.itemRoot.setOnClickListener(null);
				holder.viewMore.setOnClickListener(null);
			}
		}
		return view;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			// The list can shrink between binding and tapping; a stale position past the end is
			// ignored.
			if (items == null || items.size() <= position)
				return;
			ListItem item = items.get(position);
			if (item != null && item.data != null && item.data instanceof ActivityItem) {
				ActivityItem activity = (ActivityItem)item.data;
				// Only notices with a URL open the web page; the share extras reuse the notice's
				// title, content, image and link.
				if (!TextUtils.isEmpty(activity.activityUrl)) {
					Intent intent = new Intent(context, ActionWebview.class);
					intent.putExtra("ActionWebview.url", activity.activityUrl);
					intent.putExtra("ActionWebview.title", context.getString(R.string.kk_news_bulletin));
					intent.putExtra(
		        			"com.galmeto.meshow.ActionWebview.shareTitle",
		        			activity.title);
					intent.putExtra(
		        			"com.galmeto.meshow.ActionWebview.shareContent",
		        			activity.message);
					intent.putExtra(
		        			"com.galmeto.meshow.ActionWebview.shareImageUrl",
		        			activity.img);
					intent.putExtra(
		        			"com.galmeto.meshow.ActionWebview.shareUrl",
		        			activity.activityUrl);
					intent.putExtra("enterFrom", CommonUtil.buildChannelPath(null,"Message.Bulletin"));
					context.startActivity(intent);

					StatRemark
							.insertActivityRemark(
									context,
									"143",
									"14302",
									(int) activity.id,
									activity.activityUrl);
				}
				// Tapping clears the unread flag in memory and redraws so the marker disappears at
				// once.
				if (activity.isNew == 1) {
					activity.isNew = 0;
					notifyDataSetChanged();
				}
			}
		}
		
	};
	
	class NotifyViewHolder {
		View itemRoot;
		View viewMore;
		TextView title;
		ImageView readFlag;
		TextView time;
		ImageView image;
		TextView message;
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
	protected boolean isLastPage(List<ListItem> result, int offset) {
    	// Last page when a full page came back yet the count does not exceed the offset, e.g. 10
    	// results at offset 10.
    	return result.size() >= getPageSize() && result.size() <= offset;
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
	public int getPageSize() {
		return 10;
	}
}
