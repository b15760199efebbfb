/*
 * Pages a grid of room menu items or games, 8 per page, in two ViewPagers inside one layout, with
 * a row of indicator dots marking the current page. A mode flag (1 menus, 2 games) picks the
 * visible pager, the adapter that refreshPages resizes, and which of two remembered page positions
 * is read and written. setMenus and setGames create the adapters and so need the inflated pagers.
 * updateMenus and updateGames store the data, recount pages and have MenusPagerAdapter re-slice
 * the grid of every cached page.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VertMorePopScroller extends RelativeLayout {
	private LinearLayout idxLayout;
	private ViewPager menuScroller;
	private ViewPager gameScroller;
	private TextView emptyView;

	private MenusPagerAdapter menuPagerAdapter;
	private MenusPagerAdapter gamePagerAdapter;

	private final String TAG = VertMorePopScroller.class.getSimpleName();

	/**
	 * Holds only the visible items picked from the list given to updateMenus; it is null when that
	 * list is null or empty.
	 */
	private List<StealthMenuManager.MenuItem> menus;
	private List<GameInfo> games;

	// 1: 菜单模式, 2: 游戏模式
	private int menusType;

	/**
	 * Each mode keeps its own page, so switching modes returns to the page last shown in that
	 * mode.
	 */
	private int menuPagePosition;
	private int gamePagePosition;

	/**
	 * Set only by the two- and three-argument constructors, which layout inflation uses; the
	 * adapters and new dots are built with it.
	 */
	private Context context;

	private RoomCallbacks.GiftPopListener listener;

	public VertMorePopScroller(Context context) {
		super(context);
		DebugLog.info(TAG, "VertMorePopScroller1");
	}

	public VertMorePopScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		DebugLog.info(TAG, "VertMorePopScroller2");
		this.context = context;
	}

	public VertMorePopScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		DebugLog.info(TAG, "VertMorePopScroller3");
		this.context = context;
	}

	private int getCurPagePosition() {
		return menusType == 1 ? menuPagePosition : gamePagePosition;
	}

	private void setCurPagePosition(int position) {
		if (menusType == 1) {
			menuPagePosition = position;
		} else {
			gamePagePosition = position;
		}
	}

	/**
	 * The two pagers report page changes to the same switchIdx, which acts on whichever mode is
	 * current.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		DebugLog.info(TAG, "onFinishInflate");

		idxLayout = (LinearLayout) findViewById(R.id.idx_layout);
		menuScroller = (ViewPager) findViewById(R.id.menu_scroller);
		gameScroller = (ViewPager) findViewById(R.id.game_scroller);
		emptyView = (TextView) findViewById(R.id.empty);

		menuScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchIdx(position);
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
			}
		});

		gameScroller.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchIdx(position);
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
			}
		});
	}

	/**
	 * 切换idxLayout
	 */
	private void switchIdx(int desIdx) {

		// If the page is already the recorded one, nothing changes.
		final int curIdx = getCurPagePosition();
		if (desIdx == curIdx)
			return;
		int idxLayoutSize = idxLayout.getChildCount();
		// When either index has no dot, the dots are left as they are but the new position is
		// still recorded below.
		if (desIdx >= idxLayoutSize || curIdx >= idxLayoutSize) {
			DebugLog.warn(TAG, "idxLayoutSize:" + idxLayoutSize);
			DebugLog.warn(TAG, "desIdx:" + desIdx);
			DebugLog.warn(TAG, "curIdx:" + curIdx);
		} else {
			// E.g. with 3 dots, moving from 0 to 2 greys dot 0, highlights dot 2 and records 2.
			ImageView pre = (ImageView) idxLayout.getChildAt(curIdx);
			ImageView next = (ImageView) idxLayout.getChildAt(desIdx);
			pre.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
			next.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
		}
		setCurPagePosition(desIdx);
	}

	/**
	 * Runs once, guarded by menuPagerAdapter; after release nulls both adapters, the next setMenus
	 * or setGames builds them again.
	 */
	private void initAdapters() {
		if (menuPagerAdapter == null) {
			menuPagerAdapter = new MenusPagerAdapter(context, 1);
			gamePagerAdapter = new MenusPagerAdapter(context, 2);
			gamePagerAdapter.setListener(listener);
			menuScroller.setAdapter(menuPagerAdapter);
			gameScroller.setAdapter(gamePagerAdapter);
		}
	}

	/**
	 * Can be called before or after the adapters exist; a later initAdapters hands the stored
	 * listener to the new game adapter.
	 */
	public void setListener(RoomCallbacks.GiftPopListener listener) {
		this.listener = listener;
		if (gamePagerAdapter != null) {
			gamePagerAdapter.setListener(listener);
		}
	}

	/**
	 * 设置为菜单模式
	 */
	private void setMenuMode() {
		// Visibility is changed only once the children are found; the mode flag is set either way.
		menusType = 1;
		if (menuScroller != null) {
			menuScroller.setVisibility(View.VISIBLE);
			gameScroller.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置为游戏模式
	 */
	private void setGameMode(List<GameInfo> games) {
		menusType = 2;
		if (menuScroller != null) {
			gameScroller.setVisibility(View.VISIBLE);
			menuScroller.setVisibility(View.GONE);
			// The empty notice is used only in game mode, when there are no games.
			emptyView.setVisibility(games == null || games.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置为菜单模式并适用当前数据刷新界面
	 */
	public void switchToMenus() {
		// Already in menu mode does nothing; otherwise the remembered menu page is kept unless the
		// page count has fallen below it.
		if (menusType != 1) {
			setMenuMode();
			int menuSize = menus == null ? 0 : menus.size();
			refreshPages(menuSize, false);
		}
	}

	/**
	 * 设置为游戏模式并适用当前数据刷新界面
	 */
	public void switchToGames() {
		if (menusType != 2) {
			setGameMode(games);
			int size = games == null ? 0 : games.size();
			refreshPages(size, false);
		}
	}

	/**
	 * 设置为菜单模式并刷新界面
	 */
	public void setMenus(List<StealthMenuManager.MenuItem> menus) {

		// Adapters come first so refreshPages finds one, and the mode is set before the update so
		// the update refreshes the pages.
		initAdapters();

		// 设置为菜单模式
		setMenuMode();

		// 刷新界面
		updateMenus(menus, true);
	}

	/**
	 * 设置为游戏模式并刷新界面
	 */
	public void setGames(List<GameInfo> games) {

		initAdapters();

		// 设置为游戏模式
		setGameMode(games);

		// 刷新界面
		updateGames(games, true);
	}

	/**
	 * 维护全量数据，但是只显示可显示的菜单 刷新界面在下面
	 *
	 * @param reset
	 *            是否重置回第一页
	 */
	public void updateMenus(List<StealthMenuManager.MenuItem> menus, boolean reset) {

		// The page count comes from the filtered list, not from the list passed in.
		filterMenus(menus);

		// 如果当前为菜单模式，则刷新
		if (menusType == 1) {
			int menuSize = this.menus == null ? 0 : this.menus.size();
			refreshPages(menuSize, reset);
		}

		if (menuPagerAdapter != null) {
			// Pushes the filtered list so each cached page grid re-slices its 8 items.
			menuPagerAdapter.setMenus(this.menus);
		}
	}

	/**
	 * 维护游戏数据 刷新界面在下面
	 *
	 * @param reset
	 *            是否重置回第一页
	 */
	public void updateGames(List<GameInfo> games, boolean reset) {

		// Keeps the caller's list itself; the page grids slice it directly.
		this.games = games;

		// 如果当前为游戏模式，则刷新
		if (menusType == 2) {

			if (emptyView != null) {
				emptyView.setVisibility(games == null || games.isEmpty() ? View.VISIBLE : View.GONE);
			}

			int size = this.games == null ? 0 : this.games.size();
			refreshPages(size, reset);
		}

		if (gamePagerAdapter != null) {
			gamePagerAdapter.setGames(this.games);
		}
	}

	/**
	 * A null or empty input clears the field to null; otherwise the existing list object is
	 * emptied and refilled in place, keeping input order.
	 */
	private void filterMenus(List<StealthMenuManager.MenuItem> allMenus) {
		// 如果传进来的菜单为空则赋值为空对象
		if (allMenus == null || allMenus.isEmpty()) {
			menus = null;
			return;
		}

		// 从全量菜单中过滤可显示的菜单
		if (menus == null) {
			menus = new ArrayList<StealthMenuManager.MenuItem>();
		} else {
			menus.clear();
		}

		for (StealthMenuManager.MenuItem menu : allMenus) {
			if (menu.visible) {
				menus.add(menu);
			}
		}
	}

	/**
	 * 按条目数计算页数并刷新分页及索引点，每页8个
	 *
	 * @param reset
	 *            是否重置回第一页
	 */
	private void refreshPages(int size, boolean reset) {

		MenusPagerAdapter adapter = null;
		if (menusType == 1) {
			adapter = menuPagerAdapter;
		} else {
			adapter = gamePagerAdapter;
		}
		if (adapter != null) {
			DebugLog.info(TAG, "menuSize=" + size);
			// Rounds up: 17 items give 17 / 8 + 1 = 3 pages, 16 give 2, and 0 give 0.
			int pages;
			if (size % 8 == 0) {
				pages = size / 8;
			} else {
				pages = size / 8 + 1;
			}
			DebugLog.info(TAG, "pageCount=" + pages);
			if (menusType == 1) {
				menuPagerAdapter.setPageCount(pages);
			} else {
				gamePagerAdapter.setPageCount(pages);
			}
			// The new count must reach the ViewPager before setCurrentItem below uses it.
			adapter.notifyDataSetChanged();

			// 如果为true则重置回第一页
			if (reset) {
				setCurPagePosition(0);
			} else {// 否则如果当前位置大于总页数，则重置回第一页
				// E.g. on page 2 when the pages drop to 2, the position returns to 0.
				if (getCurPagePosition() >= pages) {
					setCurPagePosition(0);
				}
			}

			// 切换到当前页并重绘索引点
			if (menusType == 1) {
				// Any onPageSelected raised here reaches switchIdx with the position already
				// stored, so it returns early and the dots are drawn by resetIdxLayout instead.
				menuScroller.setCurrentItem(getCurPagePosition());
			} else {
				gameScroller.setCurrentItem(getCurPagePosition());
			}
			resetIdxLayout(pages);
		}
	}

	/**
	 * Detaches and releases both adapters, empties the filtered menus, drops the game list
	 * reference, and returns to menu mode on page 0; setMenus or setGames rebuilds the adapters
	 * afterwards.
	 */
	public void release() {
		if (menuScroller != null) {
			menuScroller.setAdapter(null);
			if (menuPagerAdapter != null) {
				menuPagerAdapter.release();
				menuPagerAdapter = null;
			}
			menuScroller.removeAllViews();
		}
		if (gameScroller != null) {
			gameScroller.setAdapter(null);
			if (gamePagerAdapter != null) {
				gamePagerAdapter.release();
				gamePagerAdapter = null;
			}
			gameScroller.removeAllViews();
		}
		if (menus != null) {
			menus.clear();
		}
		if (games != null) {
			games = null;
		}
		menuPagePosition = 0;
		gamePagePosition = 0;
		menusType = 1;
	}

	/**
	 * 重绘IdxLayout
	 */
	private void resetIdxLayout(int pageCount) {

		// Brings the dot count to pageCount and highlights the dot of the current page.
		int idxLayoutSize = idxLayout.getChildCount();
		DebugLog.info(TAG, "reSetIdxLayout:" + idxLayoutSize + "->" + pageCount);
		// 如果页数为1,不显示IdxLayout
		if (pageCount == 1) {
			// A single page hides the dots but keeps their space; zero pages take the other
			// branch, remove every dot and leave the row visible and empty.
			idxLayout.setVisibility(View.INVISIBLE);
		} else {
			idxLayout.setVisibility(View.VISIBLE);
			// 如果现有索引点数量小于总页数，则补齐索引点，否则将多余索引点移除
			if (pageCount < idxLayoutSize) {
				// Surplus dots are removed from the end: 5 dots for 3 pages removes 2.
				for (int i = idxLayoutSize - pageCount; i > 0; i--) {
					idxLayout.removeViewAt(idxLayout.getChildCount() - 1);
				}
				int pageGap = idxLayout.getChildCount();
				DebugLog.info(TAG, "now pageCount = " + pageGap);
				for (int i = 0; i < pageGap; i++) {
					ImageView idx = (ImageView) idxLayout.getChildAt(i);
					if (i == getCurPagePosition()) {
						idx.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
					} else {
						idx.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
					}
				}
			} else {
				ImageView idx;
				// Existing dots are reused and missing ones appended: 2 dots for 4 pages adds dots
				// at 2 and 3.
				for (int i = 0; i < pageCount; i++) {

					// 如果当前索引点数量小于总页数，则新增索引点，否则获取当前索引点
					if (i >= idxLayoutSize) {
						idx = getIdxLayoutDot();
						idxLayout.addView(idx);
					} else {
						idx = (ImageView) idxLayout.getChildAt(i);
					}
					if (i == getCurPagePosition()) {
						idx.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
					} else {
						idx.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
					}
				}
			}
		}
	}

	private ImageView getIdxLayoutDot() {
		ImageView idx = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 5 dp of space on each side, scaled by screen density; the caller sets the image.
		params.setMargins((int) (Global.density * 5), 0, (int) (Global.density * 5), 0);
		idx.setLayoutParams(params);
		return idx;
	}

	/**
	 * Shared by both grid adapters; GiftMenuAdapter fills only icon and label.
	 */
	static class ViewHolder {
		public ImageView icon;
		public ImageView redDot;
		public TextView canReceiveLabel;
		public TextView label;
	}

	/**
	 * Shows the 8-item slice of the menu list that belongs to one page.
	 */
	static class VertMenuAdapter extends BaseAdapter {
		private Context context;
		private List<StealthMenuManager.MenuItem> items;
		private int page;

		public VertMenuAdapter(Context context, List<StealthMenuManager.MenuItem> menus, int page) {
			super();
			this.context = context;
			this.page = page;
			this.setItems(menus);
		}

		public void release() {
			if (items != null) {
				items = null;
			}
			context = null;
		}

		/**
		 * Page 1 of 12 items gives start 8 and end min(12, 16) = 12, so items 8 to 11; page 2
		 * gives start 16 and end 12, so no items.
		 */
		public void setItems(List<StealthMenuManager.MenuItem> menus) {
			int start = page * 8;
			int end = Math.min(menus == null ? 0 : menus.size(), (page + 1) * 8);
			DebugLog.info("MenuAdapter", "subList = " + start + "->" + end);
			if (end > start) {
				// subList gives a view backed by the given list, not a copy.
				items = menus.subList(start, end);
			} else {
				items = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.getMenu(position);
		}

		public StealthMenuManager.MenuItem getMenu(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int objId) {
			return objId;
		}

		@Override
		public View getView(int viewId, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.menu_pic);
				holder.redDot = (ImageView) convertView.findViewById(R.id.red_icon);
				holder.canReceiveLabel = (TextView) convertView.findViewById(R.id.kk_more_can_receive);
				holder.label = (TextView) convertView.findViewById(R.id.menu_txt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StealthMenuManager.MenuItem menu = this.getMenu(viewId);
			// Items with a network icon load it from iconUrl through Glide; the others use a local
			// resource.
			if (menu.useNetIcon) {
				Glide.with(context.getApplicationContext()).load(menu.iconUrl).into(holder.icon);
			} else {
				holder.icon.setImageResource(menu.iconRes);
			}
			holder.canReceiveLabel.setVisibility(menu.canReceive ? View.VISIBLE : View.GONE);
			holder.label.setText(menu.title);
			// Each item brings its own click handling.
			convertView.setOnClickListener(menu.clickListener);

			return convertView;
		}
	}

	/**
	 * Shows one page's slice of the game list; listener is public so MenusPagerAdapter can replace
	 * it on grids already built.
	 */
	static class GiftMenuAdapter extends BaseAdapter {
		private Context context;
		private List<GameInfo> items;
		private int page;
		public RoomCallbacks.GiftPopListener listener;

		public GiftMenuAdapter(Context context, RoomCallbacks.GiftPopListener listener, List<GameInfo> games,
				int page) {
			super();
			this.context = context;
			this.listener = listener;
			this.page = page;
			this.setItems(games);
		}

		public void setItems(List<GameInfo> games) {
			int start = page * 8;
			int end = Math.min(games == null ? 0 : games.size(), (page + 1) * 8);
			DebugLog.info("MenuAdapter", "subList = " + start + "->" + end);
			if (end > start) {
				items = games.subList(start, end);
			} else {
				items = null;
			}
			notifyDataSetChanged();
		}

		public void release() {
			if (items != null) {
				items = null;
			}
			context = null;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public GameInfo getGift(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return this.getGift(position);
		}

		@Override
		public long getItemId(int objId) {
			return objId;
		}

		@Override
		public View getView(final int viewId, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.menu_pic);
				holder.label = (TextView) convertView.findViewById(R.id.menu_txt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final GameInfo item = this.getGift(viewId);
			// The icon is requested twice: once straight into the view, and once as a bitmap sized
			// to 32 dp that is set on the view when it arrives.
			Glide.with(context.getApplicationContext()).load(item.gameIcon).into(holder.icon);
			final ImageView iconView = holder.icon;
			Glide.with(context.getApplicationContext()).load(item.gameIcon).asBitmap()
					.override((int) (32 * Global.density), (int) (32 * Global.density))
					.into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							iconView.setImageBitmap(resource);
						}
					});

			holder.label.setText(item.gameName);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// viewId is the position within this page, so the third cell of any page
					// records "31013".
					StatRemark.insertPage(context, "310", "3101" + (viewId + 1));
					if(item != null) {
						CommonSetting.getInstance().setGameId(item.gameId);
						// Game 48 also sets entrance code "335".
						if(item.gameId == 48){
							CommonSetting.getInstance().setEntranceCode("335");
						}
					}
					// Called without a null check, so a listener must be set before any game cell
					// is clicked.
					listener.onGameClick(item);
				}
			});

			return convertView;
		}
	}

	/**
	 * Builds one GridView page per position, with a menu or game adapter chosen by type, and
	 * caches it by index. Cached pages are reused and never removed, so data and listener updates
	 * reach the grids already built.
	 */
	private static class MenusPagerAdapter extends PagerAdapter {
		private int count;
		private Context context;
		private HashMap<Integer, View> views;
		// 1: 菜单, 2: 游戏
		private int type;
		private final String logTag = "MenusPagerAdapter";
		private List<StealthMenuManager.MenuItem> menus;
		private List<GameInfo> games;
		private RoomCallbacks.GiftPopListener listener;

		MenusPagerAdapter(Context context, int type) {
			super();
			this.context = context;
			this.type = type;
			views = new HashMap<Integer, View>();
		}

		/**
		 * Also replaces the listener on game grids already built.
		 */
		public void setListener(RoomCallbacks.GiftPopListener listener) {
			this.listener = listener;
			if (views != null) {
				for (View view : views.values()) {
					GridView gv = (GridView) view.findViewById(R.id.pop_more_grid_root);
					if (gv.getAdapter() instanceof GiftMenuAdapter) {
						((GiftMenuAdapter) gv.getAdapter()).listener = listener;
					}
				}
			}
		}

		/**
		 * Releases each cached grid's adapter, then forgets the pages, the count, the context and
		 * the data.
		 */
		public void release() {
			if (views != null) {

				View view;
				GridView gv;
				for (Map.Entry<Integer, View> entry : views.entrySet()) {
					view = entry.getValue();
					gv = (GridView) view.findViewById(R.id.pop_more_grid_root);
					if (gv.getAdapter() != null) {
						if (gv.getAdapter() instanceof VertMenuAdapter) {
							((VertMenuAdapter) gv.getAdapter()).release();
						} else {
							((GiftMenuAdapter) gv.getAdapter()).release();
						}
					}
				}
				views.clear();
			}
			count = 0;
			context = null;
			if (menus != null) {
				menus = null;
			}
			if (games != null) {
				games = null;
			}
		}

		/**
		 * Grids already built re-slice now; pages built later slice the stored list when created.
		 */
		public void setMenus(List<StealthMenuManager.MenuItem> menus) {
			this.menus = menus;
			if (views != null) {

				View view;
				GridView gv;
				for (Map.Entry<Integer, View> entry : views.entrySet()) {
					view = entry.getValue();
					gv = (GridView) view.findViewById(R.id.pop_more_grid_root);
					if (gv.getAdapter() != null && gv.getAdapter() instanceof VertMenuAdapter) {
						((VertMenuAdapter) gv.getAdapter()).setItems(menus);
					}
				}
			}
		}

		public void setGames(List<GameInfo> games) {
			this.games = games;
			if (views != null) {

				View view;
				GridView gv;
				for (Map.Entry<Integer, View> entry : views.entrySet()) {
					view = entry.getValue();
					gv = (GridView) view.findViewById(R.id.pop_more_grid_root);
					if (gv.getAdapter() != null && gv.getAdapter() instanceof GiftMenuAdapter) {
						((GiftMenuAdapter) gv.getAdapter()).setItems(games);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return this.count;
		}

		/**
		 * The caller must call notifyDataSetChanged afterwards for the pager to see the new count.
		 */
		public void setPageCount(int pageCount) {
			this.count = pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, as returned by instantiateItem.
			return view == object;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			DebugLog.info(logTag, "instantiateItem:" + position);
			View v = null;
			// A cached page is returned without being added again, since destroyItem leaves it in
			// the container.
			if (views != null && views.get(position) != null) {
				v = views.get(position);
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.kk_room_pop_more_grid, null);

				GridView gv = (GridView) v.findViewById(R.id.pop_more_grid_root);

				gv.setAdapter(type == 1 ? new VertMenuAdapter(context, menus, position) : new GiftMenuAdapter(context,
						listener, games, position));

				// A page view joins the container only when it is first built.
				container.addView(v);
				views.put(position, v);
			}

			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			DebugLog.info(logTag, "destroyItem:" + position);
		}

	}
}
