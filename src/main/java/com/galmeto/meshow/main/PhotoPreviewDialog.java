/*
 * Shows a list of ComposedMessage entries as a full-screen swipeable photo dialog with a caption
 * and detail link for each page. setPhotos must run before show, since it copies the entries,
 * builds a fresh Dialog and binds the pager, adapter and page listener; show and dismiss do
 * nothing until then. Paging near the end asks a NameUserCard host for 10 more entries and sets
 * loadingMore, which blocks further requests until updatePhotos replaces the list, clears the flag
 * and records whether more exist. PhotoPagerAdapter reads the outer photos list, so updatePhotos
 * only needs notifyDataSetChanged.
 */
package com.galmeto.meshow.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.ComposedMessage;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;

import java.util.ArrayList;

public class PhotoPreviewDialog {

	private Activity activity;
	private Dialog dialog;
	private ArrayList<ComposedMessage> photos;
	private HackyViewPager pager;
	private TextView detailText;
	private TextView dynamicText;
	private ImageView playIcon;
	private int currentIndex;
	private PhotoPagerAdapter adapter;
	/**
	 * Set when a page request goes out and cleared by updatePhotos, so only one request is pending
	 * at a time.
	 */
	private boolean loadingMore = false;
	/**
	 * False stops onPageSelected from requesting more; updatePhotos sets it from each answer.
	 */
	private boolean hasMore = true;

	public PhotoPreviewDialog(Activity activity) {
		this.activity = activity;
		this.photos = new ArrayList<ComposedMessage>();
	}

	/**
	 * Each call makes a new Dialog and adapter, but the list object made in the constructor is
	 * kept and only its contents are replaced, so the adapter and updatePhotos share it.
	 */
	public PhotoPreviewDialog setPhotos(ArrayList<ComposedMessage> photos,
			int index) {
		if (null != this.photos) {
			this.photos.clear();
			this.photos.addAll(photos);
		}
		this.currentIndex = index;
		this.dialog = new Dialog(activity, R.style.Theme_PublishDialog);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOwnerActivity(activity);
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.kk_dynamic_photo_dialog, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bindViews(contentView);
		this.dialog.setContentView(contentView);
		return this;
	}

	public void show() {
		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public boolean isShowing() {
		if (null == dialog) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * A null or empty result still resets loadingMore and hasMore but leaves the shown pages
	 * untouched; before setPhotos has bound an adapter, only the flags are recorded.
	 */
	public void updatePhotos(ArrayList<ComposedMessage> photos, boolean hasMore) {
		loadingMore = false;
		this.hasMore = hasMore;
		if (null == photos || photos.size() == 0) {
			return;
		} else if (null != adapter && null != this.photos) {
			this.photos.clear();
			this.photos.addAll(photos);
			adapter.notifyDataSetChanged();
		}
	}

	public void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Adapter
	 * 
	 * 
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private Context context;

		/**
		 * The photos argument only sizes the cache, while getCount reads the outer list; positions
		 * beyond the initial size have no key, for which SparseArray.get returns null, so they
		 * load through Glide.
		 */
		public PhotoPagerAdapter(ArrayList<ComposedMessage> photos,
				Context applicationContext) {
			this.context = applicationContext;
			bitmapCache = new SparseArray<Bitmap>();
			for (int i = 0; i < photos.size(); i++) {
				bitmapCache.put(i, null);
			}
		}

		private SparseArray<Bitmap> bitmapCache;

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself, so a view matches only when it is
			// that same object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		/**
		 * Tags carry the loading view, the position and the shared cache into PhotoView under
		 * resource-id keys; a cached bitmap that is not recycled is shown at once, anything else
		 * is fetched with Glide and the spinner stays until it arrives.
		 */
		public View createPage(ViewGroup container, final int position) {

			View layout = View.inflate(context,
					R.layout.kk_dynamic_photo_view_item, null);

			final PhotoView photoView = (PhotoView) layout
					.findViewById(R.id.img);
			photoView.setTag(R.string.kk_family_idx_tag,
					layout.findViewById(R.id.loading_view));
			photoView.setTag(R.string.kk_rank_idx_tag, position);
			photoView.setTag(R.string.kk_news_idx_tag, bitmapCache);
			// Tapping a photo closes the whole preview.
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			if (bitmapCache.get(position) != null
					&& !bitmapCache.get(position).isRecycled()) {
				layout.findViewById(R.id.loading_view).setVisibility(View.GONE);
				photoView.setImageBitmap(bitmapCache.get(position));
			} else {
				final View loadingView = layout
						.findViewById(R.id.loading_view);
				// A null entry leaves the spinner showing and sends no request.
				if (photos.get(position) != null) {
                    // A flagged entry loads payload.imageUrl and an unflagged one loads
                    // target.imageUrl1280. The request is sized to AppConfig.screenWidth by
                    // AppConfig.fallbackWidth.
                    Glide.with(context).load(photos.get(position).flag ? photos.get(position).payload.imageUrl : photos.get(position).target.imageUrl1280).asBitmap().override(AppConfig.screenWidth, AppConfig.fallbackWidth).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							loadingView.setVisibility(View.GONE);
                            // PhotoView is told of the bitmap before it is set as the image.
                            photoView.onBitmapLoaded(resource);
							photoView.setImageBitmap(resource);

						}
					});
				}
			}
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return layout;
		}

		/**
		 * dispatchMessage is overridden, so every message sent here, whatever its what value, has
		 * the string of msg.obj passed to the media scanner as a file path.
		 */
		@SuppressLint("HandlerLeak")
		Handler scanHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				MediaScannerConnection.scanFile(PhotoPagerAdapter.this.context,
						new String[] { msg.obj.toString() }, null, null);
			}
		};

	}

	private void bindViews(View contentView) {
		dynamicText = (TextView) contentView.findViewById(R.id.dynamic_tv);
		detailText = (TextView) contentView.findViewById(R.id.detail_tv);
		playIcon = (ImageView) contentView.findViewById(R.id.play_view);
		playIcon.setVisibility(View.GONE);
		pager = (HackyViewPager) contentView
				.findViewById(R.id.photoview_scroll);
		adapter = new PhotoPagerAdapter(photos, activity);
		pager.setAdapter(adapter);
		// The start page is set before the listener is attached, so its caption is set by the
		// direct call that follows.
		pager.setCurrentItem(currentIndex);
		updateCaption(currentIndex);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				updateCaption(position);
				if (hasMore && !loadingMore && activity != null && activity instanceof NameUserCard) {
					int count = adapter.getCount(); 
					// Requests when fewer than three pages remain: with 10 pages, selecting
					// position 8 gives 10 - 8 = 2 and loads, while position 7 gives 3 and does
					// not.
					if (count - position < 3) {
						// The request asks for 10 entries starting at the host's postCount;
						// loadingMore stays set until updatePhotos runs.
						loadingMore = true;
						((NameUserCard)activity).loadPostNews(((NameUserCard)activity).postCount, 10, true);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Out-of-range positions or unbound views leave the caption as it is; otherwise flagged
	 * entries show the play icon, and an entry with a sender gets its description and a detail
	 * link, while one without clears both so the caption does not keep the previous sender.
	 */
	private void updateCaption(int position) {
		if (null == dynamicText || null == detailText || null == playIcon
				|| null == photos || photos.size() <= position) {
			return;
		}
		final ComposedMessage photo = photos.get(position);
		if (null != photo) {
			if (photo.flag) {
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.GONE);
			}
		}
		if (null != photo && null != photo.sender) {
			dynamicText.setText(photo.sender.getDescriptionText());
			detailText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new DynamicDetailDialog(activity).createDialog(photo.sender).show2();
				}
			});
		} else {
			dynamicText.setText("");
			detailText.setOnClickListener(null);
		}
	}

}
