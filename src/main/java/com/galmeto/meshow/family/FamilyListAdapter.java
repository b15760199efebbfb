/*
 * Feeds a paged ListView of family summaries, with two trailer rows added while more pages remain:
 * a progress row at index size and a text row at size+1. Binding the progress row is what fetches
 * the next page through requestNextPage, guarded by the loading flag. Results come back through
 * appendList and failures through showLoadFailed. Both clear loading and redraw. onEnd releases
 * the context and the list and flushes the queued requests.
 */
package com.galmeto.meshow.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.FamilySummary;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;

public class FamilyListAdapter extends BaseAdapter implements StateListener {
	private static final String TAG = FamilyListAdapter.class.getSimpleName();
	/**
	 * The three row kinds returned by getItemViewType; getViewTypeCount returns 3 to match them.
	 */
	private final int TYPE_ITEM = 0;
	private final int TYPE_LOAD_PROGRESS = 1;
	private final int TYPE_LOAD_TEXT = 2;
	private boolean loadFailed;
	/**
	 * Poster size in pixels, worked out once in the constructor and applied to every item row.
	 */
	private int imageHeight;
	private int imageWidth;

	private Context context;
	/**
	 * The row count the list sees: the item count, plus 2 while more pages remain.
	 */
	private int itemCount;

	private ArrayList<FamilySummary> familyList;
	private DeviceInfo screenSize;
	private ViewGroup.LayoutParams imageLayoutParams;
	/**
	 * Passed to Glide's override as the decode size, apart from the layout size set on the view.
	 */
	private final int imageWidthDp = 300;
	private final int imageHeightDp = 200;

	/**
	 * Holds the page requests so onEnd can flush them.
	 */
	private PendingRequestQueue dataLoader = new PendingRequestQueue();

	/**
	 * Set while a page request is pending; it stops the progress row from requesting the same page
	 * again on every rebind.
	 */
	private boolean loading;

	public FamilyListAdapter(Context context) {
		this.context = context;
		familyList = new ArrayList<FamilySummary>();
		screenSize = new DeviceInfo(this.context);
		try {
			// Two columns across the screen minus 35 dp of spacing, at a 3:2 ratio. For width 1080
			// and density 3: (1080 − 105) / 2 = 487.5 → 487, and ceil(487 × 2 / 3.0) = 325. If
			// Integer.valueOf throws NumberFormatException, both sizes stay 0.
			imageWidth = (int) ((Integer.valueOf(screenSize.screenWidth) - 35.0F * AppConfig.density) / 2);
			double tempHeight = Math.ceil(imageWidth * 2 / 3.0);
			imageHeight = (int) (tempHeight);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stays 0 until the first appendList.
	 */
	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}

	/**
	 * With 20 items: index 20 is the progress row, 21 the text row, and 0–19 are items.
	 */
	@Override
	public int getItemViewType(int position) {

		if (position == familyList.size()) {
			return TYPE_LOAD_PROGRESS;
		} else if (position >= familyList.size()) {
			return TYPE_LOAD_TEXT;
		} else {
			return TYPE_ITEM;
		}
	}

	/**
	 * An empty page while loading means no more data, so the two trailer rows are dropped: 40
	 * items with itemCount 42 become 40.
	 */
	public void appendList(ArrayList<FamilySummary> favoriteActorsList, int totalCount) {
		if (favoriteActorsList != null && favoriteActorsList.size() == 0 && loading) {
			this.itemCount = itemCount - 2;
			loading = false;
			notifyDataSetChanged();
		} else {
			// A null page, or one whose entries all already exist (by equals), adds nothing and
			// only clears loading. A non-empty list reaching here while not loading also lands
			// here, since containsAll of an empty list is true.
			if (favoriteActorsList == null || familyList.containsAll(favoriteActorsList)) {
				loading = false;
				notifyDataSetChanged();
			} else {
				DebugLog.info(TAG, "appendList->" + favoriteActorsList.size());
				familyList.addAll(favoriteActorsList);
				// 未加载完时末尾多出两项：加载进度和提示文字
				if(familyList.size() >= totalCount){
					itemCount = familyList.size();
				}else{
					itemCount = familyList.size() + 2;
				}
				loading = false;
				notifyDataSetChanged();
			}
		}
	}

	private boolean isEndPosition(int pos) {
		DebugLog.info(TAG, "pos==" + pos + ",size=" + familyList.size());
		return pos >= familyList.size() ? true : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		FamilyItemHolder familyItemHolder = null;
		LoadMoreProgressHolder moreProgressHolder = null;
		LoadMoreTextHolder moreTextHolder = null;
		if (convertView == null) {
			if (type == TYPE_ITEM) {
				convertView = LayoutInflater.from(context).inflate(
											R.layout.kk_family_list_item, parent, false);
				familyItemHolder = new FamilyItemHolder();
				familyItemHolder.clickArea = convertView.findViewById(R.id.click_area);
				familyItemHolder.actorNumText = (TextView) convertView.findViewById(R.id.actor_num_text);
				familyItemHolder.familyNameText = (TextView) convertView.findViewById(R.id.family_name);
				familyItemHolder.leaderText = (TextView) convertView.findViewById(R.id.leader_text);
				familyItemHolder.memberNumText = (TextView) convertView.findViewById(R.id.member_num_text);
				familyItemHolder.posterImage = (ImageView) convertView.findViewById(R.id.poster_image);
				convertView.setTag(familyItemHolder);

				// The index is rewritten on every bind (also on reuse, below), so the listener
				// opens the family the row shows now, not the one it was inflated for.
				familyItemHolder.clickArea.setTag(R.string.kk_family_idx_tag, position);
				familyItemHolder.clickArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isEndPosition(position)) {
							int tag = (Integer) v.getTag(R.string.kk_family_idx_tag);
							FamilySummary f = familyList.get(tag);
							Intent intent = new Intent(context, FamilyInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("familyId", f.familyId);
							intent.putExtras(bundle);
							context.startActivity(intent);
							// The stat record is written after the activity is started, using the
							// same family id.
							StatRemark.insertFamilyRemark(context, "122", "12202", f.familyId);
						}
					}
				});
				familyItemHolder.cornerText = (TextView) convertView.findViewById(R.id.kk_family_corner_tv);
			} else if (type == TYPE_LOAD_PROGRESS) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_item_loadmore_progress, parent, false);
				moreProgressHolder = new LoadMoreProgressHolder();
				moreProgressHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_more_progress);
				convertView.setTag(moreProgressHolder);
			} else if (type == TYPE_LOAD_TEXT) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_item_loadmore_text, parent, false);
				moreTextHolder = new LoadMoreTextHolder();
				moreTextHolder.text = (TextView) convertView.findViewById(R.id.loading_more_info);
				convertView.setTag(moreTextHolder);
			}
		} else {
			if (type == TYPE_ITEM) {
				familyItemHolder = (FamilyItemHolder) convertView.getTag();
				familyItemHolder.clickArea.setTag(R.string.kk_family_idx_tag, position);
			} else if (type == TYPE_LOAD_PROGRESS) {
				moreProgressHolder = (LoadMoreProgressHolder) convertView.getTag();
			} else {
				moreTextHolder = (LoadMoreTextHolder) convertView.getTag();
			}
		}

		// Binding this row is the trigger for paging. After a failure the spinner is hidden and
		// nothing is requested until loadFailed is cleared.
		if (type == TYPE_LOAD_PROGRESS) {
			DebugLog.info(TAG, "loading more item->" + position);
			if (loadFailed) {
				moreProgressHolder.progressBar.setVisibility(View.GONE);
			} else {
				moreProgressHolder.progressBar.setVisibility(View.VISIBLE);
				if (!loading) {
					loading = true;
					requestNextPage();
				}
			}
		} else if (type == TYPE_LOAD_TEXT) {
			DebugLog.info(TAG, "loading more item->" + position);
			// Showing the failure text resets loadFailed, so the next bind of the progress row
			// requests again.
			if (loadFailed) {
				loadFailed = false;
				moreTextHolder.text.setVisibility(View.VISIBLE);
				moreTextHolder.text.setText(R.string.kk_load_failed);
			} else {
				moreTextHolder.text.setVisibility(View.VISIBLE);
				moreTextHolder.text.setText(R.string.kk_loading);
				// Only sets the flag; the request itself is made by the progress row.
				if (!loading) {
					loading = true;
				}
			}
		} else {

			FamilySummary f = familyList.get(position);
			familyItemHolder.leaderText.setText(Html.fromHtml(context.getString(R.string.kk_family_shaikh_pre, f.leaderName)));
			familyItemHolder.actorNumText.setText(Html.fromHtml(context.getString(R.string.kk_family_actor_number, f.actorNum)));
			familyItemHolder.memberNumText.setText(Html.fromHtml(context.getString(R.string.kk_family_member_number, f.memberNum)));
			familyItemHolder.familyNameText.setText(f.familyName);
			DebugLog.debug(TAG, ">>>>>>>>>>>>>>>>>>width = " + screenSize.screenWidth + ", height = " + screenSize.screenHeight);
			// The size is forced on every bind, because recycled views may carry other layout
			// params.
			imageLayoutParams = familyItemHolder.posterImage.getLayoutParams();
			imageLayoutParams.width = imageWidth;
			imageLayoutParams.height = imageHeight;
			familyItemHolder.posterImage.setLayoutParams(imageLayoutParams);

			// An empty URL shows the placeholder drawable directly, without going through Glide.
			if (!TextUtils.isEmpty(f.posterUrl)) {
				familyItemHolder.posterImage.setVisibility(View.VISIBLE);
				Glide.with(context).load(f.posterUrl).asBitmap().placeholder(R.drawable.kk_family_bill_bg).override(imageWidthDp, imageHeightDp)
						.into(familyItemHolder.posterImage);
			} else {
				familyItemHolder.posterImage.setVisibility(View.VISIBLE);
				familyItemHolder.posterImage.setImageResource(R.drawable.kk_family_bill_bg);
			}

			if (f.hasCorner) {
				familyItemHolder.cornerText.setVisibility(View.VISIBLE);
				familyItemHolder.cornerText.setText(f.cornerText);
				// Colours are matched as exact hex strings without '#'; any other value leaves the
				// background as it was.
				if (TextUtils.equals(f.cornerColor, "984AFF")) {
					familyItemHolder.cornerText.setBackground(context.getResources().getDrawable(R.drawable.kk_family_corner_shape_purple));
				} else if (TextUtils.equals(f.cornerColor, "FF3C3C")) {
					familyItemHolder.cornerText.setBackground(context.getResources().getDrawable(R.drawable.kk_family_corner_shape_red));
				} else if (TextUtils.equals(f.cornerColor, "FFB03B")) {
					familyItemHolder.cornerText.setBackground(context.getResources().getDrawable(R.drawable.kk_family_corner_shape_gold));
				}
			} else {
				familyItemHolder.cornerText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Requests 20 entries starting at the current count: with 40 loaded, offset 40, count 20. A
	 * null task isn't queued, and loading then stays set.
	 */
	private void requestNextPage() {
		ServerTask task = HttpManager.getInstance().requestGiftInfo(familyList.size(), 20);
		if (task != null) {
			dataLoader.addRequest(task);
		}
	}

	/**
	 * Clears loading and sets loadFailed, then redraws so the progress row hides its spinner and
	 * the text row shows the failure.
	 */
	public void showLoadFailed() {
		loading = false;
		loadFailed = true;
		notifyDataSetChanged();
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onBegin() {
	}

	/**
	 * Nulls the context and the list, so the adapter must not be bound again afterwards.
	 */
	@Override
	public void onEnd() {
		this.context = null;
		this.itemCount = 0;
		if (familyList != null) {
			familyList.clear();
		}
		familyList = null;
		dataLoader.flushRequests();
	}

	/**
	 * Only redraws the list.
	 */
	@Override
	public void onCancel() {
		notifyDataSetChanged();
	}

	@SuppressLint("CutPasteId")
	private class FamilyItemHolder {
		TextView actorNumText;
		TextView leaderText;
		TextView memberNumText;
		TextView familyNameText;
		ImageView posterImage;
		View clickArea;
		TextView cornerText;
	}

	private class LoadMoreProgressHolder {
		ProgressBar progressBar;
	}

	private class LoadMoreTextHolder {
		TextView text;
	}
}
