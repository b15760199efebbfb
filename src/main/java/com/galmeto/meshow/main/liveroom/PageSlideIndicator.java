package com.galmeto.meshow.main.liveroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of page titles for a ViewPager, with a line under the selected title that follows
 * the pager while it scrolls. Titles come from the adapter's getPageTitle.
 */
public class PageSlideIndicator extends HorizontalScrollView {

	/**
	 * Called when a title is tapped, before the pager moves to that page.
	 */
	public interface TabClickListener {
		void onTabClick(int position);
	}

	/**
	 * Extra drawing for one tab: decorateTab runs when the tab view is built or the selection
	 * changes, drawTab on every draw with the tab's bounds.
	 */
	public interface TabDecorator {
		void drawTab(Canvas canvas, Paint paint, float left, float top, float right, float bottom);

		void decorateTab(View view, int position);
	}

	private static final int SELECTED_COLOR = Color.rgb(51, 51, 51);
	private static final int NORMAL_COLOR = Color.rgb(153, 153, 153);

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SparseArray<TabDecorator> decorators = new SparseArray<>();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private TabClickListener tabClickListener;
	private int selectedPosition;
	private int scrollPosition;
	private float scrollOffset;
	private final int indicatorHeight;
	private final int indicatorWidth;
	private final int tabPadding;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			scrollPosition = position;
			scrollOffset = positionOffset;
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			updateSelection(position);
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PageSlideIndicator(Context context) {
		this(context, null);
	}

	public PageSlideIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageSlideIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (3 * density);
		indicatorWidth = (int) (18 * density);
		tabPadding = (int) (12 * density);
		paint.setColor(SELECTED_COLOR);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Binds the pager and builds one title per page. Binding the same pager again replaces its
	 * listener instead of adding a second one.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (pager != null) {
			pager.removeOnPageChangeListener(pageListener);
		}
		pager = viewPager;
		pager.addOnPageChangeListener(pageListener);
		buildTabs();
		updateSelection(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegateListener = listener;
	}

	public void setTabClickListener(TabClickListener listener) {
		tabClickListener = listener;
	}

	public void setTabDecorator(int position, TabDecorator decorator) {
		decorators.put(position, decorator);
	}

	/**
	 * Drops the title views and the decorators; setViewPager builds them again.
	 */
	public void clearTabs() {
		tabsContainer.removeAllViews();
		decorators.clear();
		scrollPosition = 0;
		scrollOffset = 0;
		invalidate();
	}

	public void selectTab(int position) {
		updateSelection(position);
		scrollPosition = position;
		scrollOffset = 0;
		invalidate();
	}

	/**
	 * Reads every title again from the adapter, for titles changed in place.
	 */
	public void refreshTitles() {
		PagerAdapter adapter = pager == null ? null : pager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < tabsContainer.getChildCount() && i < adapter.getCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setText(adapter.getPageTitle(i));
		}
		updateSelection(selectedPosition);
	}

	private void buildTabs() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabClickListener != null) {
						tabClickListener.onTabClick(position);
					}
					if (pager != null) {
						pager.setCurrentItem(position);
					}
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private void updateSelection(int position) {
		selectedPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			((TextView) tab).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
			tab.setSelected(i == position);
			TabDecorator decorator = decorators.get(i);
			if (decorator != null) {
				decorator.decorateTab(tab, position);
			}
		}
		final View selected = tabsContainer.getChildAt(position);
		if (selected != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		int height = getHeight();
		for (int i = 0; i < count; i++) {
			TabDecorator decorator = decorators.get(i);
			if (decorator != null) {
				View tab = tabsContainer.getChildAt(i);
				decorator.drawTab(canvas, paint, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
			}
		}
		// The line sits under the current tab and slides toward the next one by the scroll offset.
		View current = tabsContainer.getChildAt(Math.min(scrollPosition, count - 1));
		float center = (current.getLeft() + current.getRight()) / 2f;
		if (scrollOffset > 0 && scrollPosition < count - 1) {
			View next = tabsContainer.getChildAt(scrollPosition + 1);
			float nextCenter = (next.getLeft() + next.getRight()) / 2f;
			center += (nextCenter - center) * scrollOffset;
		}
		paint.setColor(SELECTED_COLOR);
		canvas.drawRect(center - indicatorWidth / 2f, height - indicatorHeight, center + indicatorWidth / 2f, height, paint);
	}
}
