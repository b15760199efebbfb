/*
 * Supplies the content of a beauty settings popup with two tabs, one holding a
 * RoomBeautyChangeLayout and the other a RoomBeautyFliterLayout. Values reported by either layout
 * are forwarded unchanged to the room effect listener through two anonymous adapters, so this
 * class keeps no effect state of its own. Switching tabs in onClick swaps the backgrounds, the
 * text colours and the visibility of the two layouts. createView opens the beauty tab by
 * simulating a click on its label.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.widget.RoomBeautyChangeLayout;
import com.galmeto.meshow.room.widget.RoomBeautyFliterLayout;

public class BeautyPopup implements View.OnClickListener, PopupContent {

	public static final String TAG = BeautyPopup.class.getSimpleName();
	private Context context;
	private View rootView;
	/** 行为监听 */
	private RoomCallbacks.EffectListener listener;
	/** 美颜效果 */
	private RoomBeautyChangeLayout beautyChangeLayout;
	/** 滤镜效果 */
	private RoomBeautyFliterLayout beautyFilterLayout;

	/** 美颜美型*/
	private TextView beautyNavText;
	/** 滤镜 */
	private TextView filterNavText;

	/**
	 * The listener may be null; every forwarding callback checks it, and in that case nothing is
	 * forwarded.
	 */
	public BeautyPopup(Context context, RoomCallbacks.EffectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View createView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_plugin_room_beauty_pop_layout, null);

		beautyChangeLayout = (RoomBeautyChangeLayout)rootView.findViewById(R.id.meshow_push_room_beauty_layout);
		// changeListener and filterListener are field initializers, so they already exist when
		// createView runs.
		beautyChangeLayout.setListener(changeListener);
		 beautyFilterLayout = (RoomBeautyFliterLayout)rootView.findViewById(R.id.meshow_push_room_filter_layout);
		beautyFilterLayout.setListener(filterListener);
		beautyNavText = (TextView)rootView.findViewById(R.id.beauty_nav_text);
		filterNavText = (TextView)rootView.findViewById(R.id.beauty_filter_nav_text);
		beautyNavText.setOnClickListener(this);
		filterNavText.setOnClickListener(this);
		// performClick runs onClick with the beauty label, so the popup opens on that tab with its
		// styling set; it must follow setOnClickListener, or the click would reach no handler.
		beautyNavText.performClick();
		return rootView;
	}

	@Override
	public void release() {

	}

	@Override
	public int getWidth() {
		// Both explicit sizes are 0, while the default size is full width and wraps the content's
		// height.
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public int getDefaultHeight() {
		// These are the ViewGroup layout constants WRAP_CONTENT (-2) and MATCH_PARENT (-1), not
		// pixel sizes.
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

	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, but the ids differ, so at most one branch runs. Each
		// branch sets all six properties, so the tab state depends only on the last click.
		if (v.getId() == R.id.beauty_nav_text){
			beautyNavText.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
			filterNavText.setBackgroundResource(R.color.kk_black_85);
			beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			filterNavText.setTextColor(context.getResources().getColor(R.color.kk_background_white));
			beautyChangeLayout.setVisibility(View.VISIBLE);
			beautyFilterLayout.setVisibility(View.GONE);
		}
		if (v.getId() == R.id.beauty_filter_nav_text){
			beautyNavText.setBackgroundResource(R.color.kk_black_85);
			filterNavText.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
			beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_background_white));
			filterNavText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
			beautyChangeLayout.setVisibility(View.GONE);
			beautyFilterLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each callback passes the raw slider value to the matching listener setter, with no range
	 * check here.
	 */
	private RoomBeautyChangeLayout.BeautyChangeListener changeListener = new RoomBeautyChangeLayout.BeautyChangeListener() {
		@Override
		public void onSoftenChanged(int value) {
			if (listener != null){
				listener.setSmoothLevel(value);
			} 		}

		@Override
		public void onFaceLiftChanged(int value) {
			if (listener != null){
				listener.setThinFaceLevel(value);
			}  		}

		@Override
		public void onWhiteChanged(int value) {
			if (listener != null){
				listener.setWhitenLevel(value);
			}  		}

		@Override
		public void onRuddyChanged(int value) {
			if (listener != null){
				listener.setRuddyLevel(value);
			}  		}

		@Override
		public void onBigEyeChanged(int value) {
			if (listener != null){
				listener.setBigEyeLevel(value);
			}
		}
	};


	/**
	 * The index i from the filter layout is passed as-is to setFilter.
	 */
	private RoomBeautyFliterLayout.FilterSelectListener filterListener = new RoomBeautyFliterLayout.FilterSelectListener() {
		@Override
		public void onFilterSelected(int i) {
			if (listener != null){
				listener.setFilter(i);
			}  		}
	};

}
