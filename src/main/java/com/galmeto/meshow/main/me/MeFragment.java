/*
 * Hosts the me screen: a fragment that inflates one layout, splits it into five panel helpers and
 * keeps them current from three sources. These are a global message bus handled in onMsg, task
 * results delivered to onResult, and server requests queued in snsHolder. The root view is cached
 * across view recreation, so panels are built and fully refreshed only on the first attachment.
 * onResume refreshes balances and state on every visit. Visitor status from AppSettings decides at
 * each step whether account-bound requests run, and onDestroy releases the registrations taken in
 * onActivityCreated.
 */
package com.galmeto.meshow.main.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SettingRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.CheckInParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.TaskInfoParser;
import com.galmeto.kkcommon.parser.TaskListParser2;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.LoginDatabase;
import com.galmeto.meshow.dynamic.BackPlayControl;
import com.galmeto.meshow.retrievepw.ForgotPassWordActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.struct.FamilyDetail;

import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as both the message listener and the task result callback, so its two registration keys
 * must be paired with the unregister calls in onDestroy.
 */
public class MeFragment extends Fragment implements MessageCenter.MessageListener,  ResultCallback<BaseParser> {
	private final static String TAG = MeFragment.class.getSimpleName();
	
	/**
	 * Kept across onCreateView calls so the same inflated hierarchy, and the panels bound to it,
	 * are reused instead of rebuilt.
	 */
	private View rootView;
	private FamilyDetail familyInfo;
	private UserInfo2 userInfo;
	private UserMedal medal;
	private CustomProgressDialog progressDialog;
	
	/**
	 * Collects the server tasks started by the load methods so onDestroy can hand them all to
	 * flushRequests at once.
	 */
	private PendingRequestQueue snsHolder = new PendingRequestQueue();

	private MeProfileCard topInfoPanel;
	private MeActorPanel roomPanel;
	private MeMenuPanel moneyPanel;

	private MeHelpSettingsPanel settingsPanel;

	private FansFollowView followFanPanel;

	/**
	 * Follow id waiting to be sent on the next onResume; zero or less means nothing is pending.
	 */
	private long pendingFollowId;

	/**
	 * True when onCreateView reused the cached root view; onActivityCreated then skips panel setup
	 * so the existing panels keep their views and state.
	 */
	private boolean viewReattached;

	/**
	 * Null means not registered with MessageCenter; that lets onActivityCreated register once and
	 * onDestroy reset it.
	 */
	private String msgRegisterKey;

	private String eventRegisterKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached root still attached to an old parent must be detached first, since a view can
		// have only one parent and adding it again would throw.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup parent = (ViewGroup)rootView.getParent();
			parent.removeView(rootView);
			viewReattached = true;
		}else{
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView=inflater.inflate(R.layout.kk_activity_me, container, false);
			viewReattached = false;
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null checks keep a second onActivityCreated on the same instance from registering
		// the same listener twice.
		if(msgRegisterKey == null) {
			msgRegisterKey = MessageCenter.getInstance().registerListener(this);
		}
		if(eventRegisterKey == null) {
			eventRegisterKey = TaskManager.getInstance().registerWithAlias(this, "MeFragment");
		}
		
		// Panels need rootView, so they are built here only for a freshly inflated view; a
		// reattached view keeps the panels built earlier.
		if (!viewReattached) {
			initPanels();
			refreshView();
			if(GlobalConfig.isEnabled) {
				ApplyLiveHelper.getInstance().refreshNow();
			}
			updateBottomBlank();
		}
	}

	private void updateBottomBlank() {
		// Either condition selects the 91dp bottom gap in setBottomBlankHeight; otherwise the gap
		// is 45dp.
		boolean backplayShown = AppSettings.getInstance().isIgnoreFlag() || BackPlayControl.isBackPlaying();

		setBottomBlankHeight(backplayShown);
	}

	private void loadNobilityInfo() {
		// The reminder is shown only when the response succeeded and at least one returned item
		// has rank 1; a failed response leaves it as it was.
		SettingRequest req = new SettingRequest(getActivity(), new ResultCallback<CheckInParser>() {
			@Override
			public void onResult(CheckInParser result) throws Exception {
				if(result.isSuccess() && moneyPanel != null) {
					moneyPanel.setRemindVisible(hasEnabledItem(result.items));
				}
			}
		});
		TaskRegistry.getInstance().submit(req);
	}

	/**
	 * Returns true at the first item with rank 1; null or empty lists give false. For example,
	 * ranks 0, 2, 1 give true and ranks 0, 2 give false.
	 */
	private boolean hasEnabledItem(ArrayList<RankedItem> items) {
		if(items != null && items.size() > 0) {
			for(RankedItem item : items) {
				if(item.rank == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The task is queued only when HttpManager returned one, so a null task is never added to
	 * snsHolder.
	 */
	private void loadFriendInfo() {
		ServerTask task = HttpManager.getInstance().requestRoomTag(AppSettings.getInstance().getBindingMarket());
		if(task != null) {
			snsHolder.addRequest(task);
		}
	}

	private void initPanels() {
        // One progress dialog is shared with the profile card, and touches outside it do not
        // dismiss it.
        progressDialog = new CustomProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);

		topInfoPanel = new MeProfileCard(getContext(), rootView.findViewById(R.id.me_topinfo_group), progressDialog);
		followFanPanel = new FansFollowView(getContext(), rootView.findViewById(R.id.follow_fan_group));
		moneyPanel = new MeMenuPanel(getContext(), rootView.findViewById(R.id.me_money_group));
		roomPanel = new MeActorPanel(getContext(), rootView.findViewById(R.id.me_room_group));
		settingsPanel = new MeHelpSettingsPanel(getContext(), rootView.findViewById(R.id.me_set_group));

        // Only logged-in users trigger this request at panel setup.
        if(!AppSettings.getInstance().isVisitor()) {
            loadFriendInfo();
        }
	}

	private void loadFanInfo() {
		ServerTask task = HttpManager.getInstance().requestRoomEnter(AppSettings.getInstance().getBindingMarket());
		if(task != null) {
			snsHolder.addRequest(task);
		}
	}
	
	private void loadFamilyInfo(int familyId) {
		DebugLog.verbose(TAG, "getFamilyInfo");
		ServerTask task = HttpManager.getInstance().requestGiftById(familyId);
		if(task != null) {
			snsHolder.addRequest(task);
		}
	}
	
	/**
	 * Re-reads the profile, actor state and nobility label. It then either hides the follow and
	 * fan group and the task reminder for visitors, or reloads account data. The task reminder is
	 * queried only when the config's task switch equals 1. It is called from onActivityCreated and
	 * from several message and result branches.
	 */
	private void refreshView() {
		DebugLog.info(TAG, "this is Visitor or not ===========" + AppSettings.getInstance().isVisitor());
		topInfoPanel.refreshUserInfo();
		roomPanel.refreshActorState();
		moneyPanel.refreshNobilityLabel();

        if(AppSettings.getInstance().isVisitor()) {
            followFanPanel.setVisible(false);
            moneyPanel.setRemindVisible(false);
        }else {
            loadFriendInfo();
			loadUserInfo();

			followFanPanel.setVisible(true);
            if(ConfigHolder.getInstance().getConfig().getTaskEnabled()== 1) {
                loadNobilityInfo();
            }
        }
	}

	@Override
	public void onResume() {
        super.onResume();

        //将我关注的id同步给服务器
        if(pendingFollowId > 0 && !AppSettings.getInstance().isVisitor()) {
			HttpManager.getInstance().requestRoomPassword(pendingFollowId,CommonUtil.buildChannelPath(null, "My.RecFollow"));
            // Cleared after sending so a later resume does not resend it; a visitor's pending id
            // is kept until a logged-in resume.
            pendingFollowId = 0;
        }

		// Logged-in users get fan info reloaded on every resume. The phone check dialog is
		// considered only when the guide flag is unset and login is required, and
		// showCheckPhoneDialog then applies its own time check.
		if(!AppSettings.getInstance().isVisitor()) {
			loadFanInfo();

			//检查手机剩余天数
			if (!AppSettings.getInstance().isGuideSeen() && CommonUtil.isLoginRequired()) {
				showCheckPhoneDialog();
			}
		}

		topInfoPanel.refreshStealthSwitch();
        moneyPanel.refreshMoney();

		if(roomPanel != null) {
			roomPanel.refreshActorState();
		}

		StatRemark.insertPage(getActivity(), "217", "99");
	}

	private void showCheckPhoneDialog() {

		// The stored notify time is updated before the dialog is built, so the interval restarts
		// whichever button the user picks.
		if (isPhoneCheckRequired()) {
			//更新提醒时间
			LoginDatabase.getInstance(getActivity().getApplicationContext()).updateBindNotifyTime();
			CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
					getActivity());
			builder.setTitle((CharSequence) null).setMessage(getResources().getString(R.string.kk_ask_check_phone));
			builder.setPositiveButton(R.string.kk_more_count_check, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					Intent intent = new Intent(getActivity(), ForgotPassWordActivity.class);
					intent.putExtra("phoneSmsType", 40000025);
					MeFragment.this.startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.kk_next_time, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so back cannot dismiss it; the user must choose one of the two
			// buttons.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	/**
	 * A stored time of 0 always yields false. A stored time of -1 is refreshed through
	 * updateBindNotifyTime and also yields false. Any other time yields true once the configured
	 * number of days has passed, and a days value of -1 disables the check.
	 */
	private boolean isPhoneCheckRequired() {
		boolean result = false;
		long bindNotifyTime = LoginDatabase.getInstance(getActivity().getApplicationContext()).getBindNotifyTime();
		if (bindNotifyTime != 0) {
			if (bindNotifyTime == -1) {
				LoginDatabase.getInstance(getActivity().getApplicationContext()).updateBindNotifyTime();
			} else {
				int days = ConfigHolder.getInstance().getConfig().getCheckDays();
				if (days != -1) {
					// days is multiplied by a long so the millisecond total does not overflow int.
					// For example, 7 days adds 604,800,000 ms to the stored time.
					Date expire = new Date(bindNotifyTime + days * 1000L * 60 * 60 * 24);
					// Not before makes the check inclusive, so at the exact expiry instant the
					// dialog is already due.
					if (!new Date(System.currentTimeMillis()).before(expire)) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();

		StatRemark.insertPage(getActivity(), "217", "97");
	}

    @Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * Uses the cached user from AppSettings rather than a request. Family detail is requested only
	 * when the user has no type-1 medal, the current room id is 3, and a positive family id other
	 * than 11222 is set.
	 */
	private void loadUserInfo(){
        moneyPanel.refreshMoneyDisplay();

		DebugLog.verbose(TAG, "setUserInfo");
		
        userInfo = AppSettings.getInstance().getUserInfo();
    	medal = UserMedal.findByMedalType(userInfo.getMedals(), 1);
		if(medal == null) {
	    	//判断用户是否已加入家族
	    	if(AppSettings.getInstance().getCurrentRoomId() == 3 && AppSettings.getInstance().getFamilyId() > 0) {
	    		// 家族 11222 不加载
	    		if(AppSettings.getInstance().getFamilyId() != 11222){
	    			loadFamilyInfo(AppSettings.getInstance().getFamilyId());
	    		}
	    	}
	    }
        followFanPanel.updateCounts();
	}

	//事件处理
	@Override
	public void onMsg(AppMessage msg){
		// Dispatches on message type, and most branches act only when the result code is 0; types
		// not listed here are ignored.
		switch(msg.getMessageType()) {
			case 2036:
				DebugLog.info(TAG, "onMsg->REFRESH_PERSON_INFO");
				refreshView();
				break;
			case 10001006:
			case 10001013:
			case 40000010:
			case 40000021:
			case 40000022:
			case 40001011:
				DebugLog.info(TAG, "onMsg->HTTP_LOGIN");
				if (msg.getRc() == 0) {
					refreshView();
				}
				break;
			case 10001008:
			case 10005002:
				// Result code 30001047 is also treated as usable data: gender and follow ids are
				// still stored, but country is stored only on success. The error toast appears
				// only if this activity is on top.
				if (msg.getRc() == 0 || msg.getRc() == 30001047L) {//当用户不存在时，我们也更新性别等信息
					UserInfo2 userInfo = (UserInfo2) msg.getData();
					// A gender of -1 is not stored, so the previous value is kept.
					if (userInfo.getGender() != -1) {
						AppSettings.getInstance().setGender(userInfo.getGender());
					}
					if(msg.getRc() == 0){
						String country = userInfo.getCountry();
						if(country != null){
							AppSettings.getInstance().setCountry(country);
						}
					}else if(msg.getRc() == 30001047L && CommonUtil.isActivityTop(getActivity())){
		    			CommonUtil.showShortToast(getActivity(), ErrorMessages.getErrorMessage(msg.getRc()));
		    		}
					if(userInfo.getFollowIds() != null) {
						AppSettings.getInstance().setFollowIds(new StringBuilder(userInfo.getFollowIds()));
					}
					refreshView();
				}else if(CommonUtil.isActivityTop(getActivity())){
	    			CommonUtil.showShortToast(getActivity(), ErrorMessages.getErrorMessage(msg.getRc()));
	    		}
				break;
			case 10001025:
				DebugLog.info(TAG, "onMsg->HTTP_LOGOUT");
				// Result codes 0, 30001005 and 30001007 all take the logout path: the cached medal
				// and family are dropped and the panels are redrawn.
				if(msg.getRc()==0||msg.getRc()==30001005L||msg.getRc()==30001007L){	
					//注销
					medal = null;
					familyInfo = null;

                    moneyPanel.onPauseHook();
					refreshView();
                    topInfoPanel.refreshStealthSwitch();
				}
				break;
			case 202:
				topInfoPanel.onFileDownloaded(msg);
				break;
			case 10001005:
				if(msg.getRc() == 0){
					refreshView();
				}
				break;
			case 10005001:
				if(msg.getRc() == 0) {
					topInfoPanel.onNameCardLoaded(msg);
					followFanPanel.updateCounts();
				}
				break;
			case 10008002:
				long rc = msg.getRc();
				if (rc == 0) {
					// Only a response for the user's current family id is kept; responses for
					// other ids are dropped.
					if(msg.getLParam() == AppSettings.getInstance().getFamilyId()) {
						familyInfo = new FamilyDetail();
						familyInfo.copyFrom((FamilyDetail)msg.getData());
						if(familyInfo == null) {
							
						}
					}
				}else{
					DebugLog.error(TAG, "get family info error->" + rc);
					CommonUtil.showShortToast(getActivity(), ErrorMessages.getErrorMessage(rc));
				}
				break;
			case 10008006:
				if(msg.getRc() == 0) {
					// The new family id arrives as message data, the name in hParam and the room
					// id in lParam. The seat is parsed from the lParam string only when the room
					// id is 3.
					int familyId = (Integer) msg.getData();
					AppSettings.getInstance().setFamilyId(familyId);
					AppSettings.getInstance().setFamilyName(msg.getHParam());
					AppSettings.getInstance().setCurrentRoomId(msg.getLParam());
					if(AppSettings.getInstance().getCurrentRoomId() == 3) {
						AppSettings.getInstance().setRoomSeat(Integer.parseInt(msg.getLParamStr()));
						// Follows the same rule as loadUserInfo: skipped while a type-1 medal is
						// cached or for family 11222.
						if(medal == null && AppSettings.getInstance().getFamilyId() != 11222) {
							loadFamilyInfo(familyId);
						}
					}
					roomPanel.refreshFamilyName();
				}
				break;
			case 10008007:
				if(msg.getRc() == 0) {
					DebugLog.info(TAG, "apply quit family >>> ok ");
					medal = null;
					familyInfo = null;

					roomPanel.refreshFamilyName();
				}else{
					DebugLog.info(TAG, "apply join family >>> error ");
				}
				break;
			case 10008021:
				if(msg.getRc() == 0 && AppSettings.getInstance().getCurrentRoomId() == 3) {
					loadFanInfo();
				}
				break;
			case 10091:
			case 20010013:
				DebugLog.info(TAG, "onMsg->NATIVE_REFRESH_MONEY/HTTP_GET_USER_FIRST_RECHARGE_INFO");
				//刷新金额
				moneyPanel.setMoneyText(AppSettings.getInstance().getCoinBalance());
				break;
			case 10005020:
			case 10005022:
				// Only logged; these two message types change nothing on this screen.
				DebugLog.info(TAG, "onMsg->HTTP_GET_TASK_lIST");
				break;
			
			case 10005030:
				moneyPanel.onMsgEvent(msg);
				break;

			case 10005044:
				if(msg.getRc() == 0) {
					topInfoPanel.refreshStealthSwitch();
				}
				break;

            case 50010014:
                if(msg.getRc() == 0) {
                    moneyPanel.onDestroyHook();
                }
                break;

			case 10005057:
				topInfoPanel.onUserIdChanged ( msg.getRc () );
				break;

			case 10001043:
				if (msg.getRc() == 0) {
					if(CommonUtil.isLoginRequired()) {
						showCheckPhoneDialog();
					}
				}
				break;
		}
	}

	/**
	 * Sets the bottom spacer to 91dp when true and 45dp otherwise, converted with the activity's
	 * density. The cast requires the spacer's parent to be a LinearLayout.
	 */
	private void setBottomBlankHeight(boolean backplayShown) {
		//后台模式识别
		View blankView = rootView.findViewById(R.id.me_buttom_blank);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) blankView
				.getLayoutParams();
		if(backplayShown) {
			params.height = CommonUtil.dpToPxCtx(getActivity(), 91);
		} else {
			params.height = CommonUtil.dpToPxCtx(getActivity(), 45);
		}
		blankView.setLayoutParams(params);
	}

	/**
	 * Undoes onActivityCreated's registrations and resets both keys to null, so a later
	 * onActivityCreated on the same instance registers again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		MessageCenter.getInstance().unregisterListener(msgRegisterKey);
		msgRegisterKey = null;
		TaskManager.getInstance().unregister(eventRegisterKey);
		eventRegisterKey = null;

		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		snsHolder.flushRequests();

		if(roomPanel != null) {
			roomPanel.release();
		}
	}

	@Override
	public void onResult(BaseParser result) {
		if(result instanceof ParseResult) {
			switch (result.getStatus()) {
				case -65464:
					// A code2 of 1 selects the 91dp gap; any other value selects 45dp.
					boolean hideBottomBangBang = ((ParseResult) result).getCode2() == 1;
					setBottomBlankHeight(hideBottomBangBang);
					break;
				case -65424:
				case -65423:
					updateBottomBlank();
					break;

				case -65450:
					// Visitors are skipped here because refreshView would only hide their panels
					// again.
					if(!AppSettings.getInstance().isVisitor()) {
						refreshView();
					}
					break;

				default:
					break;
			}
		}else if (result.getStatus() == 51010303) {
            if (result instanceof TaskListParser2) {
            	if(result.isSuccess() && moneyPanel != null) {
            		moneyPanel.setRemindVisible(hasEnabledItem(((TaskListParser2) result).tasks));
            	}
            }
        } else if (result.getStatus() == 51010302) {
            if (result instanceof TaskInfoParser) {
            	if(result.isSuccess() && moneyPanel != null) {
            		moneyPanel.setRemindVisible(hasEnabledItem(((TaskInfoParser) result).tasks));
            	}
            }
        }
	}
}
