/*
 * Shows a horizontal strip of photo thumbnails, optionally followed by an add button, and decodes
 * bitmaps only for an index range near the viewport. setPhotoList, addPhoto and deletePhoto keep
 * the child views and photoList in step and then recompute firstIdx and lastIdx, while
 * onScrollChanged moves that range as the user scrolls. Range changes go to the loader through
 * prepareDecode and single indexes through requestDecode. PhotoLoaderCallback bridges back:
 * decodeBitmap reads the cached file or starts a download, and onBitmapDecoded shows the result.
 * The StateListener callbacks reset images, request them again, or release everything.
 */
package com.galmeto.meshow.main.mynamecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class PhotoScroller extends HorizontalScrollView implements StateListener {

	private final String tag = "PhotoScroller";
	private Context context;
	private LinearLayout container;
	private ArrayList<Photo> photoList;
	/**
	 * Inclusive range of photo indexes handed to the loader; both are -1 when no photos are
	 * tracked, which makes the loops over the range run zero times.
	 */
	private int firstIdx = -1, lastIdx = -1;
	/**
	 * Viewport width used for index math: the measured width minus a 15dp margin, with the screen
	 * width minus that margin used until the first measure.
	 */
	private int scrollWidth;
	/**
	 * Computed once per process from the screen size. Example: a 1080px screen at density 3 gives
	 * (1080 - 45) / 5 + 15 = 222px, so about 4.7 items fit in a 1035px viewport.
	 */
	private static int itemWidth = (int) ((AppConfig.screenWidth - 15.0F * AppConfig.density) / 5.0F + 5.0F * AppConfig.density); // item的宽度
	private OnClickListener photoClickListener;
	private OnLongClickListener photoLongClickListener;
	private boolean hasAddButton;
	/**
	 * Height-to-width ratio applied to every image; at 1 the images are square.
	 */
	private double scaleRatio = 1f;
	private BitmapCacher loader;
	private PhotoLoaderCallback loadCallback;

	private Handler handler;

	public PhotoScroller(Context context) {
		super(context);
		handler = new Handler();
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		this.context = context;
		initViews();
	}

	public PhotoScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		this.context = context;
		initViews();
	}

	private void initViews() {
		DebugLog.verbose(tag, "initViews");
		container = new LinearLayout(context);
		addView(container);
		photoList = new ArrayList<Photo>();
		loadCallback = new PhotoLoaderCallback();
		loader = new BitmapCacher(loadCallback);
		loader.setOnBitmapReleaseListener(new BitmapCacher.OnBitmapReleaseListener() {
			@Override
			public void onBitmapReleased(int idx) {
				// The add button sits at index photoList.size(), after every photo, so a release
				// event for it is ignored and its add image stays.
				if (!hasAddButton || idx != photoList.size()) {
					setDefaultImg(idx);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Set only on the first measure that has a width, so later layout passes do not change it.
		if (scrollWidth == 0 && getWidth() != 0) {
			scrollWidth = (int) (getWidth() - 15.0F * AppConfig.density);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// getMinIdx never returns -1, while getMaxIdx returns -1 for an empty list; lastIdx then
		// keeps its earlier value.
		int min = getMinIdx();
		int max = getMaxIdx();
		if (min != -1) {
			firstIdx = min;
		}

		if (max != -1) {
			lastIdx = max;
		}
		DebugLog.verbose(tag, "onScrollChanged:" + firstIdx + "->" + lastIdx);
		loader.prepareDecode(firstIdx, lastIdx);
	}

	/**
	 * Index of the last item reaching into the viewport, clamped to the last photo, so the add
	 * button is never included and an empty list gives -1. Example: scrollX 444, scrollWidth 1035,
	 * itemWidth 222 give x = 1479, remainder 147, so max = 6; an exact multiple such as x = 1332
	 * gives 5, since item 6 would only start at the edge.
	 */
	private int getMaxIdx() {
		int scrollX = getScrollX();
		int x = scrollX + scrollWidth;
		int max = 0;
		if (x % itemWidth == 0) {
			max = x / itemWidth - 1;
		} else {
			max = x / itemWidth;
		}
		if (max >= photoList.size()) {
			max = photoList.size() - 1;
		}
		return max;
	}

	/**
	 * One item before the item at the left edge, floored at 0, so one extra photo on the left is
	 * decoded ahead. Example: scrollX 444 with itemWidth 222 gives 2 - 1 = 1.
	 */
	private int getMinIdx() {
		int scrollX = getScrollX();
		int min = scrollX / itemWidth - 1;
		if (min < 0) {
			min = 0;
		}
		return min;
	}

	private Bitmap loadPhotoBitmap(final int idx) {
		Bitmap bmp = null;
		final String url;
		// A request queued before a scroll can arrive after its index has left the range;
		// returning null skips work for an item that is not tracked.
		if (idx < firstIdx || idx > lastIdx) {
			DebugLog.error(tag, "decodeBitmap but " + idx + " has scroll out:" + firstIdx + "->" + lastIdx);
			return bmp;
		}

		if (idx < 0 || idx >= photoList.size()) {
			return bmp;
		}

		url = photoList.get(idx).thumbUrl;
		if (url == null || url.equals("") || !url.startsWith("http://") || !CommonUtil.isSdCardMounted()) {
			DebugLog.verbose(tag, "no sdcard or url error =>" + url);
			return bmp;
		}

		// 从缓存查找bitmap
		final String filePath = AppConfig.pictureCacheDir + url.hashCode();
		File file = new File(filePath);
		if (file.exists()) {
			// A file still in the download queue may be partial, so it is not decoded and the item
			// keeps its current image.
			if (DownloadManager2.getInstance().isQueued(url)) {
				DebugLog.error(tag, "the photo is downloading -" + url);
				return bmp;
			}

			try {
				bmp = BitmapFactory.decodeFile(filePath);
				if (bmp != null) {
					return bmp;
				}
			} catch (OutOfMemoryError e) {
				// The toast is posted through the handler created with the view.
				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showShortToastById(context, R.string.kk_error_oom);
					}
				});
				e.printStackTrace();
				return null;
			}

			// 删除图片重新下载
			DebugLog.verbose(tag, "bad im file and delete it ,download it again");
			// Reached only when decodeFile returned null; the item shows the default image until a
			// later decode request succeeds.
			file.delete();
			DownloadTask task = new DownloadTask(url, filePath);
			DownloadManager2.getInstance().startDownload(task);
			// Posting through handler makes the view change run on the looper this view was
			// created on, whichever thread called this method.
			handler.post(new Runnable() {
				@Override
				public void run() {
					setDefaultImg(idx);
				}
			});

		} else {// 从网络加载
			DownloadTask task = new DownloadTask(url, filePath);
			DownloadManager2.getInstance().startDownload(task);
			handler.post(new Runnable() {
				@Override
				public void run() {
					setDefaultImg(idx);
				}
			});
		}
		return bmp;
	}

	private void updatePhotoView(final int idx, final Bitmap bmp) {
		DebugLog.verbose(tag, ">>updatePhoto->" + idx);

		// A recycled bitmap cannot be drawn, so it is dropped just like null.
		if (bmp == null || bmp.isRecycled()) {
			DebugLog.error(tag, "updatePhoto but bmp null");
			return;
		}

		// The same range check as in loadPhotoBitmap, repeated because the range may have moved
		// while the bitmap was decoding.
		if (idx < firstIdx || idx > lastIdx) {
			DebugLog.error(tag, "updatePhoto but " + idx + " has scroll out:" + firstIdx + "->" + lastIdx);
			return;
		}

		View item = getChildView(idx);
		if (item == null) {
			DebugLog.error(tag, "updatePhotoView getChild at " + idx + " == null");
			return;
		}
		ImageView photo = (ImageView) item.findViewById(R.id.photo_img);
		adjustLayoutParams(photo);
		if (photo != null) {
			photo.setImageBitmap(bmp);
		}

	}

	/**
	 * Resets one item to the placeholder; used when a bitmap is released, when a download starts,
	 * and for each tracked item in resetVisiblePhotos.
	 */
	private void setDefaultImg(int idx) {
		DebugLog.verbose(tag, "setDefaultImg->" + idx);

		View item = getChildView(idx);
		if (item == null) {
			DebugLog.error(tag, "setDefaultImg " + idx + " but view == null");
			return;
		}
		ImageView photo = (ImageView) item.findViewById(R.id.photo_img);
		adjustLayoutParams(photo);
		photo.setImageResource(R.drawable.kk_dynamic_img_default);

	}

	private void adjustLayoutParams(ImageView photo) {
		// The cast requires the image's parent in the item layout to be a FrameLayout; width is
		// fixed to itemWidth and height to itemWidth times scaleRatio.
		FrameLayout.LayoutParams lp = (LayoutParams) photo.getLayoutParams();
		lp.height = (int) (itemWidth * scaleRatio);
		lp.width = itemWidth;
		photo.setLayoutParams(lp);
	}

	private View getChildView(int idx) {
		View view = null;
		// Indexes outside the children, including -1, give null, which both callers check before
		// use.
		if (container != null && (idx >= 0 && idx < container.getChildCount())) {
			view = container.getChildAt(idx);
		} else {
			DebugLog.error(tag, "updatePhotoView can't getChild at " + idx);
			return view;
		}
		return view;
	}

	@SuppressLint("InflateParams")
	public void setPhotoList(ArrayList<Photo> photolist, boolean hasAddBtn) {
		DebugLog.verbose(tag, "setPhotoList-" + hasAddBtn + ",scrollWidth=" + scrollWidth);
		// 加入新数据，清除旧数据
		if (this.photoList != null && this.photoList.size() > 0) {
			this.photoList.clear();
		}
		if (container != null && container.getChildCount() > 0) {
			container.removeAllViews();
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		if (photolist != null) {
			this.photoList.addAll(photolist);
			// Each photo's frame carries its Photo as the view tag, so the click listeners can
			// tell which photo was touched.
			for (Photo node : photolist) {
				View view = inflater.inflate(R.layout.kk_meshow_namecard_photo_item, null);
				View photoFrame = view.findViewById(R.id.photoFrame);
				photoFrame.setTag(node);
				photoFrame.setOnClickListener(photoClickListener);
				photoFrame.setOnLongClickListener(photoLongClickListener);
				container.addView(view);
			}
		}

		hasAddButton = hasAddBtn;
		if (hasAddBtn) {
			hasAddButton = hasAddBtn;
			// The add button reuses the photo item layout, but its click listener is on the image
			// itself, it carries no tag, and it never enters photoList.
			View view = inflater.inflate(R.layout.kk_meshow_namecard_photo_item, null);
			ImageView imgView = (ImageView) view.findViewById(R.id.photo_img);
			adjustLayoutParams(imgView);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setImageResource(R.drawable.kk_add_photo_img_pressed);
			imgView.setOnClickListener(photoClickListener);
			container.addView(view);
		}

		if (scrollWidth == 0) {
			scrollWidth = (int) (AppConfig.screenWidth - 15.0F * AppConfig.density);
		}

		// 分析显示的范围，取消里该范围后的正在解码的item
		firstIdx = getMinIdx();
		lastIdx = getMaxIdx();

		DebugLog.verbose(tag, "setPhotoList:" + firstIdx + "->" + lastIdx);
		loader.prepareDecode(firstIdx, lastIdx);
		// An empty photoList makes lastIdx -1; prepareDecode has already received that range, and
		// no decode is requested.
		if (lastIdx == -1 || firstIdx == -1) {
			return;
		}
		
		for (int idx = firstIdx; idx <= lastIdx; idx++) {
			loader.requestDecode(idx);
		}

	}

	public void clearPhotos() {
		// The range is cleared first, so resetVisiblePhotos only clears the loader cache and does
		// not touch views that are about to be removed.
		lastIdx = -1;
		firstIdx = -1;
		resetVisiblePhotos();
		if (photoList != null) {
			photoList.clear();
		}
		container.removeAllViews();
	}

	private void releaseResources() {
		// After this method the loader and photoList are null, so no other method of this view may
		// be called.
		resetVisiblePhotos();

		if (container != null) {
			container.removeAllViews();
		}
		photoClickListener = null;
		photoLongClickListener = null;

		if (photoList != null) {
			photoList.clear();
			photoList = null;
		}

		loadCallback = null;
		if (loader != null) {
			loader.release();
			loader = null;
		}

	}

	public void updatePhotoByUrl(String url) {
		DebugLog.info(tag, "updatePhoto->" + url);
		if (TextUtils.isEmpty(url)) {
			DebugLog.error(tag, "updatePhoto but url error->" + url);
			return;
		}

		int idx = -1;

		// Only the tracked range is searched, so a URL for a photo outside it is ignored; with
		// lastIdx -1 the loop does not run.
		for (int i = Math.max(0, firstIdx); i <= lastIdx; i++) {
			Photo photo = photoList.get(i);
			if (photo != null && url.equals(photo.thumbUrl)) {
				idx = i;
				break;
			}
		}

		DebugLog.info(tag, "idx=" + idx);
		if (idx == -1) {
			DebugLog.error(tag, firstIdx + "->" + lastIdx + " updatePhoto by url:" + url + " but photo Idx not show currently");
			return;
		}

		loader.requestDecode(idx);

	}

	public void setPhotoCilckListener(OnClickListener l) {
		photoClickListener = l;
	}

	public void setPhotoLongClickListener(OnLongClickListener l) {
		photoLongClickListener = l;
	}

	@SuppressLint("InflateParams")
	public void addPhoto(Photo photo) {
		// With an add button the container has one more child than photoList, so only then is a
		// photo added; its view goes in at index photoSize, just before the button.
		int photoSize = photoList.size();
		int viewCount = container.getChildCount();
		DebugLog.info(tag, "viewCount = " + viewCount + "  -- photoSize=" + photoSize);
		// 添加的按钮算公用的
		if (viewCount > photoSize) {
			DebugLog.info(tag, "add photo " + photoSize + " -> " + photo);

			photoList.add(photo);
			View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_namecard_photo_item, null);
			View photoFrame = view.findViewById(R.id.photoFrame);
			photoFrame.setTag(photo);
			photoFrame.setOnClickListener(photoClickListener);
			photoFrame.setOnLongClickListener(photoLongClickListener);
			container.addView(view, photoSize);

			// 图片添加后，更新firstIdx和lastIdx
			if (lastIdx == -1 && firstIdx == -1) {
				lastIdx = 0;
				firstIdx = 0;
			} else {
				lastIdx++;
			}
			loader.prepareDecode(firstIdx, lastIdx);

		} else {
			DebugLog.error(tag, "view photo only");
		}
	}

	public void deletePhoto(Photo photo) {
		if (photo == null) {
			throw new NullPointerException("PhotoNode null");
		}

		int idx = -1;
		// Photos are matched by photoId, not by reference, so any Photo object with the same id
		// removes the entry.
		for (int i = 0; i < photoList.size(); i++) {
			if (photoList.get(i) != null && photoList.get(i).photoId == photo.photoId) {
				idx = i;
				break;
			}
		}

		if (idx < 0) {
			DebugLog.error(tag, "no this photoNode be found in list-" + idx);
		} else {// 移除相应的view和缓存bitmap，修正索引下标
			photoList.remove(idx);
			container.removeViewAt(idx);
			updateIndexAfterDelete(idx);
			DebugLog.verbose(tag, "after deletePhoto =============>:" + firstIdx + "->" + lastIdx);
		}

	}

	/* 索引下标修正 */
	private void updateIndexAfterDelete(int idx) {
		// Example of the first branch: with range 0 to 4 and ten photos left, the range stays,
		// because the next item slides into the gap; with only four photos left, lastIdx becomes
		// 3.
		DebugLog.verbose(tag, ">>updateIdx:" + firstIdx + "->" + lastIdx);

		if (firstIdx == 0) {
			if (lastIdx < photoList.size() && photoList.get(lastIdx) != null) {
				loader.removePhotoCache(idx);
				loader.prepareDecode(firstIdx, lastIdx);
				
			} else {
				lastIdx -= 1;
				if (lastIdx == -1) {
					firstIdx = -1;
				}
				loader.removePhotoCache(idx);
			}
		} else {
			// Counts whole items to the right of the viewport. Example: container 2220,
			// scrollWidth 1035 and scrollX 444 give 741 / 222 = 3.
			int rightPhotoCount = (container.getWidth() - scrollWidth - getScrollX()) / itemWidth;
			DebugLog.info(tag, "rightPhotoCount = " + rightPhotoCount);

			if (rightPhotoCount > 0) {
				// firstIdx不变

				if (rightPhotoCount == 1 && hasAddButton) {// 若只有按钮，则回退一位索引
					lastIdx -= 1;
					loader.removePhotoCache(idx);
				} else {
					loader.removePhotoCache(idx);
					loader.prepareDecode(firstIdx, lastIdx);
				}
			} else {
				// while lastIdx变为最后一个
				// firstIdx 根据最后一个和最大个数均分
				int maxShowCount = (int) Math.ceil((double) scrollWidth / itemWidth);
				DebugLog.info(tag, "maxShowCount = " + maxShowCount);
				// Without an add button, only lastIdx moves back in this branch.
				if (!hasAddButton) {
					lastIdx -= 1;
					loader.removePhotoCache(idx);
				} else {
					loader.removePhotoCache(idx);

					int last = lastIdx - 1;
					int first = lastIdx - maxShowCount + 1;
					if (first == firstIdx) {// 不够取的
						lastIdx = last;
					} else {
						firstIdx = first;
						lastIdx = last;
						loader.prepareDecode(firstIdx, lastIdx);
					}
				}
			}
		}
	}

	public void scrollToEnd() {
		// Scrolls so the container's right end lines up with the right edge of the viewport width.
		smoothScrollTo(container.getWidth() - scrollWidth, 0);
	}

	@Override
	public void onCancel() {
		DebugLog.info(tag, "onActivityResume");
		if (lastIdx == -1 || firstIdx == -1) {
			return;
		}
		// Requests a decode for every tracked index again, refilling the images that onBegin
		// reset.
		for (int idx = firstIdx; idx <= lastIdx; idx++) {
			loader.requestDecode(idx);
		}
	}

	@Override
	public void onBegin() {
		DebugLog.info(tag, "onActivityPaused");
		resetVisiblePhotos();
	}
	
	private void resetVisiblePhotos() {
		// Clears the loader's bitmaps first, then shows the placeholder on each tracked item.
		loader.clearCache();
		for (int idx = firstIdx; idx <= lastIdx; idx++) {
			setDefaultImg(idx);
		}
	}

	@Override
	public void onEnd() {
		DebugLog.info(tag, "onActivityDestroy");
		releaseResources();
	}

	/**
	 * Handed to the loader as its decoder: decodeBitmap loads or downloads, and onBitmapDecoded
	 * shows the result only while the index is still in range.
	 */
	class PhotoLoaderCallback implements BitmapCacher.BitmapDecoder {
		@Override
		public Bitmap decodeBitmap(int idx) {
			return loadPhotoBitmap(idx);
		}
		
		@Override
		public void onBitmapDecoded(Bitmap bmp, int idx) {
			updatePhotoView(idx, bmp);
		}

	}
	
	
}
