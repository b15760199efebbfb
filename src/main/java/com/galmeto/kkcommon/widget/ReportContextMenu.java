/*
 * Shows a report menu in a Dialog, made of reason rows added through the addItem variants, a
 * cancel button and an optional title with a link to a report-progress screen. initDialog builds
 * the content view and hides the title at construction. show() attaches an adapter over the items
 * list and displays the dialog. setReportReason swaps the cancel button's handler, so pressing it
 * first records a statistic for the given reason through reportChoice and then dismisses.
 */
package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.galmeto.kkcommon.util.StatRemark;

import java.util.ArrayList;

public class ReportContextMenu {
	private Dialog dialog;
	private ListView listView;

	private Context context;
	private int selectedReason = -1;
	
	public ReportContextMenu(Context context) {
		this.context = context;
		initItems();
		initDialog();
	}

	private ArrayList<ReportMenuItem> items;
	private ReportMenuAdapter adapter;
	private View contentView;
	
	private void initItems() {
		items = new ArrayList<ReportContextMenu.ReportMenuItem>();
	}
	
	private void initDialog() {
		// With a null context nothing is built, and dialog, listView and contentView stay null.
		if(context!=null){
			dialog = new Dialog(context, R.style.Theme_ContextMenuDialog);
			dialog.setCanceledOnTouchOutside(true);
			
			contentView = LayoutInflater.from(context).inflate(R.layout.kk_report_context_menu_xml, null);
			listView = (ListView) contentView.findViewById(R.id.kk_report_context_menu_lv);
			if (Build.VERSION.SDK_INT >= 8)
				listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			
			// The top area and the cancel button both dismiss. setReportReason later replaces only
			// the cancel button's handler.
			contentView.findViewById(R.id.kk_report_context_menu_top).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			contentView.findViewById(R.id.kk_report_context_menu_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The title starts hidden, and showTitle() makes it visible.
			hideTitle();
		}
	}
	
	/**
	 * Has effect only after initDialog has built contentView. Calling it again replaces the
	 * earlier reason, because each call sets a new listener.
	 */
	public void setReportReason(final int reason){
		if(contentView!=null){
			contentView.findViewById(R.id.kk_report_context_menu_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reportChoice(reason);
					dismiss();
				}
			});
		}
	}
	
	private void reportChoice(int selectedReason){
		// Negative reasons and values above 2 record nothing, since the switch has no default
		// branch.
		if(selectedReason<0||context==null)
			return;
		switch(selectedReason){
		case 0:
			StatRemark.insertPage(context, "327", "32704");
			break;
		case 1:
			StatRemark.insertPage(context, "202", "20202");
			break;
		case 2:
			StatRemark.insertPage(context, "201", "20105");
			break;
		}
	}
	
	public ReportContextMenu hideTitle(){
		if(contentView!=null){
			contentView.findViewById(R.id.kk_report_context_menu_title_layout).setVisibility(View.GONE);
		}
		return this;
	}
	
	public ReportContextMenu showTitle(){
		if(contentView!=null&&context!=null){
			contentView.findViewById(R.id.kk_report_context_menu_title_layout).setVisibility(View.VISIBLE);
			//*****************查看举报进度***************
			contentView.findViewById(R.id.kk_report_context_menu_title_notice).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					try {
						// The activity class is looked up by name at run time. If the class is
						// absent, the exception is printed and the menu stays open with no
						// statistic recorded.
						intent = new Intent(context, Class.forName("com.galmeto.meshow.userreport.UserReportResult"));
						context.startActivity(intent);
						// The statistic is recorded and the menu dismissed only after
						// startActivity returns without throwing.
						StatRemark.insertPage(context, "201", "20106");
						dismiss();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					
				}
			});	
		}
		return this;
	}
	
	
	public ReportContextMenu addItem(int stringResId, View.OnClickListener listener) {
		if (items == null)
			initItems();
		ReportMenuItem item = new ReportMenuItem();
		// order is the insertion index. Rows appear in the order they sit in items.
		item.order = items.size();
		item.text = context.getString(stringResId);
		item.listener = listener;
		items.add(item);
		return this;
	}
	
	public ReportContextMenu addItemWithId(int stringResId, int textColor, View.OnClickListener listener, int id) {
		if (items == null)
			initItems();
		ReportMenuItem item = new ReportMenuItem();
		item.viewId = id;
		item.order = items.size();
		item.text = context.getString(stringResId);
		item.textColor = textColor;
		item.listener = listener;
		
		items.add(item);
		return this;
	}

	public ReportContextMenu addItemWithColor(int stringResId, int textColor, View.OnClickListener listener) {
		return addItemWithId(stringResId, textColor, listener, -1);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	public void show() {
		// The adapter wraps the items list once, so it reads whatever rows the list holds when the
		// ListView asks for them.
		if (adapter == null)
			adapter = new ReportMenuAdapter(items);
		listView.setAdapter(adapter);
		
		if (dialog == null || contentView == null) {
			initDialog();
		}
		dialog.setContentView(contentView);
		dialog.show();
	}
	
	/**list的adapter*/
	private class ReportMenuAdapter extends BaseAdapter {

		public ReportMenuAdapter(ArrayList<ReportMenuItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		private ArrayList<ReportMenuItem> items;

		@Override
		public int getCount() {
			if (items == null)
				return 0;
			
			return items.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ReportItemHolder holder;
			// The pressed-state background is set only when a label is first created, and recycled
			// labels keep it. Padding is 10 times AppConfig.density pixels, e.g. 30 px at density
			// 3.0.
			if (convertView == null) {
				holder = new ReportItemHolder();
				holder.label = new TextView(context);
				holder.label.setGravity(Gravity.CENTER);
				holder.label.setPadding(0, (int) (AppConfig.density * 10), 0, (int) (AppConfig.density * 10));
				holder.label.setTextSize(18);
				holder.label.setBackgroundResource(R.drawable.kk_view_foreground_bg);
				convertView = holder.label;
				convertView.setTag(holder);
			} else {
				holder = (ReportItemHolder) convertView.getTag();
			}
			ReportMenuItem item = items.get(position);
			if (item != null) {
				if (item.viewId != -1){
					holder.label.setId(item.viewId);
				}
				// textColor is a colour resource id, and 0 picks kk_333333.
				if (item.textColor != 0){
					holder.label.setTextColor(context.getResources().getColor(item.textColor));
				} else {
					holder.label.setTextColor(context.getResources().getColor(R.color.kk_333333));
				}
				if (!TextUtils.isEmpty(item.text)) {
					holder.label.setText(item.text);
				}
				if(item.listener!=null){
					holder.label.setOnClickListener(item.listener);
				}
			}
			return convertView;
		}

		private class ReportItemHolder {
			TextView label;
		}
	}
	
	/**
	 * Holds one row's data. Rows from addItem keep viewId 0, so getView gives their labels id 0,
	 * while addItemWithColor passes -1 to skip setId.
	 */
	class ReportMenuItem{
		private int viewId;
		private int order;
		private String text;
		private int textColor;
		private View.OnClickListener listener;
	}

}
