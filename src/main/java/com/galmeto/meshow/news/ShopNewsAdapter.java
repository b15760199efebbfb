/*
 * Shows shop notification rows, each carrying an OrderProduct, in a paged list built on
 * LoadMoreAdapter. getView first lets the superclass draw the row and uses its view when it
 * returns one; otherwise type 0 rows are inflated and bound here. Tapping a row opens the shop web
 * page for product type 4 or the nobility shop for type 17, then clears the unread marker. Pages
 * hold 10 entries, offsets start at 0, and the load-more row uses view type 1.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ImageLoaderBase;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.room.struct.OrderProduct;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

public class ShopNewsAdapter extends LoadMoreAdapter<ListItem> {

	private int itemWidth = 0 ;
	private int itemHeight = 0 ;
	private ImageLoaderBase imageLoader;
	
	public ShopNewsAdapter(Context context) {
		super(context);
		
		// The image width is the screen width minus 20 density-independent units, and the height
		// keeps a 600:230 ratio, so a width of 600 px gives 230 px.
		itemWidth = (int) (AppConfig.screenWidth - 20 * AppConfig.density);
		itemHeight = itemWidth * 230 / 600;
		imageLoader = new ImageLoader(this.context, itemWidth, itemHeight);
		imageLoader.setPlaceholder(R.drawable.kk_bg_eeeeee);
		// Loaded images are not cached by this loader.
		imageLoader.setCacheEnabled(false);
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		// -1 means the superclass gave this position no type, so the row's own type field decides.
		if (viewType == -1) {
    		viewType = items.get(position).type;
    	}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Type 0 is the notification row and type 1 the load-more row returned by
		// getLoadMoreViewType.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		// A non-null view means the superclass has already produced this row.
		if (view != null) return view;
		
		int viewType = getItemViewType(position);
		ShopViewHolder holder;
		if (convertView == null) {
			holder = new ShopViewHolder();
			// Only type 0 gets a layout and holder here, and only type 0 is bound below.
			switch (viewType) {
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
			holder = (ShopViewHolder)view.getTag();
		}
		ListItem item = items.get(position);
		if (viewType == 0) {
			OrderProduct product = (OrderProduct)item.data;
			if (product != null) {
				holder.title.setText(product.title);
				// isNew 1 is the unread marker here, and cleared to 0 once tapped.
				if (product.isNew == 1) {
					holder.readFlag.setVisibility(View.VISIBLE);
				} else {
					holder.readFlag.setVisibility(View.INVISIBLE);
				}
				
				String time = "";
				// The message time gives the "time ago" text.
				long start = product.msgTime;
				time = RoomCommonUtils.formatTimeAgoDisplay(context, start);
				holder.time.setText(time);
				if (product.img != null) {
					String imgUrl = product.img;
					holder.image.setVisibility(View.VISIBLE);
					imageLoader.display(imgUrl, holder.image);
					// Forces the image view to the computed size so it matches the loader's target
					// dimensions; the cast requires a LinearLayout parent.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
					params.height = itemHeight;
					params.width = itemWidth;
					holder.image.setLayoutParams(params);
					
				} else {
					holder.image.setVisibility(View.GONE);
				}
				if (product.describe != null) {
					holder.message.setText(product.describe);
				} else {
					holder.message.setText("");
				}
				
				holder.viewMore.setVisibility(View.GONE);
				// The position travels in the tag, and the listener re-reads it and rechecks
				// bounds at tap time, since the list may have changed since binding.
				holder.itemRoot.setTag(position);
				holder.itemRoot.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						if (items == null || items.size() <= position)
							return;
						ListItem item = items.get(position);
						if (item != null && item.data != null && item.data instanceof OrderProduct) {
							OrderProduct product = (OrderProduct)item.data;
							// Type 4 opens the shop web page and type 17 opens the nobility
							// shop; other types only clear the unread marker.
							if (product.type == 4) {
								Intent intent = new Intent(context, ActionWebview.class);
								intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl());
								intent.putExtra("ActionWebview.title", context.getString(R.string.kk_kktv_shop_title));
								context.startActivity(intent);
							} else if (product.type == 17) {
								CommonUtil.openNobilityShop(context);
							}
							// Clearing isNew and refreshing hides the unread marker on the next
							// bind.
							if (product.isNew == 1) {
								product.isNew = 0;
								notifyDataSetChanged();
							}
						}
					}
				});
			}
		}
		return view;
	}
	
	class ShopViewHolder {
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
    	// True only when the result holds at least a full page and no more entries than the
    	// offset. For example, 10 entries at offset 10 or 20 count as last, while 5 entries at
    	// offset 10 do not.
    	return result.size() >= getPageSize() && result.size() <= offset;
    }

	@Override
	public int getLoadMoreViewType() {
		return 1;
	}

	@Override
	public int getInitialOffset() {
		// Paging starts from offset 0.
		return 0;
	}

	@Override
	public int getPageSize() {
		// Each page asks for 10 entries, and isLastPage compares against it.
		return 10;
	}
}
