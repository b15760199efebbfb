/*
 * Shows a user's profile card: name, id badge, gender, region, introduction, actor and rich level
 * progress, and medal icons. onCreate takes a user id and an optional PhotoAlbum from the intent.
 * Without the PhotoAlbum it asks the MVP presenter to load one; onMedalResult then copies the
 * result and posts message 1 to UiHandler, which calls bindUserInfo. bindUserInfo fills every view
 * from userProfile and, when getFollowState() is 1, asks the presenter for a second medal list
 * that showMedals puts in the honor row. MessageCenter messages of type 10005002 patch userProfile
 * and bind again, and returning from MyNameCardEdit with result 15 reloads the profile.
 */
package com.galmeto.meshow.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.mynamecard.MyNameCardEdit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@MvpBinding
public class UserInfoActivity extends BaseMvpActivity<MedalView, MedalPresenter> implements MessageCenter.MessageListener, MedalView {

	/**
	 * From the "userid" extra, -1 when absent. initTitle compares it with the signed-in user's id.
	 */
	private long userId;

	/**
	 * Profile being shown. bindUserInfo reads it through its getters as they stand: getCountry()
	 * fills the name view, getLevel() is the region id and getHeadPhoto() the introduction.
	 */
	private PhotoAlbum userProfile;

	private TextView nameView, idView, sexView, areaView, introView, labelView;

	private ImageView actorStartImage, actorEndImage, richStartImage, richEndImage;

	private ProgressBar actorProgress, richProgress;

	private TextView actorProgressInfo, richProgressInfo;

	private LinearLayout medalLayout;

	private LinearLayout honorLayout;
	private LinearLayout honorMedalLayout;

	/**
	 * MessageCenter registration token, released in onDestroy.
	 */
	private String listenerToken;

	/**
	 * Posts binding back through a handler that holds the activity only weakly.
	 */
	private UiHandler handler;
	
	private final int initialValue = 2;
	
	private int orangeColor = Color.parseColor("#e67200");
	private int grayColor = Color.parseColor("#898888");

    private TextView rightButtonText;

	@Override
	public void onMedalResult(PhotoAlbum info) {
		// The copy3() result replaces userProfile. A null copy shows a finishing dialog; otherwise
		// binding is posted to the handler rather than run inline.
		userProfile = info.copy3();
		if (this.userProfile == null) {
			CommonUtil.showFinishDialog(this, R.string.kk_no_this_user);
		} else {
			if (handler != null)
				handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void showMedals(ArrayList<UserMedal> userMedalList) {
		// Receives the honor medal list requested when getFollowState() is 1.
		showMedals2(userMedalList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_userinfo);

		listenerToken = MessageCenter.getInstance().registerListener(this);

		userId = getIntent().getLongExtra("userid", -1);
		userProfile = (PhotoAlbum) getIntent().getSerializableExtra("UserProfile");
		handler = new UiHandler(this);

		// Must come after userId is read, because initTitle compares it with the signed-in user to
		// show the edit button.
		initViews();
		// When the caller already passed a profile, it is bound at once and nothing is loaded.
		if (userProfile == null) {
			presenter.loadUserInfo(userId);
		} else {
			bindUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.getInstance().unregisterListener(listenerToken);
		listenerToken = null;
	}

	private void initViews() {
		initTitle();

		nameView = (TextView) findViewById(R.id.name);
		idView = (TextView) findViewById(R.id.id);
		sexView = (TextView) findViewById(R.id.sex);
		areaView = (TextView) findViewById(R.id.area);
		introView = (TextView) findViewById(R.id.introduction);
		labelView = (TextView) findViewById(R.id.label);

		actorStartImage = (ImageView) findViewById(R.id.actor_image_start);
		actorProgress = (ProgressBar) findViewById(R.id.actor_progress);
		actorProgressInfo = (TextView) findViewById(R.id.actor_progress_info);
		actorEndImage = (ImageView) findViewById(R.id.actor_image_end);

		richStartImage = (ImageView) findViewById(R.id.rich_image_start);
		richProgress = (ProgressBar) findViewById(R.id.rich_progress);
		richProgressInfo = (TextView) findViewById(R.id.rich_progress_info);
		richEndImage = (ImageView) findViewById(R.id.rich_image_end);

		medalLayout = (LinearLayout) findViewById(R.id.medal_ll);

		honorLayout = (LinearLayout) findViewById(R.id.honor);
		honorMedalLayout = (LinearLayout) findViewById(R.id.honor_ll);
		
		findViewById(R.id.copy_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the id text exactly as shown, which includes a leading space when a lucky
                // id is displayed.
                CommonUtil.copyToClipboard(UserInfoActivity.this.idView.getText().toString());
                CommonUtil.showShortToastById(UserInfoActivity.this, R.string.kk_copy_success);
                StatRemark.insertPage(UserInfoActivity.this, "133", "13302");
            }
        });
        // The honor row starts hidden and is shown only when showMedals2 receives a non-empty
        // list.
        honorLayout.setVisibility(View.GONE);
	}
	
	private void initTitle(){
	    title(R.string.kk_user_info);

        rightButtonText = (TextView)findViewById(R.id.right_bt_text);
        rightButtonText.setTextColor(getResources().getColorStateList(R.color.kk_style_color_shallow));

        findViewById(R.id.right_bt).setVisibility(View.GONE);
        findViewById(R.id.right_bt_text).setVisibility(View.GONE);

        // Only the signed-in user's own card shows the edit text. It opens MyNameCardEdit with
        // request code 2, which onActivityResult matches.
        if(userId== AppSettings.getInstance().getUserId()){
            findViewById(R.id.right_bt_text).setVisibility(View.VISIBLE);
            right(R.string.kk_namecard_edit).rightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, MyNameCardEdit.class);
                    startActivityForResult(intent, 2);
                    StatRemark.insertPage(UserInfoActivity.this, "133", "13303");
                }
            });
        }
	}

	@Override
	protected void onResume() {
        BaseActivityCallback.pageName = "133";
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the name-card edit. Result 15 reloads through the presenter, which ends in
        // onMedalResult and a fresh bind.
        if(requestCode == 2 && resultCode ==15){
            presenter.loadUserInfo(userId);
        }
	}

	/**
	 * show userinfo
	 */
	private void bindUserInfo() {
		if (userProfile != null) {
			nameView.setText(userProfile.getCountry());

			bindIdLabel();

			// Gender 1 shows 男; any other value shows 女.
			sexView.setText(userProfile.getGender() == 1 ? "男" : "女");

			int areaId = userProfile.getLevel();
			// A region id of 0 clears the area text instead of looking up a name.
			if (areaId != 0)
				areaView.setText(CommonUtil.getRegionName(this, areaId, false));
			else
				areaView.setText("");

			if (!TextUtils.isEmpty(userProfile.getHeadPhoto()))
				introView.setText(userProfile.getHeadPhoto());
			else
				introView.setText(R.string.kk_none);

			labelView.setText("无");

			// 演员等级
			int actorResId = CommonUtil.scaleDimenAlt(userProfile.actorLevel);
			// 富豪等级
			int richResId = CommonUtil.scaleDimen(userProfile.getRoomType());

			// Next-level icons use level + 1 and are grayed by toGrayscale. A resource id of 0 or
			// less means there is no icon; actor views become INVISIBLE and rich views GONE.
			int actorEndResId = CommonUtil.scaleDimenAlt(userProfile.actorLevel + 1);
			int richEndResId = CommonUtil.scaleDimen(userProfile.getRoomType() + 1);

			if (actorResId > 0) {
				actorStartImage.setImageResource(actorResId);
			} else {
				actorStartImage.setVisibility(View.INVISIBLE);
			}

			if (actorEndResId > 0) {
				Drawable d = getResources().getDrawable(actorEndResId);
				CommonUtil.toGrayscale(d);
				actorEndImage.setImageDrawable(d);
			} else {
				actorEndImage.setVisibility(View.INVISIBLE);
			}

			if (richResId > 0) {
				richStartImage.setImageResource(richResId);
			} else {
				richStartImage.setVisibility(View.GONE);
			}

			if (richEndResId > 0) {
				Drawable d = getResources().getDrawable(richEndResId);
				CommonUtil.toGrayscale(d);
				richEndImage.setImageDrawable(d);
			} else {
				richEndImage.setVisibility(View.GONE);
			}

			Long actorCurrExp = userProfile.getActorCurrExp();
			Long actorStartExp = userProfile.getActorStartExp();
			Long actorNextExp = userProfile.getActorNextExp();

			// The percentage is the progress times 100 divided by the level span, in long arithmetic.
			// Example: start 1000, next 3000, current 2000 gives 100000 / 2000 = 50. A zero span
			// gives 0.
			int actorPercent = (actorNextExp - actorStartExp) != 0 ? (int) ((actorCurrExp - actorStartExp) * 100l / (actorNextExp - actorStartExp)) : 0;

			actorProgress.setProgress(actorPercent);

			// Shows the experience still needed, next minus current, formatted. The rich row uses
			// the same string resource.
			actorProgressInfo.setText(getString(R.string.kk_me_rich_next, CommonUtil.formatNumber((actorNextExp - actorCurrExp))));

			Long richCurrExp = userProfile.getRichCurrExp();
			Long richStartExp = userProfile.getRichStartExp();
			Long richNextExp = userProfile.getRichNextExp();

			// A zero rich span gives 0.
			int richPercent = (richNextExp - richStartExp) != 0 ? (int) ((richCurrExp - richStartExp) * 100l / (richNextExp - richStartExp)) : 0;

			richProgress.setProgress(richPercent);

			richProgressInfo.setText(getString(R.string.kk_me_rich_next, CommonUtil.formatNumber((richNextExp - richCurrExp))));

			// 显示勋章
			ArrayList<UserMedal> medals = userProfile.getMedals();

			// 查看自己的资料时，把类型为2的勋章放到最前
			if (userProfile.getBirthday() == CommonSettings.getInstance().getUserId()) {
				ArrayList<UserMedal> medals2 = userProfile.getExtraMedals();
				if ((medals2 != null) && (medals2.size() > 0)) {
					for (UserMedal medal2 : medals2) {
						if (medal2.getType() == 2) {
							// With no base list, a new list starts with the first type-2 medal,
							// and later ones still go to its front.
							if (medals == null) {
								medals = new ArrayList<UserMedal>();
								medals.add(medal2);
							} else
								medals.add(0, medal2);
						}
					}
				}
			}

			// Cleared first so that binding again from onMsg or a reload does not stack icons.
			medalLayout.removeAllViews();
			if (medals != null && medals.size() != 0) {
				boolean hasRealMeMedal = false;
				for (int i = 0; i < medals.size(); i++) {
					UserMedal userMedal1 = medals.get(i);
					// Only medals with a non-empty icon URL and a type other than 1 get an icon.
					// If none qualify, the no-medal text is shown, as for an empty list.
					if (userMedal1 != null && userMedal1.getIconUrl() != null && !TextUtils.isEmpty(userMedal1.getIconUrl()) && userMedal1.getType() != 1) {

						ImageView medalImg = new ImageView(this);
						medalImg.setBackgroundColor(getResources().getColor(R.color.transparent));
						// Each icon is 17 by 14 times AppConfig.density with a left margin of 10
						// times density, and Glide loads it as a bitmap resized to 16 dp square.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (17 * AppConfig.density), (int) (14 * AppConfig.density));
						params.setMargins((int) (10 * AppConfig.density), 0, 0, 0);
						medalImg.setLayoutParams(params);
						Glide.with(this).load(userMedal1.getIconUrl())
								.asBitmap().override(CommonUtil.dpToPxCtx(this, 16), CommonUtil.dpToPxCtx(this, 16))
								.into(medalImg);

						medalLayout.addView(medalImg);
						hasRealMeMedal = true;
					}
				}
				if (!hasRealMeMedal) {
					TextView noHasMedalText = new TextView(this);
					noHasMedalText.setText(getString(R.string.kk_namecard_no_medal));
					noHasMedalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
					noHasMedalText.setTextColor(getResources().getColor(R.color.kk_text_gray));
					medalLayout.addView(noHasMedalText);
				}
			} else {
				TextView noHasMedalText = new TextView(this);
				noHasMedalText.setText(getString(R.string.kk_namecard_no_medal));
				noHasMedalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
				noHasMedalText.setTextColor(getResources().getColor(R.color.kk_text_gray));
				medalLayout.addView(noHasMedalText);
			}

			if (userProfile.getFollowState() == 1) {
                // The honor list comes back through showMedals.
                presenter.loadMedals(userId);
            }
		}
	}

	private void bindIdLabel(){
		// getFollowCount() is the number shown as the id. When it is positive, it gets a colored
		// icon chosen by getVisitCount(); otherwise getBirthday() is shown in gray with no icon.
		int birthday = userProfile.getFollowCount();
		if(birthday > 0){
			int color = orangeColor;
			Drawable idIconDrawable = null;
			
			// Types 1, 3 and 4 use the lucky-id icon, orange by default and recolored by
			// getWealthLevel() 1 to 4. Types 40 to 45 use the red sheng icon, and any other type
			// gets no icon and gray text. Example: type 3 with wealth level 2 gives the purple
			// icon and color.
			switch(userProfile.getVisitCount()){
			case 1:
			case 3:
			case 4:
				color = getResources().getColor(R.color.kk_ff9600);
				idIconDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
				//财富等级1黑id 2紫id 3红id 4橙id
				if(userProfile.getWealthLevel()==1){
					color = getResources().getColor(R.color.kk_343434);
					idIconDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_black);
				}else if(userProfile.getWealthLevel()==2){
					color = getResources().getColor(R.color.kk_9d12ff);
					idIconDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_purple);
				}else if(userProfile.getWealthLevel()==3){
					color = getResources().getColor(R.color.kk_ff2424);
					idIconDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_red);
				}else if(userProfile.getWealthLevel()==4){
					color = getResources().getColor(R.color.kk_ff9600);
					idIconDrawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
				}
				// setCompoundDrawables draws nothing useful without bounds, so they are set to the
				// drawable's minimum size.
				idIconDrawable.setBounds(0, 0, idIconDrawable.getMinimumWidth(), idIconDrawable.getMinimumHeight());
				break;
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
				color = Color.RED;
				idIconDrawable = getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
				idIconDrawable.setBounds(0, 0, idIconDrawable.getMinimumWidth(), idIconDrawable.getMinimumHeight());
				break;
			default:
				color = grayColor;
				break;
			}
			idView.setCompoundDrawables(idIconDrawable, null, null, null);
			idView.setTextColor(color);
			// The leading space separates the number from the icon.
			idView.setText(" " + birthday);
		}else{
			idView.setCompoundDrawables(null, null, null, null);
			idView.setText("" + userProfile.getBirthday());
			idView.setTextColor(grayColor);
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
		case 10005002:
			long rc = msg.getRc();
			// rc 0 or 30001047 applies the update. The name (getCountry) is copied only for rc 0,
			// while gender, region and introduction are copied for both, and then the whole card
			// is bound again.
			if (rc == 0 || rc == 30001047) {
				UserInfo2 userInfo = (UserInfo2) msg.getData();
				if (rc == 0)
					userProfile.setCountry(userInfo.getCountry());
				userProfile.setGender(userInfo.getGender());
				userProfile.setLevel(userInfo.getLevel());
				userProfile.setHeadPhoto(userInfo.getHeadPhoto());

				bindUserInfo();
			}

			break;
		}

	}

	/**
	 * Created in onCreate on the UI thread, so bindUserInfo runs there. The weak reference lets a
	 * finished activity be collected, and a cleared reference drops the message.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<UserInfoActivity> activityRef;

		public UiHandler(UserInfoActivity userInfoActivity) {
			this.activityRef = new WeakReference<UserInfoActivity>(userInfoActivity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			UserInfoActivity userInfoActivity = activityRef.get();
			if (userInfoActivity != null) {
				// Only what == 1 is acted on; other messages are ignored.
				switch (msg.what) {
				case 1: {
					userInfoActivity.bindUserInfo();
				}
					break;
				}
			}

		}
	}

	private void showMedals2(ArrayList<UserMedal> userMedalList) {
		// A null or empty list hides the honor row. Otherwise the row is cleared and rebuilt,
		// skipping medals without an icon URL and using the same icon size as the main medal row.
		if (userMedalList != null && userMedalList.size() != 0) {
			if(honorMedalLayout != null){
				honorMedalLayout.removeAllViews();
			}
			honorLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < userMedalList.size(); i++) {
				UserMedal userMedal = userMedalList.get(i);
				if (userMedal != null && userMedal.getIconUrl() != null && !TextUtils.isEmpty(userMedal.getIconUrl())) {
					ImageView image = new ImageView(this);
					image.setBackgroundColor(this.getResources().getColor(R.color.transparent));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (17 * AppConfig.density), (int) (14 * AppConfig.density));
					params.setMargins((int) (10 * AppConfig.density), 0, 0, 0);
					image.setLayoutParams(params);
					Glide.with(this).load(userMedal.getIconUrl())
							.asBitmap().override(CommonUtil.dpToPxCtx(this, 16), CommonUtil.dpToPxCtx(this, 16))
							.into(image);

					honorMedalLayout.addView(image);
				}
			}
		} else {
			honorLayout.setVisibility(View.GONE);
		}

	}

}
