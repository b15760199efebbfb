/*
 * Shows a list of tappable text rows in a Dialog. Callers append rows with the addItem variants,
 * then call show(), or call prepare() followed by showDialog(). Rows live in one items list that
 * the adapter reads directly, and they are listed in insertion order. Before display,
 * addCancelItem puts a single cancel row at the end when cancelItemEnabled is true; tapping that
 * row runs the MenuCancelListener and dismisses. initDialog builds the dialog and content view
 * from the constructor, and show() and prepare() rebuild them only if either is null.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.R;

import java.util.ArrayList;

public class ContextMenu {

	/**
	 * Called only when the cancel row is tapped while the dialog is showing, just before it is
	 * dismissed. Tapping the top area or outside the dialog does not call it.
	 */
	public interface MenuCancelListener{
		void onCancel();
	}
	/**
	 * This is the default colorStyle. Any other value gives the divider the kk_style_color colour
	 * instead of orange.
	 */
	public static final int COLOR_ORANGE = 2;

	private Dialog dialog;
	private ListView listView;
	private View pinkLine;
	private TextView titleView;

	private MenuCancelListener cancelListener;
	private Context context;
	private boolean cancelItemEnabled = true;
	/**
	 * Read only inside initDialog. A style set through setColorStyle after construction therefore
	 * colours the divider only if initDialog runs again.
	 */
	private int colorStyle = COLOR_ORANGE;

	public ContextMenu(Context context) {
		this.context = context;
		initItems();
		initDialog();
	}

	public void setCancelListener(MenuCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}
	public void setColorStyle(int colorStyle) {
		this.colorStyle = colorStyle;
	}
	/** 是否显示取消选项的构造方法*/
	public ContextMenu(Context context, boolean cancelItemEnabled) {
		// this(context) already creates the list and a dialog with the cancel row enabled. The
		// flag is then set and both are created afresh, so the object ends with a new empty items
		// list and a new dialog.
		this(context);
		this.cancelItemEnabled = cancelItemEnabled;
		initItems();
		initDialog();
	}

	private ArrayList<MenuItem> items;
	private MenuAdapter adapter;
	private View contentView;
	private MenuItem cancelItem;

	private void initItems() {
		items = new ArrayList<ContextMenu.MenuItem>();
	}

	/**
	 * This removes any cancel row added by an earlier call before appending it again, so calling
	 * show() or prepare() twice still leaves a single cancel row.
	 */
	private void addCancelItem() {
		if (items == null)
			initItems();
		// On the first call cancelItem is null and nothing is removed, because rows added here are
		// never null.
		items.remove(cancelItem);

		if (cancelItemEnabled) {
			MenuItem item = new MenuItem();
			// Its order equals the row count before it is appended, e.g. 2 when two rows already
			// exist, which makes it the last row.
			item.order = items.size();
			item.text = context.getString(R.string.kk_dynamic_news_dialog_false);
			item.listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog != null && dialog.isShowing()) {
						if (cancelListener != null)
							cancelListener.onCancel();
						dialog.dismiss();
					}
				}
			};//取消选项
			items.add(item);
			cancelItem = item;
		}
	}

	@SuppressLint("InflateParams")
	private void initDialog() {
		dialog = new Dialog(context, R.style.Theme_ContextMenuDialog);
		// Touching outside dismisses the menu without reaching cancelListener, which only the
		// cancel row calls.
		dialog.setCanceledOnTouchOutside(true);
		
		contentView = LayoutInflater.from(context).inflate(R.layout.kk_contextmenu, null);
		listView = (ListView) contentView.findViewById(R.id.listview);
		pinkLine = contentView.findViewById(R.id.pinkline);
		titleView = (TextView) contentView.findViewById(R.id.title);
		if (colorStyle == COLOR_ORANGE)
			pinkLine.setBackgroundColor(context.getResources().getColor(R.color.kk_game_orange));
		else 
			pinkLine.setBackgroundColor(context.getResources().getColor(R.color.kk_style_color));

		// INVISIBLE hides the divider and title but keeps their layout space. No code in this
		// class makes them visible again.
		pinkLine.setVisibility(View.INVISIBLE);
		titleView.setVisibility(View.INVISIBLE);

		
		// OVER_SCROLL_NEVER only exists from API level 9, so older platforms skip this call.
		if (Build.VERSION.SDK_INT >= 9)
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		
		// Tapping the topview area dismisses the menu without calling cancelListener.
		contentView.findViewById(R.id.topview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
	}

	public ContextMenu addItem(int stringResId, View.OnClickListener listener) {
		addItem(context.getString(stringResId), listener);
		return this;
	}

	public ContextMenu addItem(String item, View.OnClickListener listener) {
		if (items == null)
			initItems();
		MenuItem menuItem = new MenuItem();
		// order records the insertion index, e.g. 0 for the first row. getView lists rows by their
		// position in items.
		menuItem.order = items.size();
		menuItem.text = item;
		menuItem.listener = listener;
		items.add(menuItem);
		return this;
	}

	/**
	 * textColor is a colour resource id resolved in getView, and 0 means the default gray. id
	 * becomes the row view's id unless it is -1.
	 */
	public ContextMenu addItemWithId(int stringResId, int textColor, View.OnClickListener listener, int id) {
		if (items == null)
			initItems();
		MenuItem menuItem = new MenuItem();
		menuItem.viewId = id;
		menuItem.order = items.size();
		menuItem.text = context.getString(stringResId);
		menuItem.textColor = textColor;
		menuItem.listener = listener;
		items.add(menuItem);
		return this;
	}

	public ContextMenu addItemWithColor(int stringResId, int textColor, View.OnClickListener listener) {
		// Passing -1 keeps getView from assigning a view id to this row.
		return addItemWithId(stringResId, textColor, listener, -1);
	}

	public ContextMenu setOnDismissListener (DialogInterface.OnDismissListener listener){
		if (dialog != null) {
			dialog.setOnDismissListener(listener);
		}
		return this;
	}
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void show() {
		addCancelItem();
		// The adapter is created once and keeps a reference to the same items list, so a later
		// show() displays whatever the list holds at that point.
		if (adapter == null)
			adapter = new MenuAdapter(items);
		listView.setAdapter(adapter);
		
		if (dialog == null || contentView == null) {
			initDialog();
		}
		// setContentView runs on every show() with the same inflated content view instance.
		dialog.setContentView(contentView);
		dialog.show();
		
	}

	/**
	 * Does the same work as show() without displaying the dialog; showDialog() must follow.
	 * Calling prepare() and then show() still leaves one cancel row.
	 */
	public ContextMenu prepare() {
		addCancelItem();
		if (adapter == null)
			adapter = new MenuAdapter(items);
		listView.setAdapter(adapter);
		
		if (dialog == null || contentView == null) {
			initDialog();
		}
		dialog.setContentView(contentView);
		return this;
	}

	public ContextMenu showDialog() {
		dialog.show();
		return this;
	}

	/**list的adapter*/
	private class MenuAdapter extends BaseAdapter {

		public MenuAdapter(ArrayList<MenuItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		private ArrayList<MenuItem> items;

		@Override
		public int getCount() {
			if (items == null)
				return 0;

			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not looked up through the adapter, because each label carries its own click
			// listener from getView. getItem and getItemId therefore return placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemHolder holder;
			// A new TextView is made only when the ListView has no view to recycle. Padding is 10
			// times AppConfig.density pixels, e.g. 20 px top and bottom at density 2.0, and text
			// size 18 is in sp.
			if (convertView == null) {
				holder = new MenuItemHolder();
				holder.label = new TextView(context);
				holder.label.setGravity(Gravity.CENTER);
				holder.label.setPadding(0, (int) (AppConfig.density * 10), 0, (int) (AppConfig.density * 10));
				holder.label.setTextSize(18);
				convertView = holder.label;
				convertView.setTag(holder);
			} else {
				holder = (MenuItemHolder) convertView.getTag();
			}
			MenuItem item = items.get(position);
			if (item != null) {
				// Rows from addItem keep the default viewId of 0, so they get id 0. Only -1 skips
				// setId.
				if (item.viewId != -1){
					holder.label.setId(item.viewId);
				}
				// textColor is a resource id, not an ARGB value, so it goes through getColor. A
				// value of 0 selects kk_app_background_gray.
				if (item.textColor != 0){
					holder.label.setTextColor(context.getResources().getColor(item.textColor));
				} else {
					holder.label.setTextColor(context.getResources().getColor(R.color.kk_app_background_gray));
				}
				if (!TextUtils.isEmpty(item.text)) {
					holder.label.setText(item.text);
				} else {
					holder.label.setText("");
				}
				// Items with no listener get a plain white background with no press feedback and
				// no click listener.
				if (item.listener == null){
					holder.label.setBackgroundResource(R.color.kk_background_white);
					holder.label.setOnClickListener(null);
				} else {
					holder.label.setBackgroundResource(R.drawable.kk_view_foreground_bg);
					holder.label.setOnClickListener(item.listener);
				}
			}
			return convertView;
		}

		private class MenuItemHolder {
			TextView label;
		}
	}
	
	/**
	 * Holds one row's data. viewId and textColor stay at 0 and listener stays null unless an add
	 * method sets them.
	 */
	class MenuItem{
		private int viewId;
		private int order;
		private String text;
		private int textColor;
		private View.OnClickListener listener;
	}

}
