/*
 * Supplies a popup listing CDN lines for the user to pick one. The current choice is read from
 * PushSettings when the view is created. A tap writes the chosen line's id back to PushSettings,
 * repaints the list so that entry takes the highlight colour, and then reports the id to the
 * CdnItemHolder. The rows come only from setCdnList, which copies into an owned list, and the
 * adapter draws each row from that list and selectedCdn. The cancel button only notifies the
 * holder, and this class never dismisses itself.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.model.CdnLine;

import java.util.ArrayList;

public class CdnChangePopup implements PopupContent {

	private Context context;

	private ListView cdnListView;
	/**
	 * This list is never replaced; setCdnList copies into it, so later changes to the caller's
	 * list do not reach the adapter.
	 */
	private ArrayList<CdnLine> cdnList = new ArrayList<CdnLine>();
	private CdnItemHolder listener;
	/**
	 * Holds the id of the selected line, which getView compares with CdnLine.id; it is not a list
	 * position.
	 */
	private int selectedCdn;
	
	public CdnChangePopup(Context context,CdnItemHolder listener){
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public boolean isFocusable(){
		return true;
	}

	@Override
	public View createView(){
		View contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_cdn_change_pop_layout, null);
		cdnListView = (ListView) contentView.findViewById(R.id.cdn_change_pop_choice_list);
		// Re-read on each createView so the highlight matches the stored setting even if it
		// changed elsewhere.
		selectedCdn = PushSettings.getInstance().getIpConfigWay();
		cdnListView.setAdapter(adapter);
		cdnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes cdnList directly because the adapter's count is its size; null
				// entries are ignored.
				CdnLine newData = cdnList.get(position);
				if (newData != null){
					// Saved before the holder is told, so code reacting to onCdnSelected already
					// sees the new value in PushSettings.
					PushSettings.getInstance().setIpConfigWay(newData.id);
					selectedCdn = newData.id;
					adapter.notifyDataSetChanged();
					if (listener !=null){
						listener.onCdnSelected(selectedCdn);
					}
				}
			}
			
		});

		contentView.findViewById(R.id.cdn_change_pop_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener !=null){
					listener.onCancel();
				}
			}
		});
		return contentView;
	}

	/**
	 * A null argument is ignored and keeps the old rows, while an empty list clears them. This
	 * works before createView because the adapter exists from construction.
	 */
	public void setCdnList(ArrayList<CdnLine> newCdnList){
		if (newCdnList != null ){
			cdnList.clear();
			cdnList.addAll(newCdnList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void release(){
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
	public int getDefaultHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getDefaultWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.transparent);
	}
	
	/**
	 * getItem and getItemId return placeholders; rows are built straight from cdnList by position.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row stores its ViewHolder as its tag, and a reused row
			// reads it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_plugin_cdn_change_item_layout, parent, false);
				holder = new ViewHolder();
				holder.cdnNameView = (TextView) convertView.findViewById(R.id.cdn_name_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder != null) {
				CdnLine data = cdnList.get(position);
				if (data != null){
					// Recommended lines get the kk_cdn_recomment_mark text appended to their name.
					holder.cdnNameView.setText(data.recommended ? data.name + context.getResources().getString(R.string.kk_cdn_recomment_mark) : data.name);
					// The colour is set in both branches because a recycled row may still carry
					// the highlight from another line.
					if (data.id == selectedCdn){
						holder.cdnNameView.setTextColor(context.getResources().getColor(R.color.kk_style_color));
					}else{
						holder.cdnNameView.setTextColor(context.getResources().getColor(R.color.kk_text_white));
					}
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView cdnNameView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			return cdnList.size();
		}
	};

	/**
	 * Callback for the popup's owner: onCdnSelected receives the chosen line id after it is saved,
	 * and onCancel comes from the cancel button.
	 */
	public interface CdnItemHolder{
		void onCdnSelected(int cdn);
		void onCancel();
	}
}
