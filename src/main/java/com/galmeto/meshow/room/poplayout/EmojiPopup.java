/*
 * Shows a paged emoji picker. setEmojis splits the list into pages of up to ten items, each a
 * five-column RecyclerView grid, and places them in a ViewPager with one indicator dot per page.
 * Turning pages moves the selected state to the matching dot. Tapping an emoji sends an expression
 * request built by MessageJson through the RoomEventListener and records a stat entry. createView
 * must be called before setEmojis, because initPager creates the page and indicator lists and the
 * adapter that setEmojis fills.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.AnimationItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.net.message.MessageJson;

import java.util.ArrayList;
import java.util.List;

public class EmojiPopup implements PopupContent {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<View> pages;
	protected int pageCount;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private PagerAdapter pagerAdapter;
	private List<View> indicatorViews;
	private RoomEventListener listener;

	public EmojiPopup(Context context, RoomEventListener eventListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = eventListener;

	}

	/**
	 * Page views are built ahead of time by setEmojis, so the adapter only attaches and detaches
	 * them.
	 */
	private void initPager() {
		indicatorViews = new ArrayList<View>();

		pages = new ArrayList<View>();
		pagerAdapter = new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view itself is returned as the item key, and isViewFromObject then
				// matches it by identity.
				View view = pages.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				if (object instanceof View) {
					container.removeView((View) object);
				}
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public int getItemPosition(Object object) {
				// The default PagerAdapter result keeps each attached page at its position when
				// notifyDataSetChanged runs, so new pages are added without rebuilding existing
				// ones.
				return super.getItemPosition(object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only the dot at the selected position is left selected.
				for (int i = 0; i < indicatorViews.size(); i++) {
					View view = indicatorViews.get(i);
					if (position == i) {
						view.setSelected(true);
					} else {
						view.setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Every dot after the first gets a 7dp left margin, which spaces the dots without a leading
	 * gap.
	 */
	private void addIndicator(int index) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.kk_date_emoji_index_selector);
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (index > 0) {
			margin.leftMargin = CommonUtil.dpToPx(7.0F);
		}
		imageView.setLayoutParams(margin);
		indicatorViews.add(imageView);
		indicatorLayout.addView(imageView);
	}

	public void setEmojis(List<AnimationItem> list) {
		if (list != null) {
			pages.clear();
			// The float division is rounded up to whole pages: 23 emojis give ceil(2.3) = 3 pages,
			// and an empty list gives none.
			pageCount = (int) Math.ceil((float) list.size() / 10);
			for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
				List<AnimationItem> pageItems = new ArrayList<>();
				for (int count = 0; count < 10; count++) {
					// Page k takes items 10k to 10k+9. On the last page of 23 items, indices 20 to
					// 22 are added and index 23 ends the loop.
					int index = pageIndex * 10 + count;
					if (index >= list.size()) {
						break;
					}
					pageItems.add(list.get(index));
				}
				// viewPager is passed as parent only for its layout params; the view is not
				// attached here, and the pager adapter attaches it later.
				RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.kk_date_emoji_page, viewPager, false);
				EmojiPage emojiPage = new EmojiPage(recyclerView, pageIndex);
				emojiPage.setItems(pageItems);
				pages.add(recyclerView);
				if (pagerAdapter != null) {
					pagerAdapter.notifyDataSetChanged();
				}
				// The indicator index matches the page just added, so only the first page's dot
				// has no margin.
				addIndicator(pages.size() - 1);
			}
			// onPageSelected does not fire for the initial page, so the first dot is selected
			// here.
			if (indicatorViews.size() > 0) {
				indicatorViews.get(0).setSelected(true);
			}
		}
	}


	@Override
	public View createView() {
		View view = inflater.inflate(R.layout.kk_date_moji_pop, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.index_parent);
		initPager();
		return view;
	}

	@Override
	public void release() {

	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getDefaultWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getDefaultHeight() {
		return CommonUtil.dpToPx(205.0F);
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

	/**
	 * Wraps one page's grid. It has five columns, so a full page of ten emojis forms two rows.
	 */
	private class EmojiPage {
		private RecyclerView recyclerView;
		private EmojiPageAdapter adapter;
		private int pageIndex;
		private List<AnimationItem> items;

		public EmojiPage(RecyclerView recyclerView, int index) {
			this.recyclerView = recyclerView;
			this.pageIndex = index;
			adapter = new EmojiPageAdapter();
			recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(adapter);
		}

		public void setItems(List<AnimationItem> list) {
			this.items = list;
			if (list != null) {
				adapter.setEmojis(list);
			}
		}

	}

	private class EmojiPageAdapter extends RecyclerView.Adapter {
		private List<AnimationItem> emojis = new ArrayList<>();

		public EmojiPageAdapter() {
		}

		/**
		 * Copies the given items into the adapter's own list, replacing any earlier contents.
		 */
		public void setEmojis(List<AnimationItem> list) {
			if (emojis != null) {
				emojis.clear();
				emojis.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.kk_date_emoji_item, parent, false);
			return new EmojiViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder != null) {
				AnimationItem emoji = emojis.get(position);
				if (holder instanceof EmojiViewHolder) {
					((EmojiViewHolder) holder).bind(emoji);
				}
			}
		}

		@Override
		public int getItemCount() {
			return emojis.size();
		}

		private class EmojiViewHolder extends RecyclerView.ViewHolder {
			private ImageView emojiIcon;
			private TextView emojiNameText;

			public EmojiViewHolder(View itemView) {
				super(itemView);
				emojiIcon = (ImageView) itemView.findViewById(R.id.emoji);
				emojiNameText = (TextView) itemView.findViewById(R.id.emoji_name);
				emojiIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The item comes from the view tag set in bind. This one listener per
						// holder therefore always acts on whichever emoji is bound after
						// recycling.
						Object object = view.getTag();
						if (object != null && object instanceof AnimationItem) {
							AnimationItem emoji = (AnimationItem) object;
							if (listener != null) {
								listener.onTitleChanged(MessageJson.requestExpressionSend(emoji.emojiId, emoji.frameCount));
							}
							// The stat entry is recorded even when no listener is set.
							StatRemark.insertRemarkArgs("323", "32301", new String[]{"emojiId", emoji.emojiId + ""});
						}
					}
				});
			}

			public void bind(AnimationItem emoji) {
				emojiIcon.setTag(emoji);
				if (emoji != null) {
					// The image is loaded only when emojiUrl is non-empty, using resultUrl as a
					// 45dp square; the name text shows animationUrl.
					if (!TextUtils.isEmpty(emoji.emojiUrl)) {
						ImageLoaderHelper.loadSquareImage(context, CommonUtil.dpToPx(45.0F), emoji.resultUrl, emojiIcon);
					}
					emojiNameText.setText(emoji.animationUrl);
				}
			}
		}
	}
}
