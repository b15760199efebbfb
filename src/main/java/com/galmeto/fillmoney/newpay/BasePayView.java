/*
 * Shared base for payment screens; it fills a fixed set of header and charge views inside a given
 * root view and tracks the amount the user picks. The constructor calls bindCallback, then
 * initViews, then loadConfig, so subclass overrides of these run before the subclass's own field
 * initializers and constructor body. selectMoney derives the amount from the subclass's chosen
 * Config and looks up a tier section whose task count is 0. createPayBundle packs those values for
 * the next step. Every click goes through one listener, which first hands the view to
 * onViewClicked and then handles navigation ids itself.
 */
package com.galmeto.fillmoney.newpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.fillmoney.ChargePackageGiftActivity;
import com.galmeto.fillmoney.newpay.callback.PayController;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.j.SectionInfo;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkfillmoney.R;

import java.io.File;
import java.util.List;

public abstract class BasePayView {
	protected View rootView;
	protected Context context;

	protected CircleImageView avatar;
	protected View accountInfoLayout;
	protected TextView accountText;
	protected TextView leftMoney;
	protected TextView nobleTip;
	protected TextView packageInfo;
	protected Button chargeButton;

    protected TextView chargeBarName;

	protected UserMedal nobleMedal;
	protected AdInfo firstChargeInfo;
	protected AdInfo otherChargeInfo;
	protected MeshowConfig config;
	protected ConfigBundle channelConfig;
	/**
	 * Set only in loadConfig, and only when one of its two banner conditions holds.
	 */
	protected boolean useOtherChannel;
	/**
	 * Last value passed to selectMoney; 0 or less means nothing is picked, which a click on the
	 * card fields reports with a toast.
	 */
	protected int selectedMoney;

	protected boolean hideLeftMoney;
    protected int payMode;

	protected CustomProgressDialog loadingDialog;

	/**
	 * Amount derived in selectMoney as money times the package rate.
	 */
	private long xiubiAmount;
	/**
	 * Tier section for the selected money whose matching task has count 0, otherwise null.
	 */
	private SectionInfo selectedPackage;
	private PayController callback;
	private final String logTag = BasePayView.class.getSimpleName();

	public BasePayView(Context context, View rootView, PayController cb)
	{
		this.rootView = rootView;
		this.context = context;
		this.callback = cb;
		// The subclass receives the callback before any view or config work starts.
		bindCallback(callback);

		initViews();
		loadConfig();
	}

	protected abstract void onViewClicked(View v);

	protected abstract void bindCallback(PayController cb);

    protected abstract Config getSelectedPackage();

	protected void initViews()
	{
		TextView title = (TextView)findView(R.id.kk_title_text);
		title.setText(R.string.kk_give_money);

		findView(R.id.left_bt).setOnClickListener(clickListener);
		avatar = (CircleImageView)findView(R.id.me_img_head);
		accountInfoLayout = findView(R.id.account_info_layout);
		accountText = (TextView)findView(R.id.account);
		leftMoney = (TextView)findView(R.id.left_money);
		packageInfo = (TextView)findView(R.id.packageInfo);
		// Needs packageInfo already found, since it sets that view's visibility and text.
		updatePackageInfo();

		findView(R.id.userinfo).setOnClickListener(clickListener);

		UserInfo2 profile = CommonSettings.getInstance().getProfile();
		if(profile != null) {
			String avatarUrl = profile.getDisplayName();

			DebugLog.verbose(logTag, "avatar---" + avatarUrl);
			if (!CommonSettings.getInstance().isLoginRequired() && !TextUtils.isEmpty(avatarUrl)) {
				// The cached avatar file is named by the hash of the display name; it is shown
				// only when login is not required and the file exists.
				String localPath = AppConfig.avatarCacheDir + avatarUrl.hashCode();
				if (new File(localPath).exists() && avatar != null) {
					avatar.setDrawBackground(true);
					DebugLog.verbose(logTag, "HTTP_VIEW_NAMECARD---setImageURI---" + localPath);
					avatar.setImageURI(Uri.parse(localPath));
				}
			}

			// set nickname\bio\wealthy on top view
			accountText.setText(CommonSettings.getInstance().getProfileBio());
			String leftText = CommonUtil.formatNumber(CommonSettings.getInstance().getProfileTime());
			leftMoney.setText(leftText + getStringRes(R.string.kk_money));

			// Keeps the first medal of type 2, or leaves nobleMedal null.
			List<UserMedal> medals = profile.getMedals();
			if (medals != null) {
				for (UserMedal medal : medals) {
					if (medal.getMedalType() == 2) {
						nobleMedal = medal;
						break;
					}
				}
			}
		}

		nobleTip = (TextView)findView(R.id.noble_get_tip);
		chargeButton = (Button)findView(R.id.charge_btn);
		chargeButton.setOnClickListener(clickListener);

        chargeBarName = (TextView) findView(R.id.charge_bar_name);

		// Read during construction, before any subclass constructor body can set this field.
		if (hideLeftMoney)
		{
			findView(R.id.left_money).setVisibility(View.GONE);
		}
	}

	/**
	 * Counts download tasks whose count is 0; e.g. counts 0, 1, 0 show the line with 2, and a
	 * result of 0 hides it.
	 */
	private void updatePackageInfo()
	{
		int count = 0;
		for(TagInfo tag : CommonSettings.getInstance().getDownloadTasks())
		{
			if (tag.count == 0) count++;
		}
		if (count > 0)
		{
			packageInfo.setVisibility(View.VISIBLE);
			packageInfo.setText(context.getString(R.string.kk_package_charge, count));
		}else{
			packageInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when both the config and its bundle exist; with a config but no bundle it
	 * asks the callback to reload and shows the loading dialog, and with no config it only returns
	 * false.
	 */
	protected boolean loadConfig()
	{
		boolean bRet = false;
		config = ConfigHolder.getInstance().getConfig();
		if (null != config)
		{
			channelConfig = config.getConfigData();
			if (null == channelConfig)
			{
				if(callback != null) {
					callback.onReloadRequested();//拉取配置
					showLoading();
				}
			}else {
				firstChargeInfo = channelConfig.getFirstActiveBanner();
				otherChargeInfo = channelConfig.getFirstInactiveBanner();
				// If neither branch applies, useOtherChannel keeps its previous value.
				if (CommonUtil.hasNoPendingCounts() && config.isFlagSet() && (null != firstChargeInfo)) {
					this.useOtherChannel = true;
				} else if (!CommonUtil.hasNoPendingCounts() && (null != otherChargeInfo)) {
					this.useOtherChannel = false;
				}
				bRet = true;
			}
		}
		return bRet;
	}

    protected View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Subclass handling runs first for every click, before the shared ids below.
			onViewClicked(v);

			int id = v.getId();
			if (id == R.id.card_account_edit || id == R.id.card_account_pwd)
			{
				if(selectedMoney<=0){
					CommonUtil.showShortToastById(context,  R.string.set_money_no_card_selected);
				}
			}
			else if (id == R.id.left_bt)
			{
				if (callback != null){
					callback.onBack();
				}
			}
			else if (id == R.id.me_img_head || id == R.id.account_info_layout)
			{
				CommonUtil.startUserCard(context,CommonSettings.getInstance().getUserId(), false,false, CommonSettings.getInstance().getProfileName(), CommonSettings.getInstance().isProfileFlagged());
			}
			else if (id == R.id.userinfo)
			{
				// The gift page opens only while updatePackageInfo has the package line visible,
				// meaning at least one task has count 0.
				if(packageInfo.getVisibility() == View.VISIBLE)
					openChargeGiftPage();
			}
		}
	};



    /**
     * Casts the context to Activity; the result comes back with request code 101.
     */
    private void openChargeGiftPage() {
		Intent giftP = new Intent(context, ChargePackageGiftActivity.class);
		((Activity) context).startActivityForResult(giftP, 101);
	}

	protected void selectMoney(int money)
	{
		selectedMoney = money;

		Config cfg = getSelectedPackage();
		if(cfg != null){
			// The amount is money times the package's rate, e.g. 50 at rate 1000 gives 50000;
			// without a package the default rate of 1000 is used.
			xiubiAmount = cfg.left * money;
		} else {
			xiubiAmount = 1000L * money;
		}

		// The rate text uses the same rate as the amount, falling back to 1000.
		String rateDesc = cfg != null ?
				getFormattedString(R.string.kk_pay_scale, cfg.left, 1)
				: getFormattedString(R.string.kk_pay_scale, 1000, 1);
        nobleTip.setText(rateDesc);

		SectionInfo tmpPackage = PayTierHelper.findTierForAmount(money, channelConfig);
		// Cleared first so a previous selection never survives a new amount.
		selectedPackage = null;
		if (tmpPackage != null)
		{
			List<TagInfo> tasks = CommonSettings.getInstance().getDownloadTasks();
			for(TagInfo task : tasks)
			{
				// A tier is kept only while its task's count is 0, so a used tier leaves
				// selectedPackage null.
				if (task.tagId == tmpPackage.pageSize)
				{
					if (task.count == 0)
					{
						selectedPackage = tmpPackage;
						break;
					}
				}
			}
		}
	}

    /**
     * Reflects the last selectMoney call; before any call, money and xiubi are 0 and package is
     * null.
     */
    protected Bundle createPayBundle() {
		Bundle b = new Bundle();
		b.putSerializable("package", selectedPackage);
		b.putSerializable("mOtherActivity", otherChargeInfo);
		b.putSerializable("mFirstChargeActivity", firstChargeInfo);
		b.putInt("money", selectedMoney);
		b.putLong("xiubi", xiubiAmount);
		return b;
	}

	protected View findView(int id) {
		return rootView.findViewById(id);
	}
	
	protected String getStringRes(int id) {
		return context.getResources().getString(id);
	}

	protected String getFormattedString(int resId, Object... args) {
		return context.getResources().getString(resId, args);
	}

	protected int getColorRes(int id) {
		return context.getResources().getColor(id);
	}

	protected void showLoading() {
		// The dialog is dismissed but kept, so a later call reuses it and shows it again.
		hideLoading();

		if(loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(context);
		}
		loadingDialog.show();
	}

	protected void hideLoading() {
		// Dismisses only a dialog that exists and is showing, so it can be called at any time.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
