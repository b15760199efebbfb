/*
 * Runs a room screen for a game room: it builds the room layout, shows loading, error, watermark
 * and horn views, and turns room, socket and red-packet callbacks into on-screen dialogs and
 * toasts. Callbacks from any thread post coded messages to one Handler, which shows at most one
 * tracked dialog at a time through the shared dialog field. Force-exit details are stored by
 * onForceExit, onSocketError or onUserForbidden, then sent and cleared when onRoomError receives
 * 201. Subclasses supply the layout and can claim Handler messages first through
 * handleRoomMessage.
 */
package com.galmeto.game.room;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.message.GiftHitMessage;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.ContentParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.parser.PictureListParser;
import com.galmeto.kkcommon.room.parser.UserLevelParser;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.redpackage.RedPacketDetailsActivity;
import com.galmeto.kkcommon.room.redpackage.RedPacketPopup;
import com.galmeto.kkcommon.room.view.RoomViewImpl;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.WatermarkView;
import com.galmeto.game.room.dialog.ExitDialogs;
import com.galmeto.game.room.message.RoomMessageHandler;
import com.galmeto.game.room.message.parser.RoomMemberListParser;
import com.galmeto.game.room.popup.InputDialog;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base for concrete room screens, which must supply the layout id and a first look at every
 * Handler message; most event callbacks are empty hooks for subclasses to override.
 */
public abstract class GameRoomFragment extends BaseRoomFragment implements SwipeGestureHandler.SwipeCallback,
		 MessageCenter.MessageListener, RedPacketPopup.RedPacketPopupListener {

	private final static String TAG2 = GameRoomFragment.class.getSimpleName();

	/**
	 * Room the screen currently shows; handleIntent updates it, and handleIntent and
	 * onIntentReceived compare it with getRoomId() to detect a room switch.
	 */
	protected long roomId;
	protected GiftBundle roomInfo;

	/**
	 * The one dialog the Handler tracks; each branch dismisses the old one before storing a new
	 * one, so a new dialog replaces the previous one instead of stacking on it.
	 */
	protected Dialog dialog;
	protected RelativeLayout rootLayout;

	protected WatermarkView watermarkView;

	/**
	 * Set by onConnected and cleared by onSocketError and by onRoomError with 201.
	 */
	protected boolean connected;
	protected boolean roomPaused;

	protected LoadingOverlay loadingHelper;
	protected HornMarquee hornController;
	protected View errorView;

	private String listenerKey;

	protected RoomMember myUser;
	protected ArrayList<RoomMember> userList;
	/**
	 * Records whether a token was present when handleIntent last ran; a later call compares it
	 * with the current token to detect a login or logout.
	 */
	protected boolean loginRequired;

	private RedPacketPopup redPacketHelper;

	/**
	 * Runs every UI action from the callbacks below on the Handler's thread. Codes: 1 error or
	 * hide, 2 toast, 3 relogin, 4 not enough money, 5 tips dialog, 6 force exit, 7 two-button tip,
	 * 8 red packet, 1073741827 plain message dialog.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A subclass that returns true here takes the message, and none of the default cases
			// below run for it.
			if(handleRoomMessage(msg)){
				return;
			}

			switch (msg.what) {
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// An Exception from onSocketError gives the error view and a finish dialog. A
				// positive arg1 is a string id from onRoomError. Neither, as sent by
				// onRoomSwitched, only hides the room content.
				if (msg.obj != null && msg.obj instanceof Exception) {
					hideLoading();
					showErrorView();
					// The finish dialog only appears once room info is ready; the error view is
					// shown either way.
					if(roomInfoInited){
						dialog = CommonUtil.showFinishDialog(getRoom(), R.string.kk_room_not_connected);
					}
				} else if (msg.arg1 > 0) {
					hideLoading();
					showErrorView();
					if(roomInfoInited){
						dialog = CommonUtil.showFinishDialog(getRoom(), msg.arg1);
					}
				} else {
					if (roomController != null && canShowPopup()) {
						((RoomView) roomController).hideContent();
					}
				}
				break;
				case 2:
					if(msg.arg1>0)
					{
						// This one string id opens the register panel instead of a toast; every
						// other id becomes a short toast.
						if(msg.arg1 == R.string.kk_not_login_room_yet){
							showRegLayout();
						}else{
							CommonUtil.showShortToastById(getRoom(),msg.arg1);
						}
					}
					else if(msg.obj!=null && msg.obj instanceof String)
					{

						String tip = (String) msg.obj;
						if(roomInfoInited){
							CommonUtil.showShortToast(getRoom(),tip);
						}
					}
					break;
			case 3:
				// Clears the stored token first, so the relogin dialog is shown against a
				// logged-out state.
				CommonSettings.getInstance().setToken(null);
				if (dialog != null) {
					dialog.dismiss();
				}
				if(roomInfoInited){
					dialog = ExitDialogs.showReloginDialog(getRoom(), (CharSequence) ResUtil.getAppName(), getStringRes(R.string.kk_error_http_invalid_token),true);
				}
				break;
			case 4:
				showNotEnoughMoneyDialog();
				break;
			case 5:
				// Only the HashMap built by showRoomTipsDialog is handled; any other obj is
				// dropped without a dialog.
				if (msg.obj == null || !(msg.obj instanceof HashMap)) {
					return;
				}
				if(roomInfoInited){
					if (dialog != null) {
						dialog.dismiss();
					}
					final Dialog tipsDialog = new Dialog(getRoom(), R.style.Theme_KKDialog);
					tipsDialog.setCanceledOnTouchOutside(false);
					
					View view = LayoutInflater.from(getRoom()).inflate(R.layout.kk_room_tips_dialog, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView msgTxt = (TextView) view.findViewById(R.id.msg);
					Button positiveBtn = (Button) view.findViewById(R.id.next_btn);
					Button negativeBtn = (Button) view.findViewById(R.id.cancel_btn);
					// The tips dialog is a single-button layout, so the cancel button and its
					// divider are hidden.
					negativeBtn.setVisibility(View.GONE);
					view.findViewById(R.id.middle_line).setVisibility(View.GONE);
					
					final HashMap<?, ?> map = (HashMap<?, ?>) msg.obj;
					title.setText((CharSequence) map.get("title"));
					// The message text is parsed as HTML, so tags from the server are rendered,
					// not shown as text.
					msgTxt.setText(Html.fromHtml((String) map.get("msg")));
					String positiveStr = (String) map.get("positiveStr");
					// An empty or missing button label hides the positive button, which leaves a
					// dialog that can only be closed with back, since outside touches are
					// disabled.
					if (TextUtils.isEmpty(positiveStr)) {
						positiveBtn.setVisibility(View.GONE);
					} else {
						positiveBtn.setText(positiveStr);
						positiveBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String positiveUrl = (String) map.get("positiveUrl");
								tipsDialog.dismiss();
								if (!TextUtils.isEmpty(positiveUrl)) {
								}
							}
						});
					}
					
					tipsDialog.setContentView(view);
					tipsDialog.show();
					dialog = tipsDialog;
				}
				break;
			case 6:
				DebugLog.info(TAG2, "SHOW_FORCE_EXIT_DIALOG .." + msg);
				// Needs the Bundle built in onRoomError; the error view is shown under the
				// force-exit dialog.
				if (msg.obj == null || !(msg.obj instanceof Bundle)) {
					return;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				showErrorView();
				if(roomInfoInited){
					dialog = ExitDialogs.showForceExitDialog(new WeakReference<GameRoomFragment>(GameRoomFragment.this).get(), roomId, (Bundle) msg.obj);
				}
				break;
			case 7:
				// Only a CharSequence obj is handled. arg1 is kept as the tag that onRoomExit
				// receives when the positive button is pressed.
				if (msg.obj == null || !(msg.obj instanceof CharSequence)) {
					return;
				}

				CharSequence tip = (CharSequence) msg.obj;
				final int roomTag = msg.arg1;
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onRoomExit(roomId, roomTag);
					}
				};

				Context context = getRoom();
				String title = ResUtil.getAppName();
				String cMsg = tip.toString();
				String postive = context.getString(R.string.kk_room_force_exit_dialog_buy_vip);
				String cancle = context.getString(R.string.kk_know);
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = ExitDialogs.showTwoButtonDialog(context, title, cMsg, postive, clickListener,
						cancle, null, true);
				// Outside touches do not dismiss the dialog, so the user has to pick one of the
				// two buttons.
				dialog.setCanceledOnTouchOutside(false);
				break;
			case 8:
				// The red packet popup is created lazily on the first packet and then reused until
				// onDestroy.
				if (redPacketHelper == null) {
					redPacketHelper = createRedPacketHelper();
				}

				// In debug mode, a packet whose countdown is at least the configured timeout is
				// grabbed at once by id; every other packet is queued in the popup.
				if (AppInitializer.debugMode && ((RedPacketDetail) msg.obj).countdown >= AppInitializer.timeoutMillis) {
					redPacketHelper.requestGrab(((RedPacketDetail) msg.obj).packetId);
				} else if (redPacketHelper != null) {
					redPacketHelper.addPacket((RedPacketDetail) msg.obj);
				}
				break;
			case 1073741827:
				if(dialog != null){
					dialog.dismiss();
				}
				if(msg.obj!=null && msg.obj instanceof String)
				{
					String tt = (String) msg.obj;
					if(roomInfoInited){
						dialog = CommonUtil.showMessage(getRoom(), tt);
					}
				}
				break;
			}
		}
	};
	protected RoomEventListener eventListener = new RoomEventListener() {};
	protected RoomStateListener stateListener = new RoomStateListener() {};

	protected long connectTimeout;

	protected abstract boolean handleRoomMessage(Message msg);

	protected abstract int getLayoutId();

	public GameRoomFragment() {
		// Stored inverted from the settings flag; handleIntent later replaces it with whether a
		// token is present.
		loginRequired = !CommonSettings.getInstance().isLoginRequired();
		connectTimeout = 50000;
		myUser = new RoomMember();
		userList = new ArrayList<>();
	}

    /**
     * Builds the view controller through an overridable factory, so a subclass can swap the
     * RoomView implementation.
     */
    @Override
    public RoomView createRoomController() {
        return createRoomController2();
    }

	public RoomView createRoomController2() {
		return new RoomViewImpl(this);
	}

	@Override
	public boolean onSingleTap() {
		DebugLog.debug("hsw","base OnSingleTapUp");
		((BaseKKRoom)getRoom()).toggleFullscreen();
		return false;
	}

	@Override
	public void onSwipeLeft() {

	}

	@Override
	public void onSwipeRight() {

	}

	@Override
	public void onSwipeUp() {

	}

	@Override
	public void onSwipeDown() {

	}

	/**
	 * Returns false here, so initViews adds no swipe listener unless a subclass overrides this.
	 */
	protected boolean isTouchEnabled() {
		return false;
	}

	@Override
	public int getRoomMode() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listenerKey = MessageCenter.getInstance().registerListener(this);
		this.notifyViewCreated();
	}

	public RedPacketPopup createRedPacketHelper() {
		// Builds the popup with the category code for mode 9 and the current roomId;
		// onIntentReceived updates the id when the room changes.
		int roomMode = RoomConstants.RoomCategories.toCategoryCode(9);
		return new RedPacketPopup(getRoom(), this, roomMode, popupHelper, roomId);
	}

	@Override
	public void setRoomInfoInited(boolean inited) {
		super.setRoomInfoInited(inited);
		if (redPacketHelper != null) {
			redPacketHelper.setVisible(inited);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the layout inflated in onCreate, so onCreate must have run before the framework
		// asks for the view.
		return rootLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = (RelativeLayout) LayoutInflater.from(getRoom()).inflate(getLayoutId(), null);
		initViews();
		handleIntent(((BaseKKRoom) getRoom()).getIntent());
	}

	@Override
	public void onRoomInfoInited() {
		super.onRoomInfoInited();
		GiftBundle roomInfo2 = ((BaseKKRoom)getRoom()).getRoomInfo();
		// The field keeps its old value when the room returns no info, and the owner is only
		// added when info is returned.
		if(roomInfo2 != null){
			roomInfo = roomInfo2;
			RoomMember member = new RoomMember();
			member.setUserId(roomInfo2.getUserId());
			member.setNickName(roomInfo2.getNickName());
			// ArrayList.contains uses RoomMember.equals, so the owner is added only once across
			// repeated inits.
			if(!userList.contains(member)){
				userList.add(member);
			}
		}
		if(loadingHelper!=null){
			// Once room info is ready the loading overlay switches to its loading state.
			loadingHelper.setLoading(true);
		}
	}

	protected void initViews() {
		// A clickable root consumes touches so they do not reach views behind the room.
		rootLayout.setClickable(true);
		// The input dialog doubles as the shared popupHelper that onDataRefresh and showRegLayout
		// use.
		popupHelper = new InputDialog(rootLayout);

		// Can return null when the layout has no logo view; every use of watermarkView checks for
		// null.
		watermarkView = (WatermarkView) findRoomView(R.id.logo);
		loadingHelper = createLoadingHelper();
		initHornView();

		if (isTouchEnabled()) {
			initTouchListener();
		}
	}

	protected void initTouchListener() {
		final SwipeGestureHandler gestureHandler = new SwipeGestureHandler(getRoom(), this);
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DebugLog.verbose(TAG2, "onTouch");
				gestureHandler.getDetector().onTouchEvent(event);
				return false;
			}
		});
	}

	/**
	 * Sets up the horn marquee only if the layout has a horn view; otherwise hornController stays
	 * null and onDestroy skips it.
	 */
	public void initHornView(){
		TextView hornView = (TextView) getHornView();
		if(hornView != null) {
			hornController = new HornMarquee(getRoom(), hornView);
			hornController.setListener(new HornMarquee.HornClickListener() {
				@Override
				public void onHornClick(final MediaItem horn) {
					// The horn's size field is read as the target room id: 0 or less toasts that
					// the room does not exist, the current room toasts that the user is already
					// there, and any other id asks before entering.
					final long hornRoomId = horn.size;
					if (hornRoomId > 0) {
						if (hornRoomId != getRoomId()) {
							CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getRoom());
							builder.setTitle(ResUtil.getAppName());
							builder.setMessage(getFormattedString(R.string.kk_room_horn_to_room, new Object[]{getRoomInfo2().getNickName()}));
							builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String channel;
									// Horn type 2 enters the room through the "RedHorn" channel
									// path and every other type through "NoticeHorn".
									if (horn.type == 2) {
										channel = CommonUtil.buildChannelPath(null, "RedHorn");
									} else {
										channel = CommonUtil.buildChannelPath(null, "NoticeHorn");
									}
									CommonUtil.enterRoom(getRoom(), hornRoomId,
											hornRoomId, horn.count, horn.order, channel);
								}
							});
							builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
						}else{
							CommonUtil.showShortToastById(getRoom(), R.string.kk_room_current);
						}
					} else {
						CommonUtil.showShortToast(getRoom(), getStringRes(R.string.kk_room_not_exists));
					}
				}
			});
			hornController.start();
		}
	}

	protected View getHornView(){
		return findRoomView(R.id.horn);
	}

	protected LoadingOverlay createLoadingHelper() {
		// Overrides only the background drawable; loading and end-of-video views come from the
		// layout ids passed in.
		return new LoadingOverlay(this, findRoomView(R.id.loadingview),
				(ViewStub) findRoomView(R.id.room_end_video_stub_hori)) {

			@Override
			protected int getLoadingBackground() {
				return R.drawable.kk_hd_loading_bg;
			}
		};
	}

	/**
	 * Returns true and resets the loading view when the login state or the room id has changed.
	 * Example: roomId 5 and getRoomId() 5, with a token now present while loginRequired is false,
	 * gives loginChanged true, so the same room reconnects.
	 */
	public boolean handleIntent(Intent intent) {
		boolean handled = false;
		boolean loginChanged = !TextUtils.isEmpty(CommonSettings.getInstance().getToken()) != loginRequired;
		if (loginChanged || getRoomId() != roomId) {
			// Reconnects only on a login change within the same room; for a new room it only
			// records the id and resets loading.
			if(loginChanged && getRoomId() == roomId){
				((RoomViewImpl) getRoomController()).reconnect();
			}
			roomId = getRoomId();
			if (watermarkView != null) {
				watermarkView.setVisibility(View.GONE);
			}
			// Stored after the comparison above, so the next call detects the next login change.
			loginRequired = !TextUtils.isEmpty(CommonSettings.getInstance().getToken());
			loadingHelper.init(roomId);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onVideoStop() {

	}

	@Override
	public void onPause2() {
		DebugLog.verbose(TAG2, "onVideoPrepareEnd");
		// The watermark is changed inside a posted Runnable so the view is touched on the
		// Handler's thread.
		if (shouldShowWatermark()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (watermarkView != null) {
						setWatermarkImage();
						watermarkView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		loadingHelper.hideLoading();
		// Marks loading complete at 100 percent after hiding the overlay.
		loadingHelper.setLoadingPercent(100);
	}

	protected void setWatermarkImage() {
		if (watermarkView != null) {
			watermarkView.setImageResource(R.drawable.kk_watermark_logo);
		}
	}

	public boolean shouldShowWatermark() {
		return true;
	}

	@Override
	public void onRoomInfoChanged(int oldMode, boolean modeChanged, long profileId, int propComefrom) {
		// Mode 0 hides the watermark, 4 shows buffering and 6 hides it; other modes only update
		// the overlay's mode.
		loadingHelper.setRoomMode(oldMode);
		switch (oldMode) {
		case 0:
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (watermarkView != null) {
						watermarkView.setVisibility(View.GONE);
					}
				}
			});
			break;
		case 4:
			loadingHelper.showBuffering();
			break;
		case 6:
			loadingHelper.hideBuffering();
			break;
		}
	}

	@Override
	protected void onRoomUpdate() {
	}

	@Override
	protected void onRoomRefresh() {
	}

	/**
	 * Returns true when the first-fill state is 0, showing the toolbar unless the room is muted.
	 * showNotEnoughMoneyDialog then shows no dialog.
	 */
	private boolean checkBalance(Activity activity) {
		if (CommonSettings.getInstance().getFirstFillMoneyState() == 0) {
			if(!((RoomView) getRoomController()).isMuted()){
				((RoomView) getRoomController()).showToolbar();
			}
			return true;
		}
		return false;
	}

	protected void showNotEnoughMoneyDialog() {
		if(!checkBalance(getRoom())){
			if (dialog != null) {
				dialog.dismiss();
			}
			// The top-up dialog is only built after room info is ready; the old dialog is
			// dismissed either way.
			if(roomInfoInited){
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getRoom());
				builder.setTitle(ResUtil.getAppName());
				builder.setMessage(R.string.kk_not_enough_money);
				builder.setPositiveButton(R.string.kk_give_money, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The click listener's own dialog parameter shadows the field, so the
						// top-up dialog itself is dismissed before payment starts.
						CommonUtil.startPaymentMethodsForRoom(getRoom(), roomId);
					}
				});
				dialog = builder.create();
				dialog.show();
			}
		}
	}

	@Override
	public void onDataRefresh() {
		// The action sheet is only built when the settings flag is set; otherwise nothing is
		// shown.
		boolean isLogin = CommonSettings.getInstance().isLoginRequired();
		if (isLogin) {
			ActionPopup pop = ServiceRegistry.getInstance().getSessionService().getCacheStore(getRoom());
			// Each of the six actions dismisses the shared popup first and then runs its room
			// action on roomId.
			pop.setOnShareClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.shareRoom(getRoom(), roomId);
				}
			});
			pop.setOnReportClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.reportRoom(getRoom(), roomId);
				}
			});
			pop.setOnCopyClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.copyRoom(getRoom(), roomId);
				}
			});
			pop.setOnDeleteClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.deleteRoom(getRoom(), roomId);
				}
			});
			pop.setOnEditClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.editRoom(getRoom(), roomId);
				}
			});
			pop.setOnCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupHelper.dismiss();
					CommonUtil.cancelRoom(getRoom(), roomId);
				}
			});
			popupHelper.setContent(pop);
			popupHelper.showWithGravity(Gravity.BOTTOM);
		}

	}

	public void showRegLayout() {
		DebugLog.verbose(TAG2, "showRegLayout >> ");
		// Closes any open popup before the panel is shown, so the two do not overlap.
		if(popupHelper.isShowing()){
			popupHelper.dismiss();
		}
		if (CommonSettings.getInstance().isLoginRequired()) {
			((RoomView) getRoomController())
					.showPanel();
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		roomPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		roomPaused = true;
		// The loading overlay is paused along with the screen; onResume only clears the flag and
		// does not resume it.
		loadingHelper.onPause();
	}

	protected void onRoomExit(long roomId, int tag){
	};

	@Override
	public void onDestroy() {
		// Releases in turn the message registration, the horn, the watermark, the loading overlay
		// and the red packet popup, skipping each that was never created.
		DebugLog.info("hsw", "=====> gameFrag ondestroy");
		super.onDestroy();
		
		if(listenerKey!=null){
			MessageCenter.getInstance().unregisterListener(listenerKey);
		}
		
		if(hornController!=null){
			hornController.release();
		}
		
		if(watermarkView!=null){
			watermarkView.stop();
		}
		
		if (loadingHelper != null) {
			loadingHelper.onDestroy();
		}
		if (redPacketHelper != null) {
			redPacketHelper.onEnd();
			// Cleared so later messages with code 8 would build a fresh popup.
			redPacketHelper = null;
		}
	}
	
	public View findRoomView(int id){
		// Returns null before onCreate has inflated the layout, and for ids that are not in it.
		return rootLayout!=null ? rootLayout.findViewById(id) : null;
	}

	@Override
	public SocketListener2 createRoomPresenter() {
		return new RoomMessageHandler(this);
	}

	/**
	 * Sends a String as message 2, shown as a toast; nothing is sent while canShowPopup is false.
	 */
	public void sendErrorMessage(String tip) {
		if(canShowPopup()){
			Message msg = handler.obtainMessage(2);
			msg.obj = tip;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends message 7 with arg1 left at 0, so the two-button dialog's exit tag is 0.
	 */
	public void sendTipMessage(String tip) {
		if(canShowPopup()){
			Message msg = handler.obtainMessage(7);
			msg.obj = tip;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Goes to the plain message dialog branch, which needs a String obj.
	 */
	public void sendToastMessage(String tip) {
		if(canShowPopup()){
			Message msg = handler.obtainMessage(1073741827);
			msg.obj = tip;
			handler.sendMessage(msg);
		}
	}

	public void onLoginStart() {
	}

	public void onLoginEnd() {
	}
	
	public void saveRoomId(long roomId){
		// Ids of 0 or less are not stored.
		if (roomId > 0) {
			CommonSettings.getInstance().setProfileId(roomId);
		}
	}

	public void onConnected() {
		DebugLog.verbose(TAG2, " >> onConnected ");
		connected = true;
	}

	/**
	 * Maps a room error code to a Handler message: an arg1 string id for finish dialogs (1) or
	 * toasts (2), or codes 3, 4 and 6 for relogin, top-up and force exit. Unknown codes toast the
	 * not-connected text.
	 */
	public void onRoomError(int errorType, int funcId) {
		DebugLog.error(TAG2, "onError->" + errorType + ",functionId=" + funcId);
		// A muted room or a screen that can't show popups drops the error, and any stored
		// force-exit fields stay set.
		if (((RoomView) getRoomController()).isMuted() || !canShowPopup())
			return;

		Message message = null;
		switch (errorType) {
		case 1:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_init_failed;
			// arg2 is set to 1 for these four codes only; the case 1 branch of the Handler does
			// not read it.
			message.arg2 = 1;
			break;
		case 2:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_room_not_exists;
			message.arg2 = 1;
			break;
		case 101:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_room_not_connected;
			message.arg2 = 1;
			break;
		case 201:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_connect_close;
			message.arg2 = 1;
			break;
		case 20020101:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_not_enter_room_yet;
			break;
		case 20020102:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_not_login_room_yet;
			break;
		case 20020105:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_already_login;
			break;
		case 20020103:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_room_login_failed;
			break;
		case 20020104:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_room_not_exists;
			break;
		case 20020106:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_error_http_invalid_token;
			break;
		case 20020107:
			message = handler.obtainMessage(3);
			break;
		case 20020131:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_logined_else;
			break;
		case 20020133:
			message = handler.obtainMessage(1);
			message.arg1 = R.string.kk_room_mem_full;
			break;
		case 20020109:
		case 20020110:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_send_txt_failed;
			break;
		case 20020114:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_friend_logout_already;
			break;
		case 20020115:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_gift_not_exists;
			break;
		case 20020111:
		case 50010202:
			message = handler.obtainMessage(4);
			break;
		case 49:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_diamond_not_enough;
			break;
		case 20020118:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_send_from_to_same;
			break;
		case 20020130:
			// This code posts the force-exit dialog directly with tag 2; message stays null, so
			// nothing else is sent afterward.
			Message msg2 = handler.obtainMessage(6);

			Bundle bundle = new Bundle();
			bundle.putInt("forceTag", 2);
			bundle.putCharSequence("forceMsg",getString(R.string.kk_room_enter_disable));
			msg2.obj = bundle;
			handler.sendMessage(msg2);
			break;
			default:
			message = handler.obtainMessage(2);
			message.arg1 = R.string.kk_room_not_connected;
			break;
		}
		DebugLog.verbose(TAG2, "reason = " + errorType + "  roomPaused = " + roomPaused);
		// For 201 the message built in the switch is not sent; the force-exit dialog takes its
		// place with stored details or a default.
		if (errorType == 201) {
			connected = false;
			DebugLog.verbose(TAG2, "forceTag = " + forceTag);
			DebugLog.verbose(TAG2, "forceMsg = " + forceMsg);

			// With no stored reason, tag 1 and the default force-exit text are used. Example: a
			// socket timeout stored tag 100, so 201 shows the timeout text with tag 100.
			if (forceTag == 0 || forceMsg == null) {
				forceTag = 1;
				forceMsg = getStringRes(R.string.kk_room_force_exit_1);
			}

			Message msg2 = handler.obtainMessage(6);

			Bundle bundle = new Bundle();
			bundle.putInt("forceTag", forceTag);
			bundle.putCharSequence("forceTitle", forceTitle);
			bundle.putCharSequence("forceMsg", forceMsg);
			bundle.putCharSequence("forcePositiveStr", forcePositiveStr);
			bundle.putCharSequence("forcePositiveUrl", forcePositiveUrl);
			bundle.putCharSequence("forceCancelStr", forceCancelStr);
			bundle.putCharSequence("forceCancelUrl", forceCancelUrl);
			msg2.obj = bundle;
			handler.sendMessage(msg2);
			// Cleared after sending so the next disconnect starts from defaults and onForceExit
			// can store new values.
			forceTag = 0;
			forceTitle = null;
			forceMsg = null;
			forcePositiveStr = null;
			forcePositiveUrl = null;
			forceCancelStr = null;
			forceCancelUrl = null;
		} else if (message != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * Force-exit details held between the callback that sets them and the 201 error that shows
	 * them; forceTag 0 means none are stored.
	 */
	private CharSequence forceTitle;
	private CharSequence forceMsg;
	private int forceTag;
	private CharSequence forcePositiveStr;
	private CharSequence forcePositiveUrl;
	private CharSequence forceCancelStr;
	private CharSequence forceCancelUrl;

	/**
	 * Marks the room disconnected. A timeout posts nothing and only primes the force-exit fields
	 * for the next 201, while any other exception goes to message 1 as an error.
	 */
	public void onSocketError(Exception e) {
		DebugLog.error(TAG2, "==>onError:" + e.getMessage());
		connected = false;
		if(e instanceof SocketTimeoutException){
			forceTag = 100;
			forceMsg = getStringRes(R.string.kk_error_timeout);
		}else if (handler != null) {
			Message msg = handler.obtainMessage(1);
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}

	public void onRoomStatusUpdate(int status, long uptime, String featureId, String name) {
	}
	public void onRoomEnterStart() {
	}
	public void onRoomEnterEnd() {
	}
	public void onRoomLeaveStart() {
	}
	public void onRoomLeaveEnd() {
	}
	public void onObjectEvent(Object eventInfo) {
	}
	public void onSessionEvent(ChatMessageParser2 sessionInfo) {
	}
	public void onNoticeEvent(GiftMessageParser2 notice) {
	}
	public void onGiftEvent(UserLevelParser giftNewParser) {
	}
	public void onGiftSent(UserLevelParser giftNewParser) {
	}
	public void onGiftCancelled(UserLevelParser giftNewParser) {
	}
	public void onUserEnterRoom(RoomMember user, boolean notify, Car car, int index, int g_type, int duration) {
	}
	public void onUserAction(RoomMember actionInfo, int addOrDecrease, int actionId) {
	}
	public void onCountChanged(int memberNum, int userNum) {
	}
	public void onRankChanged(int rank, int contribution) {
	}
	public void onGiftHit(GiftHitMessage hit) {
	}

	public void updateCoins(long balance) {
		// Negative balances are ignored; zero and above are written through setProfileId.
		if(balance>=0){
			CommonSettings.getInstance().setProfileId(balance);
		}
	}

	public void onFlyWayList(ArrayList<MarqueeItem> list) {
		DebugLog.info(TAG2, "onFlyWayMessage");
	}

	public void onMinRunWayMessage(long minRunWay) {
		DebugLog.info(TAG2, "onMinRunWayMessage minRunWay->" + minRunWay);
	}

	public void onFlyWayMessage(String from,String to,String msg) {
		DebugLog.info(TAG2, "onFlyWayMessage");
	}

	/**
	 * Returns the token-presence flag last stored by handleIntent, or the constructor's value
	 * before that.
	 */
	public boolean isLoginRequired() {
		return loginRequired;
	}

	protected void showErrorView() {
		if (loadingHelper != null) {
			// Resets the loading overlay to room 0 so its state does not carry over behind the
			// error view.
			loadingHelper.onPause();
			loadingHelper.init(0);
		}
		// The stub is inflated once and the view kept, because a ViewStub is replaced by its
		// layout on inflate and a second findRoomView call returns null.
		if (errorView == null) {
			errorView = ((ViewStub) findRoomView(R.id.room_error_stub)).inflate();
			errorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the error view hides it and reconnects.
					retryConnect();
				}
			});
		}
		errorView.bringToFront();
		errorView.setVisibility(View.VISIBLE);
	}

	protected void retryConnect() {
		DebugLog.verbose(TAG2, "retry connect");
		errorView.setVisibility(View.GONE);
		((RoomViewImpl) getRoomController()).reconnect();
	}
	
	protected void hideLoading(){
		if (loadingHelper != null) {
			// Hiding loading tears the overlay down through onDestroy rather than only hiding it.
			loadingHelper.onDestroy();
		}
	}

	public void sendMsg() {
		
	}

	@Override
	public void onGrabRestricted() {
		((RoomView) getRoomController())
				.showPanel();
	}

	@Override
	public void setPanelOpen(boolean visible) {
		((RoomViewImpl) getRoomController()).setPanelVisible(visible);
	}
	
	@Override
	public boolean canHandleBack(boolean isBackHome) {
		// Rooms whose mode has flag two let the controller handle back, and the press is always
		// consumed.
		if(RoomConstants.RoomCategories.hasFlagTwo(getRoomMode())){
			((RoomViewImpl) getRoomController()).handleBack();
			return true;
		}
		
		// A back-to-home press is not consumed here. Example: a press at 10000 ms with last 0
		// toasts and is consumed; one at 11500 ms is within 2000 ms, returns false, and lets the
		// room close.
		if (isBackHome) {
			return false;
		} else {
			long now = System.currentTimeMillis();
			if (now - lastBackPressTime >= 2000) {
				if(roomInfoInited){
					CommonUtil.showShortToast(getRoom(), getStringRes(R.string.kk_quit_room_again));
				}
				lastBackPressTime = now;
				return true;
			}
			return false;
		}
	}

	/**
	 * Time of the last back press that showed the quit toast, in milliseconds; 0 lets the first
	 * press show it.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onIntentReceived(Intent intent, boolean isBackHome) {

		// Compared before handleIntent overwrites roomId; on a room change, queued packets are
		// cleared and the popup is moved to the new room.
		if (getRoomId() != roomId && redPacketHelper != null) {
			redPacketHelper.clearPackets();
			redPacketHelper.setRoomId(getRoomId());
		}
		
		handleIntent(intent);
	}

	@Override
	public void onRoomSwitched(long roomId) {
		// Sends message 1 with no obj and arg1 0, which only hides room content.
		DebugLog.verbose(TAG2, " >> onGetSocketUrlFailed : " + roomId);
		if (canShowPopup()) {
			Message msg = handler.obtainMessage(1);
			msg.arg2 = 1;
			handler.sendMessage(msg);
		}
	}

	public void onForceExit(int tag, String title, String msg, String positiveStr, String positiveUrl, String cancelStr, String cancelUrl) {
		DebugLog.verbose(TAG2, "onForceExit " + tag);
		DebugLog.info(TAG2, "title " + title);
		DebugLog.info(TAG2, "msg " + msg);
		DebugLog.info(TAG2, "positiveStr " + positiveStr);
		DebugLog.info(TAG2, "positiveUrl " + positiveUrl);
		DebugLog.info(TAG2, "cancelStr " + cancelStr);
		DebugLog.info(TAG2, "cancelUrl " + cancelUrl);
		// If already set, can't set again
		if (forceTag == 0) {
			forceMsg = msg;
			forceTag = tag;
			forceTitle = title;
			forcePositiveStr = positiveStr;
			forcePositiveUrl = positiveUrl;
			forceCancelStr = cancelStr;
			forceCancelUrl = cancelUrl;
		}
	}

	@Override
	public void setPageIndex(int pageIndex) {
		if (loadingHelper != null) {
			// The page index is passed through as the loading percent.
			loadingHelper.setLoadingPercent(pageIndex);
		}
	}

	@Override
	public void onShow() {
		DebugLog.verbose(TAG2, " >> onStreamLoadFailed ");
		if (loadingHelper != null) {
			loadingHelper.onStreamLoadFailed();
		}
	}

	@Override
	public void onStart2() {
		DebugLog.verbose(TAG2, " >> onNetworkBlock ");
		if (loadingHelper != null) {
			loadingHelper.onNetworkBlock();
		}
	}

	@Override
	public void onEnterRoom() {
		DebugLog.verbose(TAG2, " >> onGetSocketUrlStart ");
		if (loadingHelper != null) {
			loadingHelper.setLoadingMessage(getStringRes(R.string.kk_getting_room_info));
		}
	}

	public void onSocketConnectStart() {
		DebugLog.verbose(TAG2, " >> onSocketConnectStart ");
		if (loadingHelper != null) {
			loadingHelper.setLoadingMessage(getStringRes(R.string.kk_room_go_in));
		}
	}

	@Override
	public void onLeaveRoom() {

	}

	@Override
	public void onVideoPrepareStart() {
		DebugLog.verbose(TAG2, " >> onVideoPrepareStart ");
	}

	public void onDestroyView3(int errorCode, int point) {

	}

	public void onGiftPanelEvent(Gift gift, int sendType) {
	}

	public void onRichLevelReport(ChatMessageParser2 parser){}

	public void onPictureList(PictureListParser parser) {
	}

	public void onPrizeInfo(String pairImage, String giftImage, String prizeRate) {
	}

	public void onGiftBagEvent(GiftSendParser giftSendParser) {
	}

	public void onRoomMemberList(RoomMemberListParser parser) {
	}

	public void onUserForbidden(RoomMember forbidUser, RoomMember targetUser,
                                String msg, int time) {
        // Only a ban aimed at the logged-in user stores a force-exit reason with tag 2, shown on
        // the next 201 error.
        if (canShowPopup() && targetUser.getUserId() == CommonSettings.getInstance().getUserId()) {
			try {
				forceMsg = getStringRes(R.string.kk_room_enter_forbidden);
			} catch (Exception e) {
				// A failed string lookup is only logged; the tag is still set, and the message
				// stays as it was.
				ThrowableExtension.printStackTrace(e);
			}
			forceTag = 2;
		}
	}

	public void onUserKicked(RoomMember forbidUser, RoomMember targetUser,
			String msg) {
	}
	
	public void onPrivateVRKickOut(JSONObject parser) {
		DebugLog.debug(TAG2, "onPrivateVRKickOut");
	}

	public void onPrivateVRModeSwitch(JSONObject parser) {
		DebugLog.debug(TAG2, "onPrivateVRModeSwitch");
	}

	public void onPrivateVRApplyHandle(JSONObject parser) {
		DebugLog.debug(TAG2, "onPrivateVRApplyHandle");
	}

	public void onRoomHornEvent(final MediaItem hornMsg) {
	}

	/**
	 * Final filter: only packets with tag 10010800 reach the overridable onRoomMsg, and only while
	 * popups can be shown.
	 */
	public final void onRoomMsgEvent(RedPacketDetail packet) {
		if (canShowPopup() && 10010800 == packet.msgTag) {
			onRoomMsg(packet);
		}
	}

    public void onRoomMsg(RedPacketDetail packet) {
        sendRoomMsg(packet);
    }

    public final void sendRoomMsg(RedPacketDetail packet) {
        // A null packet is dropped here because the Handler's case 8 casts and reads the packet.
        if (null == packet) {
            return;
        }
        Message msg = handler.obtainMessage(8);
        msg.obj = packet;
        handler.sendMessage(msg);
    }

	@Override
	public void dismissPopup(boolean state) {
		if (redPacketHelper != null) {
			// true clears every queued packet; false removes only the most recent one.
			if (state) {
				redPacketHelper.clearPackets();
			} else {
				redPacketHelper.removeLastPacket();
			}
		}
	}
	
	public void onRoomBanner(AdInfo banner) {

	}

	public void onSessionUpdate(ChatMessageParser2 parser) {

	}

	public void onSessionEnd(ChatMessageParser2 parser) {

	}

	public void onCustomMessage(JSONObject object) {

	}

	public void onAnnouncement(ContentParser parser) {
	}

	public void onRoomUserUpdate(long roomId, String userName, int gameMode, int userType) {

	}

	public void onRoomUserRemove(long roomId, String userName, int gameMode, int userType) {

	}

	@Override
	public void onPacketGrabbed(RedPacketDetail packetDetail) {

	}

	@Override
	public void onPacketDetail(RedPacketDetail packetDetail) {
		Intent intent = new Intent(getRoom(), RedPacketDetailsActivity.class);
		// The detail object is sent as an intent extra, so it must be something an Intent can
		// carry.
		intent.putExtra("redPacketDetail", packetDetail);
		((BaseKKRoom) getRoom()).startActivity(intent);
	}

	@Override
	public void goToShop(int goodsType) {
		// Shop requests go through onRoomExit with the goods type as its tag.
		onRoomExit(roomId, goodsType);
	}

	public void showRoomTipsDialog(String title, String text, String buttonText, String url) {
		DebugLog.verbose(TAG2, ">>onRoomTipsDialog");
		// Keys must match the ones the Handler's case 5 reads; the url is kept but clicking only
		// dismisses the dialog.
		HashMap<String, String> map = new HashMap<>();
		map.put("title", title);
        map.put("msg", text);
		map.put("positiveStr", buttonText);
		map.put("positiveUrl", url);
		Message msg = handler.obtainMessage(5);
		msg.obj = map;
		handler.sendMessage(msg);
	}

	@Override
	public void onMsg(AppMessage message) {
		switch (message.getMessageType()) {
			// Message type 4003 makes the room controller reconnect if one exists; other types are
			// ignored.
			case 4003 :
				if (roomController != null) {
					((RoomViewImpl) roomController).reconnect();
				}
				break;
		}

	}

	public interface RoomEventListener {
	}

	public interface RoomStateListener {
	}
	
}
