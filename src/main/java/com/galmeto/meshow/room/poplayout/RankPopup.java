/*
 * Member card popup built on RoomMemMenuPop with its own layout. It hides the parent's action and
 * info sections and adds a colored text line and a label wall. The short constructor sends two
 * requests: one loads the user's details, which on success calls bindData, and the other loads
 * labels only when its flag is set. That flag is kept in showLabels and also hides the actor level
 * image. Follow clicks add or remove a friend depending on AppSettings' friend state at click
 * time.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.net.manager.callback.UserProfileIdRequest;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.KeyedItem;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.SkillFlowLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.LabelListParser;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.request.SnsCodeRequest;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;

import java.util.List;

public class RankPopup extends RoomMemMenuPop {

	private TextView constellationView;
	private SkillFlowLayout labelsLayout;
	private boolean showLabels;

	public RankPopup(Context context, String packageName, long uId, boolean showBackPacket, UserInfo2 userInfo) {
		super(context, packageName, uId, showBackPacket, userInfo);
	}
	
	public RankPopup(Context context, long uId, boolean showBackPacket) {
		// The parent always gets an empty package name, false and null user info. The caller's
		// flag goes to showLabels instead, and userInfo is filled in later by loadUserDetail.
		this(context, "", uId, false, null);
		selfInfo = new GiftBundle();
		// Identifies the viewer by the profile id held in CommonSettings.
		selfInfo.setUserId(CommonSettings.getInstance().getProfileC());
		this.showLabels = showBackPacket;
		loadUserDetail(uId);
		if (showBackPacket) {
			loadLabels(uId);
		}
		
		setFollowListener(new FollowListener() {
			@Override
			public void onFollowClick(long userId) {
				// A current friend is removed and anyone else is added, and each path logs its own
				// page code.
				if (AppSettings.getInstance().isFriend(userId)) {
					removeFriend(userId);
					StatRemark.insertPage(context, "508", "50705");
				} else {
					addFriend(userId);
					StatRemark.insertPage(context, "508", "50704");
				}
			}
		});
	}
	
	public void addFriend(Long userId) {
		// The same userId is passed as both arguments of RoomPairTask.
		TaskRegistry.getInstance().submit(new RoomPairTask(context, userId, userId));
	}
	
	public void removeFriend(Long userId) {
		TaskRegistry.getInstance().submit(new UserProfileIdRequest(context, userId));
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.kk_skill_mem_pop;
	}

	@Override
	public View createView() {
		// The views below are looked up in the root the parent returns, so the layout from
		// getLayoutId must contain mem_action_layout, constellation and labels.
		View root = super.createView();
		// 不显示私信和送礼
		View bottomLayout = root.findViewById(R.id.mem_action_layout);
		bottomLayout.setVisibility(View.GONE);
		pushInfoLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		//星座星座
		constellationView = (TextView)root.findViewById(R.id.constellation);
		labelsLayout = (SkillFlowLayout)root.findViewById(R.id.labels);
		// Applies the label visibility rule here as well as in bindData, because the user details
		// may not have arrived yet.
		showKickMenu();
		return root;
	}
	
	private void showKickMenu() {
		if (!showLabels) {
			labelsLayout.setVisibility(View.GONE);
			actorLevelImg.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindData() {
		// Nothing is bound until loadUserDetail has stored userInfo.
		if (userInfo == null) return;
		super.bindData();
		if (nameText != null) {
			nameText.setText(userName);
		}
		// The nick color string sets both the text and its color through CommonUtil's range
		// helpers. A null or empty string hides the view.
		String range = userInfo.getNickColor();
		if (!TextUtils.isEmpty(range)) {
			constellationView.setText(CommonUtil.getRangeText(range));
			constellationView.setTextColor(CommonUtil.getRangeColor(range));
			constellationView.setVisibility(View.VISIBLE);
		} else {
			constellationView.setVisibility(View.GONE);
		}
		showKickMenu();
	}

	private void loadUserDetail(long uid2) {
		TaskRegistry.getInstance().submit(new SubscribeRequest
				(context, uid2, false, new ResultCallback<LoginResultHolder>() {

					@Override
					public void onResult(LoginResultHolder holder) throws Exception {
						// A failed response leaves the earlier userInfo in place. A success with
						// no user info stops before binding.
						if (holder.isSuccess()) {
							userInfo = holder.userInfo;
							if (userInfo == null)
								return;
							// userName is taken from getCountry, and bindData then writes it into
							// nameText.
							userName = userInfo.getCountry();
							bindData();
						}
					}
				}));
	}

	/**
	 * 加载标签墙
	 * 
	 * @param uid2
	 */
	private void loadLabels(long uid2) {
		TaskRegistry.getInstance().submit(new SnsCodeRequest(context, uid2, new ResultCallback<LabelListParser>() {
			@Override
			public void onResult(LabelListParser result) throws Exception {
				// Only a successful result replaces the labels shown in labelsLayout.
				if (result.isSuccess()) {
					List<KeyedItem> labels = result.getLabels();
					labelsLayout.setContentLabels(labels);
				}
			}
		}));
	}
}
