/*
 * Maps each distribution channel id string to an enum constant with a numeric code and an optional
 * decorator that can restyle an activity's "ad" image view. Callers look a constant up by id with
 * fromChannelId or test one with matchesChannelId, then run its decorator, if non-null, on an
 * activity whose layout holds that view inside a RelativeLayout.
 */
package com.galmeto.kkcommon;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;

public enum ChannelType {
	/**
	 * Fallback that fromChannelId returns for unknown or null ids.
	 */
	NONE(0, "0", null),
	/**
	 * Non-null decorator that does nothing, so this channel leaves the activity unchanged.
	 */
	CHANNEL_INTERNAL_TEST(1, "108", new ChannelDecorator() {
		@Override
		public void decorate(Activity activity) {
		}
	}),
	CHANNEL_INTERNAL_AUTOTEST(2, "109", null),
	/**
	 * Right-aligns the app icon with a right margin of 30 raw pixels, not converted from dp.
	 */
	CHANNEL_ANZHI(3, "211", new ChannelDecorator(){
		@Override
		public void decorate(Activity activity) {
			ImageView ivAd = (ImageView) activity.findViewById(ResUtil.getResId("ad"));
			ivAd.setVisibility(View.VISIBLE);
			ivAd.setImageResource(ResUtil.getDrawableId("app_icon"));
			// 设置margin
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivAd.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.setMargins(0, 0, 30, 0);
			ivAd.setLayoutParams(layoutParams);
		}
	}),
	CHANNEL_LENOVO(4, "239", null),
	CHANNEL_AORATEC(5, "240", null),
	CHANNEL_VIVO(6, "263", null),
	CHANNEL_BAIDU(7, "225", new ChannelDecorator() {
		@Override
		public void decorate(Activity activity) {
			ImageView ivAd = (ImageView) activity.findViewById(ResUtil.getResId("ad"));
			ivAd.setVisibility(View.VISIBLE);
			ivAd.setImageResource(ResUtil.getDrawableId("app_icon"));
			ivAd.setPadding(CommonUtil.dpToPxCtx(activity,12), 0, 0, CommonUtil.dpToPxCtx(activity,4));
			// 设置margin
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivAd.getLayoutParams();
			// Density 2 or more gets a 175 dp bottom margin, lower density 145 dp; density is
			// still 0 until AppConfig.getWindowWidth has run, which selects 145.
			layoutParams.setMargins(0, 0, 0,
					CommonUtil.dpToPxCtx(activity, (AppConfig.density >= 2) ? 175 : 145));
			ivAd.setLayoutParams(layoutParams);
		}
	}),
	CHANNEL_ANZHUO(8, "202", null),
	CHANNEL_91(9, "207", null),
	CHANNEL_XIAOMI_222(10, "222", null),
	CHANNEL_291_360(11, "291", new ChannelDecorator() {
		@Override
		public void decorate(Activity activity) {
			ImageView ivAd = (ImageView) activity.findViewById(ResUtil.getResId("ad"));
			ivAd.setVisibility(View.VISIBLE);
			ivAd.setImageResource(ResUtil.getDrawableId("app_icon"));
			ivAd.setPadding(0, 0, 0, CommonUtil.dpToPxCtx(activity,4));
			// 设置margin
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivAd.getLayoutParams();
			// Same pattern as the Baidu entry but without left padding and with 100 dp on
			// low-density screens.
			layoutParams.setMargins(0, 0, 0,
					CommonUtil.dpToPxCtx(activity, (AppConfig.density >= 2) ? 175 : 100));
			ivAd.setLayoutParams(layoutParams);
		}
	}),
	CHANNEL_YINGYONGBAO_302(12, "302", null),
	CHANNEL_TENCENT(13, "209", new ChannelDecorator() {
		@Override
		public void decorate(Activity activity) {
			ImageView ivAd = (ImageView) activity.findViewById(ResUtil.getResId("ad"));
			ivAd.setVisibility(View.VISIBLE);
			ivAd.setImageResource(ResUtil.getDrawableId("app_icon"));
			ivAd.setPadding(CommonUtil.dpToPxCtx(activity,12), 0, 0, CommonUtil.dpToPxCtx(activity,4));
			// 设置margin
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivAd.getLayoutParams();
			layoutParams.setMargins(0, 0, 0,
					CommonUtil.dpToPxCtx(activity, (AppConfig.density >= 2) ? 175 : 145));
			ivAd.setLayoutParams(layoutParams);
		}
	}),

	CHANNEL_70515(14, "70515", null),
	CHANNEL_HUAWEI(15, "221", null),
	CHANNEL_70452(16, "70452", null),
	CHANNEL_OPPO_70152(17, "70152", null),
	CHANNEL_VIVO_70220(18, "70220", null),

	// 运营商渠道
	CHINA_UNICOM_ONLINE(19, "215", null),
	CHINA_UNICOM_3G_YUELIAN(20, "268", null),
	/**
	 * Codes repeat among the carrier entries (several use 19), so code cannot identify a constant;
	 * every channel id is distinct.
	 */
	CHINA_UNICOM_3G_HENGYUAN(19, "282", null),
	CHINA_UNICOM_70026(19, "70026", null),
	CHINA_UNICOM_70138(19, "70138", null),
	CHINA_YIDONG(19, "214", null),
	CHINA_YIDONG_CPA(19, "70041", null);

	public int code;
	public String channelId;
	public ChannelDecorator decorator;
	ChannelType(int code, String channelId, ChannelDecorator decorator) {
		this.code = code;
		this.channelId = channelId;
		this.decorator = decorator;
	}

	/**
	 * Compares with equals on this constant's id, so a null argument gives false.
	 */
	public boolean matchesChannelId(String channelId) {
		return this.channelId.equals(channelId);
	}

	/**
	 * Linear scan in declaration order; since ids are unique the first hit is the only one, and a
	 * null or unknown id falls through to NONE.
	 */
	public static ChannelType fromChannelId(String channelId) {
		for (ChannelType type : values()) {
			if (type.channelId.equals(channelId)) {
				return type;
			}
		}
		return NONE;
	}

	public static interface ChannelDecorator {
		public void decorate(Activity activity);
	}
}
