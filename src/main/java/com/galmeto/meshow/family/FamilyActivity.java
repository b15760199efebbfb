/*
 * Shows a grid of family summaries and a title-bar button for the user's own family. onCreate
 * registers with MessageCenter, builds the views and queues the list request. For a logged-in user
 * whose family state is -1, it also queues the own-family request. Both go through feedHelper,
 * which is flushed in onDestroy. Replies come back to onMsg by message type, 10008001 for the list
 * and 10008006 for the own family. The family state is stored in AppSettings as the current room
 * id. Pause, resume and destroy drive the adapter's onBegin, onCancel and onEnd.
 */
package com.galmeto.meshow.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.struct.FamilyItem;
import com.galmeto.kkcommon.struct.FamilySummary;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;

public class FamilyActivity extends BaseActivity implements MessageCenter.MessageListener {

	private static final String TAG = FamilyActivity.class.getSimpleName();

	private String msgToken;
	private AnimProgressBar loadingProgress;
	private RoomPopper loadingHelper;
	private GridView familyGrid;
	private View loadingView;
	private ProgressBar myFamilyProgress;
	private TextView rightButton;

	private ArrayList<FamilySummary> familyList;
	private FamilyItem myFamily;
	private FamilyHintDialog pendingTask = null;
	private PendingRequestQueue feedHelper = new PendingRequestQueue();
	private FamilyListAdapter familyAdapter;
	/**
	 * Set when a list request is queued and cleared when its reply arrives in onMsg; onResume
	 * checks it so it does not send a second request.
	 */
	private boolean familyListLoading = false;

	private UserInfo2 currentUser;
	/**
	 * The user's medal of type 1, or null. It is reloaded on create and on each resume with a
	 * network.
	 */
	private UserMedal userMedal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgToken = MessageCenter.getInstance().registerListener(this);
		setContentView(R.layout.kk_family_list_fragment);
		initViews();

		loadFamilyList();
		loadUserMedal();

		if (!AppSettings.getInstance().isVisitor() && -1 == AppSettings.getInstance().getCurrentRoomId()) {
			// 已登录且状态未知时才加载
			loadMyFamily();
		} else {
			// Visitors, and users whose state is already known, only get the button refreshed from
			// the stored state.
			updateMyFamilyButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCancel() runs twice on a connected device, once here and once after the reloads below.
		if (null != familyAdapter) {
			familyAdapter.onCancel();
		}
		// Without a network, only a toast is shown and nothing reloads.
		if (CommonUtil.getNetworkType(this) == 0) {
			CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
		} else {
			// Reloads only if the grid is hidden, meaning the first load never succeeded, and no
			// list request is still waiting for its reply.
			if (familyGrid.getVisibility() != View.VISIBLE && !familyListLoading) {
				loadFamilyList();
			}
			if (!AppSettings.getInstance().isVisitor()) {
				loadMyFamily();
			}
			loadUserMedal();
			if (null != familyAdapter) {
				familyAdapter.onCancel();
			}
			StatRemark.insertPage(this, "122", "99");

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != familyAdapter) {
			familyAdapter.onBegin();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.insertPage(this, "122", "97");
	}

	private void loadUserMedal() {
		currentUser = AppSettings.getInstance().getUserInfo();
		// With no user the medal is null, and needsMedalTip then returns false because it requires
		// a user.
		userMedal = (currentUser == null ? null : UserMedal.findByMedalType(currentUser.getMedals(), 1));
	}

	private boolean needsMedalTip() {
		// True only for a user with follow state 1 and no type-1 medal; updateMyFamilyButton then
		// hides the button.
		return currentUser != null && currentUser.getFollowState() == 1 && userMedal == null;
	}

	private void loadFamilyList() {
		if (CommonUtil.getNetworkType(this) == 0) {
			// Hiding the grid first makes showError turn the loading panel into a retry view
			// instead of showing a toast.
			familyGrid.setVisibility(View.GONE);
			showError(getString(R.string.kk_error_no_network));
		} else {
			showLoading();
			// Asks for 20 entries from offset 0. A null task leaves familyListLoading false, so
			// onResume may try again.
			ServerTask requestFamilyListTask = HttpManager.getInstance().requestGiftInfo(0, 20);
			if (null != requestFamilyListTask) {
				familyListLoading = true;
				feedHelper.addRequest(requestFamilyListTask);
			}
		}
	}

	private void loadMyFamily() {
		// The spinner replaces the button text and marks a pending request. The button's click
		// handler skips a reload while it is shown, and updateMyFamilyButton hides it.
		rightButton.setText("");
		myFamilyProgress.setVisibility(View.VISIBLE);
		ServerTask requestMyFamilyTask = HttpManager.getInstance().requestGiftSummary();
		if (null != requestMyFamilyTask) {
			feedHelper.addRequest(requestMyFamilyTask);
		}
	}

	private void updateMyFamilyButton() {
		if (myFamilyProgress.isShown()) {
			myFamilyProgress.setVisibility(View.GONE);
		}
		
		// Visibility is set twice: first from the medal tip, then the state check hides the button
		// for any value but 3. So state 3 with no tip shows it, state 3 with a tip hides it, and
		// -1 always hides it.
		rightButton.setVisibility(needsMedalTip() ? View.GONE : View.VISIBLE);

		if (AppSettings.getInstance().getCurrentRoomId() == 3) {
			rightButton.setText(R.string.kk_family_my);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		familyGrid.setVisibility(View.GONE);
		myFamilyProgress.setVisibility(View.GONE);
		loadingProgress.setLoadingView(R.string.kk_loading);
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.kk_title_text);
		titleText.setText(R.string.kk_family_title);
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumping to row 10 first keeps the smooth scroll to the top within ten rows,
				// however far down the grid was.
				familyGrid.setSelection(10);
				familyGrid.smoothScrollToPosition(0);
			}
		});

		familyGrid = (GridView) findViewById(R.id.family_grid);
		familyAdapter = new FamilyListAdapter(this);
		familyGrid.setAdapter(familyAdapter);

		loadingView = findViewById(R.id.loading_view);
		loadingProgress = (AnimProgressBar) loadingView.findViewById(R.id.loading_progress);

		myFamilyProgress = (ProgressBar) findViewById(R.id.get_my_family_pb);

		rightButton = (TextView) findViewById(R.id.right_bt);
		rightButton.setOnClickListener(rightClickListener);

		findViewById(R.id.left_bt).setOnClickListener(backClickListener);

		loadingHelper = new RoomPopper(findViewById(R.id.rootview));
	}

	private void openFamilyPage() {
		CommonUtil.startLogin(FamilyActivity.this);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			StatRemark.insertPage(FamilyActivity.this, "122", "98");
		}
	};
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Visitors are sent to login, unless the loadingHelper popup is currently showing.
			if (AppSettings.getInstance().isVisitor()) {
				if (!loadingHelper.isShowing()) {
					openFamilyPage();//打开登录界面
				}
			} else {
				// applyState 0 shows a tip and stops; any other value reaches the family-state
				// handling below.
				switch (ApplyLiveHelper.getInstance().applyState) {
				case 0:
					CommonUtil.showMessageDialog(FamilyActivity.this, R.string.kk_apply_create_family_tip1);
					break;
				case 1:
					CommonUtil.showMessageDialog(FamilyActivity.this, R.string.kk_apply_create_family_tip2);
					// 提示后继续按家族状态处理
				default:
					// State 3 opens the family page for the loaded family id under the key
					// familyId, or shows a toast if the own-family reply has not arrived. State -1
					// shows a toast and reloads unless a request is already pending. Other states
					// do nothing.
					if (AppSettings.getInstance().getCurrentRoomId() == 3) {
					    if (myFamily != null) {
					        Intent intent = new Intent(FamilyActivity.this, FamilyInfoActivity.class);
					        Bundle bundle = new Bundle();
					        bundle.putInt("familyId", myFamily.familyId);
					        intent.putExtras(bundle);
					        startActivity(intent);
					        StatRemark.insertFamilyRemark(FamilyActivity.this, "122", "12202", myFamily.familyId);
					    } else {
					        CommonUtil.showShortToastById(FamilyActivity.this, R.string.kk_get_family_my_failed);
					    }
					} else if (AppSettings.getInstance().getCurrentRoomId() == -1 && !myFamilyProgress.isShown()) {
						CommonUtil.showShortToastById(FamilyActivity.this, R.string.kk_get_family_my);
						loadMyFamily();
					}
					break;
				}
			}
		}
	};
	private void showError(String error) {
		// While the grid is showing, a failure is only a toast. Before the first successful load,
		// the loading panel becomes a retry view that reloads both the list and the own family.
		if (familyGrid.isShown()) {
			CommonUtil.showShortToast(this, error);
		} else {
			loadingProgress.setRetryView(R.string.kk_load_failed);
			loadingProgress.setRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadFamilyList();
					loadMyFamily();
				}
			});
		}
		// Always refreshes the button, which also hides its spinner after a failed own-family
		// request.
		updateMyFamilyButton();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops onMsg from being called after destroy; nulling the token keeps a
		// repeat call from unregistering twice.
		if (msgToken != null) {
			MessageCenter.getInstance().unregisterListener(msgToken);
			msgToken = null;
		}
		if (familyAdapter != null) {
			familyAdapter.onEnd();
			familyAdapter = null;
		}
		if (familyList != null) {
			familyList.clear();
		}
		feedHelper.flushRequests();
	}

	@Override
	public void onMsg(AppMessage msg) {
		// This result code, when the activity is on top, shows the update dialog and skips the
		// per-type handling below.
		if (msg.getRc() == 20001006L && CommonUtil.isActivityTop(this)) {
			CommonUtil.showUpdateDialog(this);
			return;
		}
		switch (msg.getMessageType()) {
		case 10008001: {
			// Cleared on success and on failure alike, so onResume may request again.
			familyListLoading = false;
			if (msg.getRc() == 0) {
				familyGrid.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				familyList = (ArrayList<FamilySummary>) msg.getData();
				// The list is taken from msg.getData() as an ArrayList, and the message's lParam
				// is passed to the adapter along with it.
				familyAdapter.appendList(familyList, msg.getLParam());
			} else {
				showError(ErrorMessages.getErrorMessage(msg.getRc()));
				// After a failed reply, the adapter shows its failed state only if it was loading.
				if (familyAdapter.isLoading())
					familyAdapter.showLoadFailed();
			}
			break;
		}
		case 10008006: {
			if (msg.getRc() == 0) {
				// The payload is unboxed as the family id and stored both in myFamily and, below,
				// in AppSettings.
				int myFamilyId = (Integer) msg.getData();
				myFamily = new FamilyItem();
				myFamily.familyId = myFamilyId;

				// The lParam becomes the new family state. At 3, the lParam string is parsed as an
				// int room seat, and parseInt throws if it is not a decimal integer.
				AppSettings.getInstance().setCurrentRoomId(msg.getLParam());
				rightButton.setVisibility(View.VISIBLE);

				if (AppSettings.getInstance().getCurrentRoomId() == 3) {
					AppSettings.getInstance().setRoomSeat(Integer.parseInt(msg.getLParamStr()));
					if (null == userMedal) {
						rightButton.setVisibility(View.GONE);
					}
				}
				int familyId = (Integer) msg.getData();
				AppSettings.getInstance().setFamilyId(familyId);
				// This recomputes the visibility set above from the state and the medal tip, and
				// that result is what the user sees.
				updateMyFamilyButton();
			} else {
				showError(ErrorMessages.getErrorMessage(msg.getRc()));
			}
			break;
		}
		default:
			DebugLog.info(TAG, "unhandle msg type=" + msg.getMessageType());
			break;
		}
	}

}
