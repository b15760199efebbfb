/*
 * Runs a split-screen VR live room in which every prompt, gift icon and private-room marker exists
 * in a left copy and a right copy, and drives it mostly by wired headset and voice instead of
 * touch. Room readiness arrives through setRoomInfoInited(true), which leads to initShowState,
 * then guideMic, startCountDown, onWireOn and finally startRecognizer. Recognizer results come
 * back through asrListener, which either turns speech into commands (gift mode, talk mode, next
 * room, follow, danmaku toggle, charge) or sends it as chat. Timed work such as prompt expiry,
 * follow tips, the serial-gift window and click counting is posted to the shared handler and ends
 * in handleRoomMessage. The speakMode, exiting and micAllowed fields are shared by the button
 * listeners, the key handler, the broadcast receiver and the recognizer callbacks.
 */
package com.galmeto.game.room.vr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapRequestBuilder;
import com.iflytek.cloud.SpeechError;
import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.game.GameManager;
import com.galmeto.game.room.GameRoomFragment;
import com.galmeto.game.room.LoadingOverlay;
import com.galmeto.game.room.R;
import com.galmeto.game.room.dialog.ExitDialogs;
import com.galmeto.game.room.speech.VoiceInputController;
import com.galmeto.game.room.message.parser.RoomMemberListParser;
import com.galmeto.game.room.vr.chat.ChatListManager;
import com.galmeto.game.room.vr.chat.FadingScrollView;
import com.galmeto.game.room.vr.combo.controller.GiftComboManager;
import com.galmeto.game.room.vr.combo.model.ComboItem;
import com.galmeto.game.room.vr.combo.model.GiftComboItem;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.view.RoomViewImpl;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.RoomNodeManager;
import com.galmeto.kkcommon.util.StatRemark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.GiftAnimationType;
import org.cocos2dx.lib.GiftPlayCenter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the landscape VR room; the system UI listener only logs when the status bar becomes
 * visible.
 */
public class VRHoriFragment extends GameRoomFragment implements
		View.OnSystemUiVisibilityChangeListener {
	private final static String TAG3 = VRHoriFragment.class.getSimpleName();

	/**
	 * Reacts to ACTION_HEADSET_PLUG broadcasts once registerHeadsetReceiver has run; a state of 0
	 * means the wired headset was unplugged and 1 means it was plugged in.
	 */
	public class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a state extra are dropped, because the default of 0 below would
			// otherwise be read as an unplug.
			if (!intent.hasExtra("state")) {
				return;
			}
			if (intent.getIntExtra("state", 0) == 0) {
				headsetConnected = false;
				// Text recognized before the unplug is sent as chat first, since destroyRecognizer
				// below discards the recognizer that holds it.
				if (!TextUtils.isEmpty(voiceRecognizer.getResultText())) {
					sendChatText(voiceRecognizer.getResultText());
				}
				// An unplug during dictation returns to the idle SPEAK mode and closes the
				// recognizer dialog.
				if (speakMode == SpeakMode.TALK) {
					speakMode = SpeakMode.SPEAK;
					voiceRecognizer.dismissDialog();
				}
				destroyRecognizer();
				refreshMicIcon();
			} else if (intent.getIntExtra("state", 0) == 1) {
				headsetConnected = true;
				// headsetInfo is built only for the debug log at the end of this branch.
				String headsetInfo = "headset  connected --- ";
				if (intent.hasExtra("name")) {
					headsetInfo = "headset  connected --- " + intent.getStringExtra("name");
				}
				if (intent.hasExtra("microphone")) {
					headsetInfo += " --- "
							+ (intent.getIntExtra("microphone", -1) == 0 ? "没有microphone"
									: "有microphone");
				}
				// headsetConnected is already true here, so startRecognizer still only needs the
				// mic-on setting and a signed-in user to start listening.
				if (isLoginRequired() && canShowPopup()
						&& CommonUtil.canRecordAudio()) {
					startRecognizer();
					// micAllowed still holds the value refreshMicIcon computed before the plug-in,
					// and prompt 4105 is the one onWireOn shows when no wired headset is present,
					// so that prompt is removed here.
					if (!micAllowed) {
						vrController.dismissIfShowing(4105);
					}
				}
				refreshMicIcon();
				// waitingWire is set when the countdown guide closed without a headset; the mic
				// guide is shown on the first plug-in after that, and only while the settings say
				// it has not been shown.
				if (waitingWire && !CommonSettings.getInstance().isMicGuideShown()) {
					startMicGuide();
				}
				DebugLog.debug(TAG3, headsetInfo);
			}
		}

	}

	/**
	 * SPEAK is the idle listening state, TALK is dictation into chat, GIFT is set while gift
	 * prompt 4101 is meant to be active, and SWITCH is set by switchToNext.
	 */
	public enum SpeakMode {
		TALK, SPEAK, GIFT, SWITCH
	}

	/**
	 * Handler message codes consumed by handleRoomMessage; a code it does not list falls to its
	 * default branch, which returns false.
	 */
	private static final int MSG_CONNECT_FAILED = 1;
	protected static final int MSG_SHOW_FORCE_EXIT_DIALOG = 6;
	private static final int MSG_SHOW_ALERT = 16;
	protected static final int MSG_RECONNECT = 32;
	private static final int MSG_HIDE_LOADING = 34;
	protected static final int FOLLOW_TIP = 36;
	protected static final int MSG_COUNTDOWN_EXPIRE = 38;
	private static final int MSG_HEADSET_CLICK = 41;
	protected static final int MSG_CANCEL_TALK = 58;
	protected static final int MSG_SERIAL_GIFT = 59;
	protected static final int MSG_SERIAL_TMIE = 60;
	protected static final int MSG_SHOW_TIP = 61;
	private static final int MSG_SHOW_ROOM_USER = 65537;

	/** 是否允许发弹幕 */
	private boolean danmaEnabled = true;
	/** 是否允许开麦 */
	private boolean micAllowed = true;

	/** 是否注册了有线耳机的插拔广播 */
	private boolean receiverRegistered = false;
	/** 等待用户同意权限 */
	private boolean waitingPermission = false;
	/** 登录返回后是否进行开麦引导 */
	private boolean pendingMicOn = false;
	/** 权限引导的显示状态 */
	private ShowState micState = ShowState.NONE;

	/**
	 * The four private-room views are toggled together by setPrivateCoversVisibility, by
	 * onShowNext and by the private-mode callbacks.
	 */
	private View privateLeftOn;
	private View privateRightOn;
	private View privateCoverLeft;
	private View privateCoverRight;
	private RelativeLayout vrContainer;
	private RelativeLayout leftVrLayout;
	private RelativeLayout rightVrLayout;
	private RelativeLayout bottomBar;
	private RelativeLayout exitBtn;

	private ImageView messageBtn;
	private ImageView micBtn;
	private TextView closeVrBtn;

	private boolean autoFollowing = false;
	/**
	 * Incremented on each MSG_RECONNECT; the network-error prompt appears only when it reaches
	 * exactly 3.
	 */
	private int reconnectCount = 0;

	/**
	 * True while the one-time countdown guide is open; onRoomKeyDown swallows headset clicks and
	 * Back while it is set, and onWireOn clears it.
	 */
	private boolean countDownShowing = false;

	/** 连续送的礼物 */
	private Gift serialGift = null;
	/** 在5s连续送礼时的礼物次数 */
	private int serialGiftCount = 0;
	/** 连续送礼动画进度条 */
	private RelativeLayout serialGiftLeft;
	/**
	 * Right-eye twin of serialGiftLeft; both are shown and hidden together.
	 */
	private RelativeLayout serialGiftRight;
	/** 连续送礼物的图标 */
	private ImageView serialGiftIconLeft;
	/**
	 * Right-eye twin of serialGiftIconLeft, loaded by the same Glide request builder.
	 */
	private ImageView serialGiftIconRight;
	/** 是否在切换房间 */
	private boolean switching = false;

	/**
	 * Loads the current room, binds its previous and next neighbours, and performs slipToRoom; its
	 * slip listener is the VRRoomHolder built in createLoadingHelper.
	 */
	private VRSlipView mSlipView;

	/**
	 * Used as shrinking countdown rings for the serial-gift window, fed by MSG_SERIAL_TMIE ticks.
	 */
	private VRWaveView giftTimerLeft;
	private VRWaveView giftTimerRight;
	/**
	 * Tick counter for the ring, reset to 0 whenever a serial window opens or restarts.
	 */
	private int serialProgressTime = 0;
	/** 聊天自动取消 */
	private Timer talkTimer = new Timer();
	/**
	 * The single pending 30 second talk timeout; startTalkTimeout cancels it before scheduling a
	 * new one.
	 */
	private TimerTask talkTimerTask;

	// 是否等待用户接耳机
	private boolean waitingWire = false;
	/** 是否在私密房 */
	private boolean inPrivateRoom = false;
	/**
	 * Holds the start time in milliseconds and is then overwritten with the elapsed duration
	 * inside reportLandscapeDuration before being reset to 0.
	 */
	private long landscapeStartTime = 0;
	/**
	 * Set in onPause2 and cleared in onAttach; reportLandscapeDuration sends nothing while it is
	 * false.
	 */
	private boolean landscapeVisible = false;

	private RelativeLayout gameRoot; // 游戏的根布局

	/**
	 * User list from the last mode-2 private switch message; their nicknames are joined into the
	 * kick-out prompt text.
	 */
	private JSONArray privateUsers;

	/**
	 * Headset-hook presses counted inside one 300 ms window that starts at the first press;
	 * MSG_HEADSET_CLICK reads it and resets it to 0.
	 */
	private int clickCount = 0;
	private boolean isClickTwice = false;
	/** 当前语音模式 **/
	private SpeakMode speakMode = SpeakMode.SPEAK;

	/**
	 * Last user count seen by the member callbacks; only a different value triggers a
	 * MSG_SHOW_ROOM_USER update.
	 */
	private int roomUserCount;
	private int roomGuestCount;

	/**
	 * Written by the headset receiver and by initShowState; startRecognizer refuses to start while
	 * it is false.
	 */
	private boolean headsetConnected = false;

	private VertfullInfoView infoView;

	/**
	 * Shared by voice gifting (sendGiftByName) and headset repeat sends (onRoomKeyDown); each call
	 * first closes any popup.
	 */
	protected VrGiftListener giftSendCallback = new VrGiftListener() {
		@Override
		public void showGift(Gift gift, RoomMember target, int count) {
			DebugLog.debug("BangBaseFragment",
					"=========== isGiftSending 1 ");
			// 首先关闭已显示的popup
			if (popupHelper != null) {
				popupHelper.dismiss();
			}
			// Nothing is checked or sent for gift id 1 or while the inherited loginRequired flag
			// is false; in those cases the call only closes the popup.
			if (gift.getId() != 1 && loginRequired) {
				// The whole batch must be affordable; for a price of 10 and a count of 3 the
				// balance must be at least 30, otherwise a message is shown and nothing is sent.
				if (CommonSettings.getInstance().getMoney() < gift.getPrice() * count) {
					vrController
							.showMessageRes(R.string.kk_vr_money_not_enough);
					return;
				}

				int giftId = gift.getId();
				// Counts gifts sent during the current serial window; MSG_SERIAL_GIFT reads it
				// when the window ends.
				serialGiftCount++;
				// GiftTask instances are flagged in the message, and the last argument is 1 for
				// type-2 gifts and 0 for all others.
				String giftJson = MessageJson.sendGift(giftId,
						target.getUserId(), count, gift instanceof GiftTask,
						gift.getType() == 2 ? 1 : 0);
				((RoomView) roomController)
						.sendMessage(giftJson);

				// The stat code records whether gift prompt 4101 was on screen at send time: 20012
				// if it was, 20015 if not.
				if (vrController.isShowingType(4101)) {
					StatRemark.insertVrGiftRemark(null, "200", "20012",
							getRoomId(), giftId);
				} else {
					StatRemark.insertVrGiftRemark(null, "200", "20015",
							getRoomId(), giftId);
				}
			}
		}

		@Override
		public void tick() {
			vrController.showMessageRes(R.string.kk_vr_money_not_enough);
		}
	};

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if (visibility == View.STATUS_BAR_VISIBLE) {
			DebugLog.debug(TAG3, "View.STATUS_BAR_VISIBLE");
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kk_vr_hori;
	}

	@Override
	protected boolean isTouchEnabled() {
		return true;
	}

	/** 对用户是否登录做判断 */
	@Override
	public boolean isLoginRequired() {
		// Returns true for a signed-in user and false for a visitor, despite the method name.
		return !CommonSettings.getInstance().isVisitor();
	}

	/**
	 * 开始进房倒计时
	 */
	public void startCountDown() {
		// Registers the headset receiver, then either shows the one-time countdown guide or goes
		// straight to onWireOn; if popups are not allowed, nothing happens.
		DebugLog.debug(TAG3, "commonCountDown isShow->" + canShowPopup());
		if (canShowPopup()) {
			registerHeadsetReceiver();
			if (CommonSettings.getInstance().needCountDownGuide()) {
				// wait for user confirm
				guideDialog.showCountDownGuide(gameRoot,
						R.string.kk_vr_guide_count_down_tip,
						new VRGuideHelper.OnGuideDismissListener() {

							// When the guide closes, recognition starts through onWireOn, and the
							// mic guide follows at once if a headset is plugged in; otherwise it
							// waits for the headset receiver.
							@Override
							public void onDismiss() {
								onWireOn();
								if (CommonUtil.isWiredHeadsetOn2()) {
									startMicGuide();
								} else {
									waitingWire = true;
								}
							}
						});
				// The flag is cleared as soon as the guide is shown, so it appears once per
				// install; countDownShowing stays true until onWireOn finishes.
				CommonSettings.getInstance().setNeedCountDownGuide(false);
				countDownShowing = true;
			} else {
				onWireOn();
			}
		}
	}

	/**
	 * 开始麦克风引导
	 */
	public void startMicGuide() {
		// Shows prompt 4100; a headset click in MSG_HEADSET_CLICK removes it.
		vrController.showType(4100);
	}

	/**
	 * 倒计时引导结束后，根据耳机状态开启识别
	 */
	public void onWireOn() {
		// Returns early if the room is finishing, the fragment is hidden or popups are not
		// allowed; in that case countDownShowing is left as it was.
		DebugLog.debug(TAG3, "wireOn>>" + CommonUtil.isWiredHeadsetOn2());
		if (((BaseKKRoom) getRoom()).isFinishing() || isHidden()
				|| !canShowPopup()) {
			return;
		}
		if (CommonUtil.isWiredHeadsetOn2()) {
			// hasMicPermission also accepts a recognizer that is already listening.
			if (hasMicPermission()) {
				startRecognizer();
			}
		} else {
			// Without a wired headset, prompt 4105 asks for one; the receiver removes it on
			// plug-in.
			vrController.showType(4105);
		}

		refreshMicIcon();
		// Arms the 5 second bottom-bar auto-hide and re-applies the margins for the navigation bar
		// and status bar.
		scheduleHideBottomBar();
		applyMargins();

		countDownShowing = false;
	}

	/**
	 * The && binds tighter than ||, so either the recording check passes or an existing recognizer
	 * is currently listening.
	 */
	private boolean hasMicPermission() {
		return CommonUtil.canRecordAudio() || voiceRecognizer != null
				&& voiceRecognizer.isListening();
	}

	@Override
	public int getRoomMode() {
		// The mode is category 12 converted through RoomConstants.RoomCategories.
		return RoomConstants.RoomCategories.toAltCategoryCode(12);
	}

	@Override
	protected void initViews() {
		mSlipView = (VRSlipView) findRoomView(R.id.vr_slip_view);
		super.initViews();
		if (mSlipView != null) {
			// Loads the current room into the slip view, then binds the previous and next rooms
			// from RoomNodeManager so sliding has neighbours.
			mSlipView.loadRoomById(getRoomId());
		}
		mSlipView.bindItems(RoomNodeManager.getInstance().getPrevRooms(getRoomId()),
				RoomNodeManager.getInstance().getNextRooms(getRoomId()));
		findRoomView(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// exiting is true while a private-room prompt is counting down; every button
				// listener here ignores clicks during that time.
				if (exiting) {
					return;
				}
				// The receiver and the recognizer are released before the room finishes, so no
				// headset or speech callbacks arrive while it closes.
				unregisterHeadsetReceiver();
				destroyRecognizer();

				((RoomView) getRoomController()).hideLoading();
				((BaseKKRoom) getRoom()).goFinish();
			}
		});

		gameRoot = (RelativeLayout) findRoomView(R.id.game_room_root);
		closeVrBtn = (TextView) findRoomView(R.id.close_vr_btn);
		closeVrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exiting) {
					return;
				}
				// Leaving VR cancels the pending auto-hide and guide timers, clears the prompt
				// state, and asks the room controller to show its normal content.
				handler.removeCallbacks(hideBarRunnable);
				cancelGuideMessages();
				vrController.setCurrentType(0);
				vrController.reset();
				((RoomView) getRoomController())
						.showContent();
				StatRemark.insertVrActionRemark(null, "200", "20004", roomId);

			}
		});

		micBtn = (ImageView) findRoomView(R.id.mic_btn);
		micBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exiting) {
					return;
				}
				// Signed-in users with a headset get either the permission guide or a mic toggle;
				// users without a headset get a toast; visitors are sent to log in, and
				// pendingMicOn lets onResume run guideMic afterwards.
				if (isLoginRequired()) {
					if (CommonUtil.isWiredHeadsetOn2()) {
						// The guide is shown while the settings still ask for it or while
						// recording is not permitted; micState SHOWN lets onResume know it is
						// open.
						if (CommonSettings.getInstance().needMicPermissionGuide()
								|| !hasMicPermission()) {
							guideDialog
							.showPermissionGuide(
									gameRoot,
									new View.OnClickListener() {

										@Override
										public void onClick(
												View v) {
											// On confirm, the guide flag is cleared only if
											// permission is now present, and the countdown
											// restarts; micState ends as SHOWN_HIDE in every path,
											// so the next onResume with permission runs
											// startCountDown again and resets it to NONE.
											if (isLoginRequired()) {
												if (hasMicPermission()) {
													CommonSettings
															.getInstance()
															.setNeedMicPermissionGuide(
																	false);
													micState = ShowState.NONE;
												}
												startCountDown();
											}
											micState = ShowState.SHOWN_HIDE;
										}
									});
							micState = ShowState.SHOWN;
						} else {
							// This CommonUtil check is a separate condition from this class's
							// isLoginRequired; the toast text depends on whether
							// GlobalConfig.versionCode equals 1.
							if (CommonUtil.isLoginRequired()) {
								int messageResId = GlobalConfig.versionCode == 1
										? R.string.kk_vr_need_bind_num
										: R.string.kk_task_dialog_message;
								CenterToast.create(
										getActivity(),
										ResUtil.getStringById(messageResId),
										3.0,
										true,
										getLayoutId())
										.show();
							} else {
								// 切换用户的开麦状态
								CommonSettings
										.getInstance()
										.setMicOn(
												!CommonSettings
														.getInstance().isMicOn());
								// micAllowed is recomputed from the toggled setting here, so the
								// branch below starts the recognizer (stat 20008) when the mic was
								// switched on and destroys it (stat 20007) when it was switched
								// off.
								refreshMicIcon();
								if (micAllowed) {
									startRecognizer();
									StatRemark.insertVrActionRemark(null,
											"200", "20008", roomId);
								} else {
									destroyRecognizer();
									StatRemark.insertVrActionRemark(null,
											"200", "20007", roomId);
								}
							}
						}
					} else {
						CenterToast.create(getActivity(),
								ResUtil.getStringById(R.string.kk_vr_no_wire_tip), 3.0, true, getLayoutId())
								.show();
					}
				} else {
					if (canShowPopup()) {
						// Remembered across the login screen; onResume then calls guideMic once
						// and clears the flag.
						pendingMicOn = true;
						showRegLayout(); // 游客需要登录
					}
				}
			}
		});
		messageBtn = (ImageView) findRoomView(R.id.message_btn);
		messageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (exiting) {
					return;
				}
				// Flips the danmaku switch; refreshDanmaSwitch updates the list visibility, the
				// icon and the notice.
				danmaEnabled = !danmaEnabled;
				refreshDanmaSwitch();
			}
		});
		// Initial look is muted until refreshMicIcon runs with real headset and permission state.
		closeVrBtn.setBackgroundResource(R.drawable.kk_vr_btn_bg);
		micBtn.setImageResource(R.drawable.kk_vr_btn_mute);
		messageBtn.setImageResource(R.drawable.kk_vr_btn_chat_normal);

		bottomBar = (RelativeLayout) findRoomView(R.id.bootom_bar);
		exitBtn = (RelativeLayout) findRoomView(R.id.exit_btn);
		infoView = (VertfullInfoView) findRoomView(R.id.info_layout);
		// Chooses between the auto-follow message and the timed follow-success prompt.
		infoView.setFollowListener(new VertfullInfoView.FollowListener() {

			@Override
			public void onFollow() {
				if (autoFollowing) {
					vrController.showMessageRes(R.string.kk_vr_auto_follow);
				} else {
					vrController
							.showMessageResTimed(
									R.string.kk_follow_success,
									R.drawable.kk_vr_ic_follow_success);
				}
			}
		});
		// the info bar's follow button follows the owner once signed in (requestFollow asks canFollow)
		infoView.setActionListener(new VertfullInfoView.ActionListener() {
			@Override
			public boolean canFollow() {
				return isLoginRequired();
			}

			@Override
			public void onInfoClick(com.galmeto.kkcommon.struct.UserInfo2 userInfo2) {
			}

			@Override
			public void onMoneyClick() {
			}
		});
		// applyMargins needs bottomBar, exitBtn and infoView, which are all assigned above this
		// call.
		applyMargins();
		privateLeftOn = findRoomView(R.id.private_vr_on_live_left);
		privateRightOn = findRoomView(R.id.private_vr_on_live_right);
		privateCoverLeft = findRoomView(R.id.kk_vr_private_cover_left);
		privateCoverRight = findRoomView(R.id.kk_vr_private_cover_right);
		vrContainer = (RelativeLayout) findRoomView(R.id.vr_container);
		leftVrLayout = (RelativeLayout) findRoomView(R.id.leftVRLayout);
		rightVrLayout = (RelativeLayout) findRoomView(R.id.rightVRLayout);
		serialGiftLeft = (RelativeLayout) findRoomView(R.id.kk_vr_serial_gift_layout_left);
		serialGiftRight = (RelativeLayout) findRoomView(R.id.kk_vr_serial_gift_layout_right);
		// Both eye layouts contain children with the same IDs, so the icon and the timer are
		// looked up inside each parent separately.
		serialGiftIconLeft = (ImageView) serialGiftLeft
				.findViewById(R.id.kk_vr_serial_gift_icon);
		serialGiftIconRight = (ImageView) serialGiftRight
				.findViewById(R.id.kk_vr_serial_gift_icon);
		giftTimerLeft = (VRWaveView) serialGiftLeft
				.findViewById(R.id.kk_vr_gift_timer);
		giftTimerRight = (VRWaveView) serialGiftRight
				.findViewById(R.id.kk_vr_gift_timer);

		// An amplitude ratio of 0.001 keeps the wave almost flat, so the view mainly shows the
		// progress level.
		giftTimerLeft.setShowWave(true);
		giftTimerLeft.setAmplitudeRatio(0.001f);
		giftTimerRight.setShowWave(true);
		giftTimerRight.setAmplitudeRatio(0.001f);
		danmaScrollView = (FadingScrollView) findRoomView(R.id.kk_vr_danma_scrollview);
		// The gift player is created only once and survives room switches; onAttach, onPause and
		// the error path only stop it.
		if (null == giftPlayer) {
			giftPlayer = new GiftPlayer(getRoom(), gameRoot, -1, -1, 0,
					GiftPlayCenter.ViewModel.VR);
		}
	}

	/**
	 * Drops a pending follow tip and the countdown-expiry prompt.
	 */
	private void cancelGuideMessages() {
		handler.removeMessages(FOLLOW_TIP);
		handler.removeMessages(MSG_COUNTDOWN_EXPIRE);
	}

	@Override
	public void onKeyboardHide(int w, int h) {
		if (canShowPopup()) {
			DebugLog.debug(TAG3, "on surface view change h = " + h + "\nw = "
					+ w + "\nscreen w = " + AppConfig.screenWidth
					+ "\nscreen h = " + AppConfig.fallbackWidth);
			View view = ((BaseKKRoom) getRoom()).getWindow()
					.findViewById(((BaseKKRoom) getRoom())
							.getVideoViewId());
			boolean isNull = view == null;
			if (isNull) {
				DebugLog.debug(TAG3, "view = null!!!");
				return;
			}
			int leftMargin = view.getLeft();
			DebugLog.debug(TAG3, "leftMargin->" + leftMargin);
			if (vrContainer != null
					&& leftMargin < CommonUtil.dpToPxCtx(
							KKCommonApplication.getInstance(), 70.0f)
					&& leftMargin > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vrContainer
						.getLayoutParams();
				lp.width = w;
				lp.height = h;
				lp.leftMargin = leftMargin;
				vrContainer.setLayoutParams(lp);
			}
		}
	}

	/**
	 * If the mic was on last time, the permission flow continues 50 ms later through
	 * guidePermissionCallback; otherwise the countdown starts directly. In both cases
	 * MSG_COUNTDOWN_EXPIRE is scheduled 3 minutes later (180000 ms) to show prompt 4103.
	 */
	private void guideMic() {
		boolean micOn = CommonSettings.getInstance().isMicOn(); // 上次的开麦状态
		DebugLog.debug(TAG3, "guide micOn >>" + micOn);
		if (micOn) {
			CommonUtil.canRecordAudio();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					DebugLog.debug(TAG3, "no permission confirm");
					waitingPermission = true;
					// If the fragment is not resumed yet, waitingPermission stays true and
					// onResume calls guidePermissionCallback instead.
					if (isResumed()) {
						guidePermissionCallback();
					}
				}
			}, 50);
		} else {
			startCountDown();
		}

		handler.sendEmptyMessageDelayed(MSG_COUNTDOWN_EXPIRE, 3 * 60 * 1000);
	}

	/**
	 * 定时关注提示
	 */
	private void guideFollow() {
		// Schedules a single FOLLOW_TIP 8 minutes later (480000 ms), and only for a signed-in user
		// who does not follow this room and has not seen the tip for this owner.
		DebugLog.debug(TAG3, "guideFollow per 8min");
		if (isLoginRequired()
				&& (!GameManager.getInstance().isFollowing(roomId))
				&& !isRoomFollowed()) {
			handler.sendEmptyMessageDelayed(FOLLOW_TIP, 8 * 60 * 1000);
		}
	}

	/**
	 * Runs at most once per waitingPermission flag; both branches start the countdown, and the
	 * branch without permission also registers the receiver and sets the guide flag so the mic
	 * button opens the permission guide.
	 */
	private void guidePermissionCallback() {
		DebugLog.debug(TAG3, "guidePermissionCallback >>"
				+ waitingPermission);
		if (waitingPermission) {
			CommonSettings settings = CommonSettings.getInstance();

			if (hasMicPermission()) {
				startCountDown();
			} else {
				registerHeadsetReceiver();
				if (!settings.needMicPermissionGuide()) {
					settings.setNeedMicPermissionGuide(true);
				}
				startCountDown();
			}
			waitingPermission = false;
		}
	}

	private FadingScrollView danmaScrollView;

	/**
	 * Returns whether the follow tip was already recorded for the owner's user id; a null roomInfo
	 * yields false.
	 */
	private boolean isRoomFollowed() {
		return roomInfo == null ? false : FollowTipPrefs.getInstance()
				.isShown(String.valueOf(roomInfo.getUserId()));
	}

	/**
	 * Records the owner's id once, so later FOLLOW_TIP messages and guideFollow calls skip this
	 * owner.
	 */
	private void markFollowTipShown() {
		if (!isRoomFollowed()) {
			FollowTipPrefs.getInstance().markShown(
					String.valueOf(roomInfo.getUserId()));
		}
	}

	protected GiftPlayer giftPlayer;

	private VrFloatingTip floatingView;
	private VRGuideHelper guideDialog;
	/**
	 * Created in handleIntent together with guideDialog, voiceRecognizer, floatingView,
	 * danmaController and comboController, and rebuilt on every handled intent.
	 */
	private VrPromptManager vrController;
	private VoiceInputController voiceRecognizer;
	private ChatListManager danmaController;
	private HeadsetPlugReceiver headsetReceiver;

	@Override
	public void onPause() {
		super.onPause();
		// Gift animations are stopped whenever the fragment pauses.
		giftPlayer.stop();
		if (canShowPopup()) {
		}
	}

	@Override
	public void onResume() {
		DebugLog.debug(TAG3, "onResume");

		super.onResume();
		if (canShowPopup()) {
			// Runs the mic guide once after coming back from the login screen that the mic button
			// opened.
			if (pendingMicOn) {
				guideMic();
				pendingMicOn = false;
			}
			DebugLog.debug(TAG3, "isMicOn>>" + micState);
			// micState SHOWN (guide still open) only clears the guide flag, while SHOWN_HIDE
			// (guide already dismissed) restarts the countdown first; both require permission and
			// end with micState NONE.
			if (isLoginRequired() && micState != ShowState.NONE) {
				if (hasMicPermission()) {
					if (micState == ShowState.SHOWN) {

					} else if (micState == ShowState.SHOWN_HIDE) {
						startCountDown();
					}
					CommonSettings.getInstance().setNeedMicPermissionGuide(false);
					micState = ShowState.NONE;
				}
			}
			if (!isHidden()) {
				refreshMicIcon();
			}
			if (vrController != null) {
				vrController.reset();
			}
			// Finishes a permission flow that guideMic left waiting while the fragment was not
			// resumed.
			guidePermissionCallback();
			startRecognizer();
			// Paired with switchToNext, which sets the ready flag to true before sliding to
			// another room.
			KKCommonApplication.getInstance().setReady(false);
		}
	}

	@Override
	public boolean handleIntent(Intent intent) {
		DebugLog.verbose(TAG3, "initData");
		long newRoomId = getRoomId();
		DebugLog.verbose(TAG3, "roomid= " + roomId + " new-> "
				+ newRoomId);
		// A room id of 0 or below aborts; the finish dialog is shown only if room info had already
		// been loaded.
		if (newRoomId <= 0) {
			if (null != dialog) {
				dialog.dismiss();
			}
			if (roomInfoInited)
				dialog = CommonUtil.showFinishDialog(getRoom(),
						R.string.kk_room_not_exists);
			return false;
		}
		boolean result = super.handleIntent(intent);
		roomId = newRoomId;
		AppConfig.lastUpdateTime = roomId;

		// Passing null removes every pending message and runnable from the handler, including
		// hide-bar, guide, serial-gift and reconnect work left over from the previous room.
		handler.removeCallbacksAndMessages(null);

		if (dialog != null) {
			dialog.dismiss();
		}
		this.popupHelper.dismiss();

		if (infoView != null) {
			infoView.initData(getRoomType(), getRoomId());
		}
		// These helpers take leftVrLayout, rightVrLayout, danmaScrollView and other views that
		// initViews assigns.
		guideDialog = new VRGuideHelper(getActivity());
		vrController = new VrPromptManager(getActivity(), leftVrLayout,
				rightVrLayout);
		voiceRecognizer = new VoiceInputController(getActivity(),
				asrListener, vrController);
		floatingView = new VrFloatingTip(findRoomView(R.id.kk_vr_floating_left),
				findRoomView(R.id.kk_vr_floating_right));
		danmaController = new ChatListManager(getRoom(), danmaScrollView);
		comboController = new GiftComboManager(getRoom(),
				rootLayout, getRoomId(), getRoomType(), getRoomController());
		return result;
	}

	@Override
	protected boolean handleRoomMessage(Message msg) {
		switch (msg.what) {
		case MSG_CONNECT_FAILED: {
			hideLoading();
			if (loadingHelper != null) {
				int errTipStrId = msg.arg1 > 0 ? msg.arg1
						: R.string.kk_connect_close;
			}
			// A connection failure hides the loading view and retries through MSG_RECONNECT after
			// 2 seconds.
			handler.sendMessageDelayed(
					handler.obtainMessage(MSG_RECONNECT), 2000);
			break;
		}
		case MSG_SHOW_FORCE_EXIT_DIALOG:
			DebugLog.info(TAG3, "SHOW_FORCE_EXIT_DIALOG .."
					+ msg);
			// Only a Bundle carrying forceTag is handled. Tags 100 and 1 retry like a connection
			// failure; after room info is loaded, tag 2 shows the forbidden message and hides
			// loading 3 seconds later, tag 33 is ignored, and any other tag opens the force-exit
			// dialog.
			if (msg.obj == null || !(msg.obj instanceof Bundle)) {
				break;
			}
			int forceTag = ((Bundle) msg.obj).getInt("forceTag");
			if (forceTag == 100 || forceTag == 1) {

				hideLoading();
				if (loadingHelper != null) {
					int errTipStrId = forceTag == 100 ? R.string.kk_error_timeout
							: R.string.kk_connect_close;
				}
				handler.sendMessageDelayed(
						handler.obtainMessage(MSG_RECONNECT), 2000);
				break;
			}
			if (roomInfoInited) {
				if (dialog != null)
					dialog.dismiss();
				int tag = ((Bundle) msg.obj).getInt("forceTag");
				if (tag == 2) {
					vrController.showMessageRes(R.string.kk_room_enter_forbidden);
					handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_LOADING), 3000);
					break;
				} else if (tag == 33) {
					break;
				}
				dialog = ExitDialogs.showForceExitDialog(
						new WeakReference<GameRoomFragment>(this).get(),
						roomId, (Bundle) msg.obj);
			}
			break;
		case MSG_SHOW_ALERT:
			// Only a CharSequence payload becomes an alert dialog; any other payload returns
			// false.
			if (msg.obj != null && msg.obj instanceof CharSequence) {
				CharSequence text = (CharSequence) msg.obj;
				Context context = getRoom();
				String title = ResUtil.getAppName();
				String okText = context.getString(R.string.kk_know);
				dialog = ExitDialogs.createDialog(context, title,
						text.toString(), null, null, okText, null, true);
				dialog.setCanceledOnTouchOutside(false);
				break;
			}
			return false;
		case MSG_RECONNECT:
			((RoomViewImpl) getRoomController())
					.reconnect();
			DebugLog.error(TAG3, "MSG_BANG_RECONNECT>>>>>>"
					+ reconnectCount);
			// Each retry increments the counter, and the error prompt appears only when it equals
			// 3, so the fourth and later retries stay silent.
			reconnectCount++;
			if (reconnectCount == 3) {
				vrController.showMessageRes(R.string.kk_vr_net_error);
			}
			break;
		case MSG_HIDE_LOADING: {
			((RoomView) getRoomController()).hideLoading();
			break;
		}
		case FOLLOW_TIP:
			DebugLog.debug(TAG3, "follow tip per 3 min ");

			// The conditions are checked again when the message fires, because the user may have
			// followed during the wait; the tip shows for 5 seconds and is then recorded.
			if (isLoginRequired() && !GameManager.getInstance().isFollowing(roomId)
					&& !isRoomFollowed()) {
				vrController.showMessageResWithTime(
								R.string.kk_vr_guide_follow_tip, 5000);
				markFollowTipShown();
			}
			break;
		case MSG_COUNTDOWN_EXPIRE:
			vrController.showType(4103);
			break;
		case MSG_HEADSET_CLICK:
			// 耳机按键：单击切换聊天，双击切换送礼
			if (clickCount == 2) {
				DebugLog.debug(TAG3, "click twice");
				if (speakMode == SpeakMode.GIFT) {
					vrController.dismissIfShowing(4101);
					speakMode = SpeakMode.SPEAK;
				} else {
					speakMode = SpeakMode.GIFT;
					// Dictation is stopped and the recognizer reset before the gift prompt opens.
					cancelTalkTimeout();
					voiceRecognizer.reset();
					startGiftMode();
				}
			} else if (clickCount == 1) {
				DebugLog.debug(TAG3, "click once");
				if (speakMode == SpeakMode.TALK) {
					speakMode = SpeakMode.SPEAK;
					cancelTalkTimeout();
					voiceRecognizer.reset();
				} else {
					if (speakMode == SpeakMode.GIFT) {
						vrController.dismissIfShowing(4101);
					}
					startTalkMode();
				}
			}
			vrController.dismissIfShowing(4100);
			vrController.dismissIfShowing(4103);
			clickCount = 0;
			break;
		case MSG_CANCEL_TALK:
			// The persisted count limits the exit-talk tip to three showings in total (counts 0, 1
			// and 2).
			int times = CommonSettings.getInstance().getExitTalkTipCount();
			if (times < 3) { // 在前三次才显示
				vrController.showMessageResWithTime(R.string.kk_vr_exit_talk, 5000);
				CommonSettings.getInstance().setExitTalkTipCount(times + 1);
			}
			DebugLog.debug(TAG3, "MSG_CANCEL_TALK");
			speakMode = SpeakMode.SPEAK;
			voiceRecognizer.reset();
			break;
		case MSG_SERIAL_GIFT:
			// At the end of the 5 second window, requestGiftSend is sent only if room info and
			// serialGift exist and connectTimeout is at most price times serialGiftCount (for
			// example 10 times 3 gives 30); serialGiftCount is reset only in that case, while
			// cancelSerialGift always runs.
			if (getRoomInfo2() != null
					&& serialGift != null
					&& connectTimeout <= serialGift.getPrice()
							* serialGiftCount) {
				((RoomView) getRoomController())
						.sendMessage(MessageJson
								.requestGiftSend(getRoomInfo2()
										.getUserId(), serialGift.getId()));
				serialGiftCount = 0;
			}
			cancelSerialGift();
			break;
		case MSG_SERIAL_TMIE:
			// Each tick every 30 ms lowers the ring by 0.01: t=1 gives 0.99, t=100 gives 0.0, and
			// t=101 sets -0.01 and schedules no further tick, so the ring empties in about 3
			// seconds of the 5 second window.
			if (serialProgressTime <= 100) {
				serialProgressTime++;
				giftTimerLeft.setProgress((100 - serialProgressTime) / 100f);
				giftTimerRight.setProgress((100 - serialProgressTime) / 100f);
				handler.sendEmptyMessageDelayed(MSG_SERIAL_TMIE, 30);
			}
			break;
		case MSG_SHOW_TIP:
			// The payload is converted with String.valueOf, so a null payload is shown as the text
			// "null", for 3 seconds.
			vrController.showMessage(String.valueOf(msg.obj), 3000);
			break;
		case MSG_SHOW_ROOM_USER:
			if (infoView != null) {
				// Shows roomUserCount as it stands when the message is handled, so several changes
				// posted before it runs appear as a single update.
				infoView.showUserCount(roomUserCount);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onSingleTap() {
		// Taps within 1 second of the last toggle are ignored; every path returns false.
		if (System.currentTimeMillis() - lastTickTime < 1000) {
			return false;
		}

		if (bottomBar.getVisibility() == View.VISIBLE) {
			handler.post(hideBarRunnable);

		} else {
			showBottomBar();
		}
		lastTickTime = System.currentTimeMillis();
		return false;
	}

	/**
	 * Shows gift prompt 4101 for 10 seconds; when it expires and 4101 is still the current type,
	 * the recognizer is reset and the mode returns to SPEAK. Callers set speakMode to GIFT
	 * themselves.
	 */
	public void startGiftMode() {
		vrController.setBusy(false);
		vrController.showTypeWithListener(4101,
				10 * 1000, new VrPromptManager.ExpiryListener() {
					@Override
					public void onExpired() {
						if (vrController
								.getCurrentType() == 4101) {
							voiceRecognizer.reset();
							speakMode = SpeakMode.SPEAK;
						}

					}
				});
	}


	public void startTalkMode() {
		vrController.showType(4106);
		// The 30 second timeout is armed before dictation begins; keepTalkAlive extends it while
		// speech keeps arriving.
		startTalkTimeout();
		speakMode = SpeakMode.TALK;
		voiceRecognizer.beginIat();
		DebugLog.debug(TAG3, "startTalkMode mSpeakMode->"
				+ speakMode);
	}

	/**
	 * Restarts the 30 second timeout only during dictation; it is called on every final result and
	 * on every high-volume callback.
	 */
	private void keepTalkAlive() {
		if (speakMode == SpeakMode.TALK) {
			startTalkTimeout();
		}
	}

	/**
	 * The Timer thread only posts MSG_CANCEL_TALK, so the mode change itself happens on the
	 * handler's thread.
	 */
	private void startTalkTimeout() {
		cancelTalkTimeout();
		talkTimerTask = new TimerTask() {
			@Override
			public void run() {
				DebugLog.debug(TAG3, "send msg cancel talk");
				handler.sendEmptyMessage(MSG_CANCEL_TALK);
			}
		};
		talkTimer.schedule(talkTimerTask, 30 * 1000);
	}

	private void cancelTalkTimeout() {
		if (null != talkTimerTask) {
			talkTimerTask.cancel();
		}
		// purge removes the cancelled tasks from the timer queue so they do not build up across
		// repeated restarts.
		talkTimer.purge();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if (floatingView != null) {
			floatingView.cancelPending();
		}
		giftPlayer.stop();
		danmaController.clearAll();
		handler.removeCallbacksAndMessages(null);
		// A cancelled Timer rejects new tasks with IllegalStateException, so startTalkTimeout must
		// not be called after this point.
		talkTimer.cancel();
		infoView.release();
		destroyRecognizer();
		unregisterHeadsetReceiver();
		if (mSlipView != null) {
			mSlipView.reset();
		}
	}

	@Override
	protected void showErrorView() {
		super.showErrorView();
		DebugLog.verbose(TAG3, "showRoomErrorView");
		if (dialog != null)
			dialog.dismiss();
		popupHelper.dismiss();
		giftPlayer.stop();
		// Clearing roomInfo makes isRoomFollowed return false until room info is loaded again.
		roomInfo = null;
	}

	@Override
	public void onRoomInfoInited() {
		DebugLog.verbose(TAG3, " >> onRoomInfoInted " + this);

		// Without owner info, the base method is skipped and MSG_CONNECT_FAILED is posted instead,
		// which hides loading and retries after 2 seconds; arg1 carries the failure string
		// resource.
		if (((BaseKKRoom) getRoom()).getRoomInfo() == null) {
			DebugLog.error(TAG3, "no any roomowner info");
			Message staleMsg = handler.obtainMessage(MSG_CONNECT_FAILED);
			staleMsg.arg1 = R.string.kk_getting_room_info_failed;
			handler.sendMessage(staleMsg);
		} else {
			super.onRoomInfoInited();
			if (infoView != null) {
				infoView.updateRoomInfo(roomInfo);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void setRoomInfoInited(boolean b) {
		DebugLog.verbose(TAG3, "onShown : " + b);
		super.setRoomInfoInited(b);
		if (giftPlayer != null) {
			giftPlayer.setQueueEnabled(b);
			if (!b) {
				giftPlayer.stop();
			}
		}
		if (b) {
			floatingView.saveWatchCount();
			initShowState();
			guideFollow();
			refreshMicIcon();
			startRecognizer();
			// Starts the duration measurement; reportLandscapeDuration sends it only if onPause2
			// has set landscapeVisible.
			landscapeStartTime = System.currentTimeMillis();
		} else {
			destroyRecognizer();
			unregisterHeadsetReceiver();
			cancelGuideMessages();
			exiting = false;
			micState = ShowState.NONE;
			handler.removeCallbacks(hideBarRunnable);
			if (vrController != null) {
				vrController.reset();
			}
			if (danmaController != null) {
				danmaController.clearAll();
			}
			reportLandscapeDuration();
		}
	}

	@Override
	public void onAttach() {
		// switching stays true until initShowState, which keeps onSpeechBegin from opening the
		// recognizer dialog while the room changes.
		switching = true;
		danmaEnabled = true;
		reportLandscapeDuration();
		landscapeVisible = false;
		handler.removeCallbacks(hideBarRunnable);
		// The private covers are hidden 500 ms later instead of at once.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setPrivateCoversVisibility(View.INVISIBLE);
			}
		}, 500);
		micState = ShowState.NONE;
		if (vrController != null) {
			vrController.reset();
		}
		talkTimer.purge();
		destroyRecognizer();
		unregisterHeadsetReceiver();
		cancelGuideMessages();
		giftPlayer.stop();
		danmaController.clearAll();
		// The base onAttach runs only after this fragment has released its recognizer, receiver,
		// timers and danmaku list.
		super.onAttach();
	}

	private void initShowState() {
		// Reads the real headset state here, because the receiver only reports later changes.
		scheduleHideBottomBar();
		switching = false;
		headsetConnected = CommonUtil.isWiredHeadsetOn2();
		guideMic();
	}

	@Override
	public void onUserEnterRoom(RoomMember member, boolean flag, Car car,
			int nAccuCharge, int nUserCount, int nRank) {
		DebugLog.verbose(TAG3, "[userLogTAG] onUserIn:"
				+ member.getUserId() + " " + nRank + "/" + nUserCount
				+ " ,  " + roomGuestCount + "/" + roomUserCount);
		if (roomUserCount != nUserCount) {
			roomUserCount = nUserCount;
			roomGuestCount = nRank;

			if (!handler.hasMessages(MSG_SHOW_ROOM_USER)) {
				Message message2 = handler
						.obtainMessage(MSG_SHOW_ROOM_USER);
				handler.sendMessage(message2);
			}
		}

	}

	@Override
	public void onUserAction(RoomMember member, int nUserCount, int nRank) {
		DebugLog.verbose(TAG3, "[userLogTAG] onUserOut:"
				+ member.getUserId() + " " + nRank + "/" + nUserCount
				+ " ,  " + roomGuestCount + "/" + roomUserCount);
		if (roomUserCount != nUserCount) {
			roomUserCount = nUserCount;
			roomGuestCount = nRank;

			if (!handler.hasMessages(MSG_SHOW_ROOM_USER)) {
				Message message2 = handler
						.obtainMessage(MSG_SHOW_ROOM_USER);
				handler.sendMessage(message2);
			}
		}

	}

	@Override
	public void onCountChanged(int nUserCount, int nRank) {
		DebugLog.verbose(TAG3, "[userLogTAG] onGuestIn: " + nRank + "/"
				+ nUserCount + " ,  " + roomGuestCount + "/"
				+ roomUserCount);
		if (roomUserCount != nUserCount) {
			roomUserCount = nUserCount;
			roomGuestCount = nRank;

			if (!handler.hasMessages(MSG_SHOW_ROOM_USER)) {
				Message message2 = handler
						.obtainMessage(MSG_SHOW_ROOM_USER);
				handler.sendMessage(message2);
			}
		}
	}

	@Override
	public void onRankChanged(int nUserCount, int nRank) {
		DebugLog.verbose(TAG3, "[userLogTAG] onGuestOut: " + nRank + "/"
				+ nUserCount + " ,  " + roomGuestCount + "/"
				+ roomUserCount);
		if (roomUserCount != nUserCount) {
			roomUserCount = nUserCount;
			roomGuestCount = nRank;

			if (!handler.hasMessages(MSG_SHOW_ROOM_USER)) {
				Message message2 = handler
						.obtainMessage(MSG_SHOW_ROOM_USER);
				handler.sendMessage(message2);
			}
		}

	}

	@Override
	public void onRoomMemberList(RoomMemberListParser list) {
		super.onRoomMemberList(list);
		DebugLog.debug(
				"hsw",
				"onGetRoomMember " + (infoView != null) + ""
						+ list.getUserCount());
		if (infoView != null) {
			infoView.showUserCount(list.getUserCount());
		}
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// Clears every pending message and runnable; MSG_CONNECT_FAILED calls this before posting
		// its reconnect, which is why that reconnect survives.
		handler.removeCallbacksAndMessages(null);
	}

	private void startRecognizer() {
		// 耳机已插入、已开麦且已登录时才开启识别器
		if (headsetConnected
				&& CommonSettings.getInstance().isMicOn() && isLoginRequired()) {
			DebugLog.debug(TAG3, "startRecognizer111");
			voiceRecognizer.ensureAsrListening();
		}
	}

	private void destroyRecognizer() {
		// Safe to call before handleIntent has created the recognizer.
		if (voiceRecognizer != null ) {
			DebugLog.debug(TAG3, "destoryRecognizer111");
			voiceRecognizer.destroy();
		}
	}

	private void registerHeadsetReceiver() {
		// Unregistering first keeps a single live receiver; the receiverRegistered flag keeps
		// unregisterReceiver, which throws for a receiver that is not registered, from running
		// twice.
		unregisterHeadsetReceiver();
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		getActivity().registerReceiver(headsetReceiver, intentFilter);
		receiverRegistered = true;
	}

	private void unregisterHeadsetReceiver() {
		if (headsetReceiver != null && receiverRegistered) {
			getActivity().unregisterReceiver(headsetReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * 连续送礼物控制
	 * 
	 * @param gift
	 */
	public void showSerialGift(Gift gift) {
		serialGift = gift;
		String url = GiftManager.getInstance().getIconUrl(gift.getId());
		serialGiftLeft.setVisibility(View.VISIBLE);
		serialGiftRight.setVisibility(View.VISIBLE);
		BitmapRequestBuilder<String, Bitmap> builder = Glide
				.with(getContext().getApplicationContext()).load(url).asBitmap()
				.placeholder(R.drawable.kk_gift_default);
		// The same request builder is applied to both eye icons.
		builder.into(serialGiftIconLeft);
		builder.into(serialGiftIconRight);
		handler.removeMessages(MSG_SERIAL_GIFT);
		handler.sendEmptyMessageDelayed(MSG_SERIAL_GIFT, 5000);
		serialProgressTime = 0;
		handler.removeMessages(MSG_SERIAL_TMIE);
		handler.sendEmptyMessage(MSG_SERIAL_TMIE);

		if (!CommonSettings.getInstance().isSerialGiftGuideShown()) {
			CommonSettings.getInstance().setSerialGiftGuideShown(true);
			vrController.showMessageRes(R.string.kk_vr_serial_gift_guide);
		}
	}

	public void cancelSerialGift() {
		serialGiftLeft.setVisibility(View.GONE);
		serialGiftRight.setVisibility(View.GONE);
		serialGiftIconLeft.setImageBitmap(null);
		serialGiftIconRight.setImageBitmap(null);
		// Closing the window returns the voice mode to SPEAK and stops the ring; the
		// MSG_SERIAL_GIFT handler calls this.
		speakMode = SpeakMode.SPEAK;
		serialGift = null;
		handler.removeMessages(MSG_SERIAL_TMIE);
		DebugLog.debug(TAG3, "cancelSerialGift mSpeakMode->"
				+ speakMode);
	}

	public void resumeRecognizer() {
		// During dictation the recognizer continues taking chat input; otherwise it goes back to
		// command listening.
		if (speakMode == SpeakMode.TALK) { // 聊天未结束
			voiceRecognizer.beginIat();
		} else {
			voiceRecognizer.ensureAsrListening();
		}
	}

	public void switchToNext() {
		DebugLog.error(TAG3, "ASR-->下一个");
		// SWITCH mode, cleared prompts and the danmaku list, and a destroyed recognizer stop
		// old-room input from reaching the next room.
		speakMode = SpeakMode.SWITCH;
		vrController.reset();
		danmaController.clearAll();
		destroyRecognizer();
		exiting = false;
		KKCommonApplication.getInstance().setReady(true);
		mSlipView.slipToRoom(getRoomId());
		StatRemark.insertVrActionRemark(getActivity(), "200", "20018", roomId);
	}

	/**
	 * Without room info, nothing is sent. Text longer than 100 characters is cut to its first 100
	 * and a notice is shown; for example, a 130-character result sends 100 characters.
	 */
	public void sendChatText(String text) {
		if (getRoomInfo2() == null) {
			DebugLog.debug(TAG3, "roomInfo is null, this should not happen");
		} else {
			String str = text;
			if (text.length() > 100) {
				str = text.substring(0, 100);
				vrController.showMessageRes(R.string.kk_vr_word_100);
			}
			((RoomView) getRoomController())
					.sendMessage(MessageJson
							.sendChatMessage(0, getRoomInfo2().getUserId(),
									str, 0, 0));
			StatRemark.insertVrActionRemark(getActivity(), "200", "20002",
					getRoomId());
		}
	}

	@Override
	public void onRoomMsg(RedPacketDetail packet) {
	}

	@Override
	public void onGiftBagEvent(GiftSendParser giftSendParser) {
		DebugLog.verbose(TAG3, "onDanmaMessage ");

		// Gift-bag events are shown in the danmaku list unless the room is paused.
		if (!roomPaused && danmaController != null) {
			danmaController.showChatMessage(giftSendParser);
		}
	}

	@Override
	public void onSessionEvent(ChatMessageParser2 p) {
		DebugLog.verbose(TAG3, ">>onSendTxt");
		if (!roomPaused) {
			DebugLog.verbose(TAG3, "send msg success");
			DebugLog.info(TAG3, "getChatType=" + p.getChatType());
			DebugLog.info(TAG3, "getContentType=" + p.getContentType());
			DebugLog.info(TAG3, "getSendTxt=" + p.getContent());
			DebugLog.info(TAG3, "getSendFrom=" + p.getSenderUser());
			DebugLog.info(TAG3, "getSendTo=" + p.getReceiverUser());
			RoomMember kkUserInfo = p.getSenderUser();
			// The message is shown only if a sender exists, the text is not empty once emoticons
			// are removed, and the nickname is not empty; a message made only of emoticons is
			// skipped.
			if (kkUserInfo != null
					&& !TextUtils.isEmpty(EmoManager.getStatic(getRoom())
							.removeEmo(p.getContent())) && !TextUtils.isEmpty(kkUserInfo.getNickName()) && danmaController != null) {
				danmaController.showSystemMessage(p);
			}
		}
	}

	@Override
	public void onNoticeEvent(GiftMessageParser2 messageParser2) {
		DebugLog.verbose(TAG3, "==>onSendGift");
		// Only notices for the current room are handled, and only while it is not paused and its
		// info is loaded; gift id 40000404 is excluded.
		if (!roomPaused && roomInfoInited && getRoomId() == messageParser2.getRoomId()) {

			int code = messageParser2.getGiftCount();

			int giftId = messageParser2.getGiftCount();
			boolean isCustomGift = messageParser2.getGiftId() == 40000404;

			if (!isCustomGift) {

				RoomMember from = messageParser2.getSenderInfo();
				RoomMember to = messageParser2.getReceiverInfo();
				String content;
				// The receiver's user id is compared with the room id to choose between the short
				// send-out text and the send-to text that names the receiver.
				if (to.getUserId() == getRoomId()) {
					content = from.getNickName() + getStringRes(R.string.kk_send_out) + messageParser2.getGiftCount()
							+ messageParser2.getUnit() + messageParser2.getGiftName();
				} else {
					content = from.getNickName() + getStringRes(R.string.kk_send_to) + to.getNickName()
							+ messageParser2.getGiftCount() + messageParser2.getUnit()
							+ messageParser2.getGiftName();
				}
				GiftAnimationType animationType = GiftPlayer.typeFromCode(code);
				final String playUrl = messageParser2.getDisplayName();

				// An animation plays only when a display name exists and the animation type is
				// known; a gift the user sent personally also removes gift prompt 4101.
				if (null != playUrl && animationType != GiftAnimationType.UNKNOWN) {
					if (from.getUserId() == CommonSettings.getInstance().getUserId()) {
						// 自己送的礼物，关闭送礼提示
						vrController.dismissIfShowing(4101);
					}
					giftPlayer.playGift(animationType, giftId, giftId
							* messageParser2.getSendPrice(), playUrl, content, null,
							GiftPlayCenter.ViewModel.VR);
				}
				ComboItem.LevelListener listener = new ComboItem.LevelListener() {
					@Override
					public void onLevelProgress(int progress, int level) {
						comboController.updateProgress(progress, level);
					}
				};
				final GiftComboItem item = new GiftComboItem(getRoom(),
						listener, messageParser2.getRoomId(), messageParser2.getSenderInfo(),
						messageParser2.getReceiverInfo(), messageParser2.getGiftCount(),
						messageParser2.getSendPrice(), messageParser2.getUnit(),
						messageParser2.getGiftName(), messageParser2.getGiftDesc(),
						messageParser2.hitId, messageParser2.hitTimes);

				// The combo item is shown from a later handler pass, while the recipient is
				// recorded immediately.
				handler.post(new Runnable() {
					@Override
					public void run() {
						comboController.showGift(item);
					}
				});
				comboController.recordRecipient(messageParser2);
			}
		}

	}

	/**
	 * Removing the callback first keeps a single pending hide, so every tap or show restarts the
	 * full 5 seconds.
	 */
	private void scheduleHideBottomBar() {
		handler.removeCallbacks(hideBarRunnable);
		handler.postDelayed(hideBarRunnable, 5 * 1000);
	}

	private long lastTickTime;

	// 隐藏底栏和顶部信息
	Runnable hideBarRunnable = new Runnable() {

		@Override
		public void run() {
			((BaseKKRoom) getRoom()).showStatusBar();

			try {
				Animation bottomout = AnimationUtils.loadAnimation(
						getActivity(), R.anim.kk_vr_front_bottom_out);
				Animation topout = AnimationUtils.loadAnimation(getActivity(),
						R.anim.kk_vr_front_top_out);
				topout.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						bottomBar
								.setVisibility(View.INVISIBLE);
						infoView.setVisibility(View.INVISIBLE);
						exitBtn.setVisibility(View.INVISIBLE);

						exitBtn.setEnabled(false);
						messageBtn.setEnabled(false);
						micBtn.setEnabled(false);
						closeVrBtn.setEnabled(false);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				bottomBar.startAnimation(bottomout);
				infoView.startAnimation(topout);
				// One topout instance animates both the info view and the exit button, and its
				// listener handles the end of both.
				exitBtn.startAnimation(topout);
			} catch (Exception e) {
				e.printStackTrace();
			}

			floatingView.show();
		}
	};
	// 显示底栏和顶部信息
	Runnable showBarRunnable = new Runnable() {

		@Override
		public void run() {
			((BaseKKRoom) getRoom()).hideStatusBar();

			Animation bottomin = AnimationUtils.loadAnimation(getActivity(),
					R.anim.kk_vr_front_bottom_in);
			Animation topin = AnimationUtils.loadAnimation(getActivity(),
					R.anim.kk_vr_front_top_in);

			topin.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomBar.setVisibility(View.VISIBLE);
					infoView.setVisibility(View.VISIBLE);
					exitBtn.setVisibility(View.VISIBLE);

					exitBtn.setEnabled(true);
					messageBtn.setEnabled(true);
					micBtn.setEnabled(true);
					closeVrBtn.setEnabled(true);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			bottomBar.startAnimation(bottomin);
			infoView.startAnimation(topin);
			exitBtn.startAnimation(topin);

			floatingView.hide();
		}
	};

	private void showBottomBar() {
		handler.removeCallbacks(showBarRunnable);
		handler.post(showBarRunnable);
		scheduleHideBottomBar();

	}

	/**
	 * The navigation bar height is used as a right margin only on large screens, otherwise 0; the
	 * status bar height becomes the top margin of the exit button and the info bar.
	 */
	private void applyMargins() {
		int height = CommonUtil.getNavigationBarHeight(getActivity());
		if (!AppConfig.isLargeScreen()) {
			height = 0;
		}
		int statusBar = CommonUtil.getStatusBarHeight(getActivity());
		DebugLog.debug(TAG3, "has navigation bar->"+AppConfig.isLargeScreen());
		DebugLog.debug(TAG3, "NavigationBarHeight-->"+height);
		DebugLog.debug(TAG3, "statusBarHeight-->"+statusBar);
		RelativeLayout.LayoutParams bottomLp = (RelativeLayout.LayoutParams) bottomBar
				.getLayoutParams();
		bottomLp.rightMargin = height;
		bottomBar.setLayoutParams(bottomLp);
		RelativeLayout.LayoutParams exitLp = (RelativeLayout.LayoutParams) exitBtn
				.getLayoutParams();
		exitLp.rightMargin = height;
		exitLp.topMargin = statusBar;
		exitBtn.setLayoutParams(exitLp);
		RelativeLayout.LayoutParams infoLp = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
		infoLp.topMargin = statusBar;
		infoView.setLayoutParams(infoLp);
	}

	private void refreshDanmaSwitch() {
		if (danmaEnabled) {
			danmaController.setDanmaVisible(true);
			vrController.showMessageRes(R.string.kk_vr_danma_opened);
			messageBtn.setImageResource(R.drawable.kk_vr_btn_chat_normal);
		} else {
			danmaController.setDanmaVisible(false);
			// The first time the danmaku is switched off, a 5 second toast is shown and recorded;
			// later times show a short prompt message.
			if (CommonSettings.getInstance().isDanmaTipShown()) {
				vrController.showMessageRes(R.string.kk_vr_danma_closed);
			} else {
				CenterToast.create(getActivity(),
						ResUtil.getStringById(R.string.kk_vr_danma_switch_tip),
						5.0, true, getLayoutId()).show();
				CommonSettings.getInstance().setDanmaTipShown(true);
			}

			messageBtn.setImageResource(R.drawable.kk_vr_btn_chat_disable);
		}
	}

	private void refreshMicIcon() {
		// The mic counts as allowed only if all five conditions hold, including the CommonUtil
		// login check being false; the icon follows this result, and the mic button and the
		// headset receiver read it.
		micAllowed = isLoginRequired()
				&& CommonUtil.isWiredHeadsetOn2()
				&& hasMicPermission() && CommonSettings.getInstance().isMicOn()
				&& !CommonUtil.isLoginRequired();

		if (micAllowed) {
			micBtn.setImageResource(R.drawable.kk_vr_btn_mic);
		} else {
			micBtn.setImageResource(R.drawable.kk_vr_btn_mute);
		}
	}

	@Override
	public void onPause2() {
		// Marks the landscape session as visible so the duration is reported later.
		landscapeVisible = true;
		super.onPause2();
	}

	/**
	 * Implemented in createLoadingHelper and handed to VRRoomHolder, which forwards slip and
	 * loading events to this fragment.
	 */
	public interface SlipCallback {

		void onNoNextRoom();

		void onLoadingProgress(int percentage);

		void onShowNext(long roomId, int from);

		void onPrepare();
	}

	@Override
	protected LoadingOverlay createLoadingHelper() {
		// The holder serves both as the loading overlay and as the slip view's listener, so
		// mSlipView must already be assigned by initViews.
		VRRoomHolder holder = new VRRoomHolder(this, findRoomView(R.id.loadingview),
		(ViewStub) findRoomView(R.id.room_end_video_stub_hori),
		new SlipCallback() {

			@Override
			public void onLoadingProgress(int progress) {
				if (progress == 100) {
					DebugLog.debug(TAG3, "percent>>>>>" + progress);
				}
				vrController.showLoadingProgress(progress);
			}

			@Override
			public void onNoNextRoom() {
				vrController.showMessageRes(R.string.kk_vr_no_next_vr_room);
				startRecognizer();
			}

			@Override
			public void onPrepare() {
				vrController.showType(4104);
			}

			@Override
			public void onShowNext(long next, int sourceType) {
				DebugLog.debug(TAG3, "onShowNext roomId->" + next
						+ "  roomSource->" + sourceType);
				if (next != getRoomId()) {
					// Source type 13 shows the private covers for the incoming room, any other
					// source hides them, and nothing changes if the next room is the current one.
					if (sourceType == 13) {
						privateCoverLeft
								.setVisibility(View.VISIBLE);
						privateCoverRight
						.setVisibility(View.VISIBLE);
						privateLeftOn
								.setVisibility(View.VISIBLE);
						privateRightOn
								.setVisibility(View.VISIBLE);
					} else {
						privateCoverLeft
								.setVisibility(View.INVISIBLE);
						privateCoverRight
								.setVisibility(View.INVISIBLE);
						privateLeftOn
								.setVisibility(View.INVISIBLE);
						privateRightOn
								.setVisibility(View.INVISIBLE);
					}
				}
			}
		
		}, findRoomView(R.id.vr_hori_endView_rl));
		mSlipView.setSlipListener(holder);
		return holder;
	}

	private void reportLandscapeDuration() {
		// The start time is replaced by the elapsed time; a start at 1000 and a report at 61000
		// send 60000. The reset to 0 blocks further reports until setRoomInfoInited(true) sets a
		// new start.
		if (landscapeVisible && landscapeStartTime != 0) {
			landscapeStartTime = System.currentTimeMillis()
					- landscapeStartTime;
			try {
				JSONObject obj = new JSONObject();
				obj.put(EventConst.EVENT_TYPE, "landscapeDuration");
				obj.put(EventConst.TIME, System.currentTimeMillis());
				obj.put(EventConst.IS_ACTOR, 0);
				obj.put(EventConst.ENGINE_VERSION, "");
				JSONObject data = new JSONObject();
				data.put("roomId", getRoomId());
				data.put("duration", landscapeStartTime);
				obj.put(EventConst.DATA, data);
				KKAgent.onEvent("landscapeDuration", obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			landscapeStartTime = 0;
		}
	}

	@Override
	public void onLoginEnd() {
		super.onLoginEnd();
		DebugLog.debug(TAG3, "onGiftInfo");
		// Gifts of category 0 are copied into the prompt manager for voice gifting; a missing
		// category or an empty list leaves the old list in place.
		GiftCategory gc = GiftManager.getInstance().getGiftCategory(0);

		int listSize;
		ArrayList<Gift> giftList = null;
		if (gc != null) {
			giftList = gc.getGifts();
		}
		if (giftList != null && (listSize = giftList.size()) > 0) {
			DebugLog.debug(TAG3, "onGiftInfo list size ->"
					+ listSize);
			vrController.setGiftList(giftList);
		}

	}


	/**
	 * 通过语音发礼物
	 * 
	 * @param giftName
	 */
	private void sendGiftByName(final String giftName) {
		// Names are compared case-insensitively across the whole list, and each match is handled.
		// A match the balance cannot cover calls tick; any other match sends one gift to the owner
		// and opens the serial window.
		ArrayList<Gift> list = vrController.getGiftList();
		for (Gift g : list) {
			if (!TextUtils.isEmpty(g.getName())
					&& g.getName().equalsIgnoreCase(giftName)) {
				if (CommonSettings.getInstance().getMoney() < g.getPrice()) {
					giftSendCallback.tick();
				} else {
					RoomMember target = new RoomMember();
					target.setUserId(roomInfo.getUserId());
					target.setNickName(roomInfo.getNickName());
					giftSendCallback.showGift(g, target, 1);
					showSerialGift(g);
				}
			}
		}
	}

	@Override
	public boolean onRoomKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
			// Only the first press is handled; held-key repeats are ignored.
			if (event.getRepeatCount() == 0) {
				// While a serial window is active, every press resends one gift and restarts the
				// ring and the 5 second window, which extends the run.
				if (serialGift != null) {

					RoomMember target = new RoomMember();
					target.setUserId(roomInfo.getUserId());
					target.setNickName(roomInfo.getNickName());
					giftSendCallback.showGift(serialGift, target, 1);
					
					serialProgressTime = 0;
					handler.removeMessages(MSG_SERIAL_TMIE);
					handler.sendEmptyMessage(MSG_SERIAL_TMIE);
					handler.removeMessages(MSG_SERIAL_GIFT);
					handler.sendEmptyMessageDelayed(MSG_SERIAL_GIFT, 5000);
					clickCount = 0;
				} else {
					if (countDownShowing || exiting) {
						// The break leaves the switch with result true, so the key counts as
						// consumed.
						break;
					}
					clickCount++;
					// Only the first press schedules the evaluation, 300 ms later; later presses
					// in that window only raise the count.
					if (clickCount == 1) {
						handler.sendEmptyMessageDelayed(MSG_HEADSET_CLICK, 300);
					}
				}
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back is swallowed during the countdown guide or a private-room exit prompt;
			// otherwise there is no break and it falls through to the default branch.
			if (countDownShowing || exiting) {
				break;
			}

		default:
			result = super.onRoomKeyDown(keyCode, event);
		}
		return result;
	}

	// 识别语音指令：送礼、换一个、退出发言
	public boolean handleVoiceCommand(String recogStr) {
		// Each command matches exactly, ignoring case, either the plain phrase or the phrase
		// followed by a Chinese comma or full stop. Gift phrases are checked first, then
		// next-room, then exit; anything else returns false so the caller sends it as chat.
		String[] sendGift = new String[] { "送礼", "送礼，", "送礼。" };
		String[] nextRoom = new String[] { "换一个", "换一个，", "换一个。" };
		String[] exit = new String[]{"退出", "退出，", "退出。", "退出发言", "退出发言，", "退出发言。"};
		for (int i = 0; i < sendGift.length; i++) {
			if (recogStr.equalsIgnoreCase(sendGift[i])) {
				DebugLog.debug(TAG3, "Iat send gift");
				cancelTalkTimeout();
				voiceRecognizer.reset();
				speakMode = SpeakMode.GIFT;
				startGiftMode();
				return true;
			}
		}
		for (int i = 0; i < nextRoom.length; i++) {
			if (recogStr.equalsIgnoreCase(nextRoom[i])) {
				DebugLog.debug(TAG3, "Iat next");
				switchToNext();
				return true;
			}
		}
		for (int i = 0; i < exit.length; i++) {
			if (recogStr.equalsIgnoreCase(exit[i])) {
				DebugLog.debug(TAG3, "Iat exit");
				cancelTalkTimeout();
				// MSG_CANCEL_TALK also sets SPEAK, resets the recognizer and may show the
				// exit-talk tip, so those steps run again when it is handled.
				handler.sendEmptyMessage(MSG_CANCEL_TALK);
				voiceRecognizer.reset();
				speakMode = SpeakMode.SPEAK;
				return true;
			}
		}

		return false;
	}

	/**
	 * Receives VoiceInputController callbacks and maps commands and final results onto modes,
	 * prompts and room actions.
	 */
	VoiceInputController.ResultCallback asrListener = new VoiceInputController.ResultCallback() {

		@Override
		public void onCommand(int event) {

			DebugLog.debug(TAG3, "onAsrEvent mSpeakMode->"
					+ String.valueOf(speakMode) + " event->" + event);
			// While a private-room exit prompt is active, only event 11 (switch to the next room)
			// is processed.
			if (exiting && event != 11) {
				DebugLog.debug(TAG3, "exiting room ");
				return;
			}
			switch (event) {
			// Event 0 logs and then falls through, so events 0, 1 and 2 all start talk mode.
			case 0:
				DebugLog.debug(TAG3, "command" + event + "*****");
			case 1:
			case 2:
				startTalkMode();
				break;
			case 3:
				handler.removeMessages(FOLLOW_TIP);
				markFollowTipShown();
				if (!GameManager.getInstance().isFollowing(roomId)) {
					infoView.requestFollow();
					StatRemark.insertVrActionRemark(null, "200", "20001", roomId);
				}
				break;
			// Events 4 and 5 return early when the danmaku state already matches, which also skips
			// the stopRadioWave call at the end.
			case 4:
				if (danmaEnabled) {
					danmaEnabled = false;
					refreshDanmaSwitch();
					StatRemark.insertVrActionRemark(null, "200", "20005", roomId);
					break;
				}
				return;
			case 5:
				if (!danmaEnabled) {
					danmaEnabled = true;
					refreshDanmaSwitch();
					StatRemark.insertVrActionRemark(null, "200", "20006", roomId);
					break;
				}
				return;
			case 6:
				vrController.playRadioWave(4099);
				break;
			case 8: {
				DebugLog.error(TAG3, "ASR-->send gift");
				startGiftMode();
				speakMode = SpeakMode.GIFT;
				StatRemark.insertVrActionRemark(null, "200", "20010", roomId);
			}
			break;
			case 9: {
				if (speakMode == SpeakMode.GIFT) {
					vrController.dismissIfShowing(4101);
					speakMode = SpeakMode.SPEAK;
					DebugLog.error(TAG3, "ASR-->close");
					StatRemark.insertVrActionRemark(null, "200", "20011", roomId);
				}
			}
				break;
			case 10:
				DebugLog.verbose(TAG3, "charge");
				// The busy flag records whether the gift prompt was on screen; prompt 8193 shows
				// for 10 seconds, and the flag also picks the stat code for a following event 13.
				vrController.setBusy(vrController.isShowingType(4101));
				vrController.showTypeWithArg(8193, 10 * 1000);
				if (vrController.isBusy()) {
					StatRemark.insertVrActionRemark(null, "200", "20013", roomId);
				} else {
					StatRemark.insertVrActionRemark(null, "200", "20016", roomId);
				}
				break;
			case 11:
				switchToNext();
				break;
			case 13: {
				DebugLog.error(TAG3, "ASR-->go charge");
				// Visitors go to registration; signed-in users get a prompt reset, pay source
				// "300" and the payment screen for this room.
				if (CommonSettings.getInstance().isVisitor()) {
					showRegLayout();
				} else {
					vrController.reset();
					CommonSettings.getInstance().setPaySource("300");
					CommonUtil.startPaymentMethodsForRoom(getActivity(), getRoomId());
					if (vrController.isBusy()) {
						StatRemark.insertVrActionRemark(null, "200", "20014", getRoomId());
					} else {
						StatRemark.insertVrActionRemark(null, "200", "20017", getRoomId());
					}

				}

				break;
			}
			default:
				break;
			}
			// Every event that reaches this point other than 6 stops the radio wave, so the wave
			// started by event 6 keeps playing.
			if (event != 6 || event == 7) {
				vrController.stopRadioWave();
			}

		}

		@Override
		public void onFinalResult(String result, int eventCode) {
			DebugLog.error(TAG3, "IatStr->" + result
					+ "evenitCode->" + eventCode);
			switch (eventCode) {
			// Final results with codes 0, 1, 2 and 16 are handled; outside dictation the
			// recognizer dialog is closed first.
			case 0:
			case 1:
			case 2:
			case 16:
				DebugLog.debug(TAG3, "speak content " + result
						+ "*****" + "mSpeakMode->"
						+ String.valueOf(speakMode));
				if (speakMode != SpeakMode.TALK) {
					voiceRecognizer.dismissDialog();
				}
				// A result that is not a command extends the talk timeout, is sent as chat, and
				// listening resumes in the current mode.
				if (!handleVoiceCommand(result)) {
					keepTalkAlive();
					sendChatText(result);
					resumeRecognizer();
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onAsrReady() {
		}

		@Override
		public void onIatReady() {
			DebugLog.error(TAG3, "onIatFirstInput");
		}

		@Override
		public void onSpeechBegin() {
			// The dialog is suppressed while switching, which onAttach sets and initShowState
			// clears.
			if (!switching) {
				voiceRecognizer.showDialog();
			}
		}

		@Override
		public void onDismiss() {
		}

		@Override
		public void onInterimResult(String giftName) {
			DebugLog.verbose(TAG3, "giftName-->" + giftName);
			// Interim text is treated as a gift name only while gift prompt 4101 is showing.
			if (vrController.isShowingType(4101)) {
				sendGiftByName(giftName);
			}
		}

		@Override
		public void onError(SpeechError err) {
			// After an error the recognizer resumes in dictation or command mode, depending on
			// speakMode.
			resumeRecognizer();
		}

		@Override
		public void onVolumeHigh() {
			keepTalkAlive();
		}

	};

	@Override
	public void onPrivateVRKickOut(final JSONObject json) {
		DebugLog.debug(TAG3, "onPrivateVRKickOut json->"
				+ json.toString());
		// Work is posted to the handler. The nicknames of privateUsers are joined as 【name】
		// pieces, the covers are shown, and, if popups are allowed, prompt 8449 with the names
		// (inside the private room) or 8450 runs for allowTime seconds, so 10 gives 10000 ms.
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					int allowTime = json.optInt("allowTime");
					StringBuffer buffer = new StringBuffer("");
					if (privateUsers != null && privateUsers.length() != 0) {
						for (int i = 0; i < privateUsers.length(); i++) {
							buffer.append("【");
							buffer.append(privateUsers.getJSONObject(i)
									.optString("nickname"));
							buffer.append("】");
						}
					}
					setPrivateCoversVisibility(View.VISIBLE);

					DebugLog.debug(TAG3, "getRoomInfo()"
							+ getRoomInfo2());
					DebugLog.debug(TAG3, "getRoomSource()"
							+ getRoomType());
					DebugLog.debug(TAG3, "isPrivateInRoom->"
							+ inPrivateRoom);
					if (canShowPopup()) {
						if (inPrivateRoom) {
							vrController.showTypeWithText(
									8449,
									allowTime * 1000, new VrPromptManager.ExpiryListener() {

										@Override
										public void onExpired() {
											// When the prompt expires, input is unblocked, prompts
											// are reset, the covers are hidden 500 ms later, and
											// the room finishes unless it already is finishing.
											exiting = false;
											vrController.reset();
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													setPrivateCoversVisibility(View.INVISIBLE);

												}
											}, 500);
											if (!((BaseKKRoom) getRoom()).isFinishing()) {
												((BaseKKRoom) getRoom()).goFinish();
											}
										}
									}, buffer.toString());
						} else {
							vrController.showTypeWithListener(
									8450,
									allowTime * 1000, new VrPromptManager.ExpiryListener() {

										@Override
										public void onExpired() {
											exiting = false;
											vrController.reset();
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {
													setPrivateCoversVisibility(View.INVISIBLE);

												}
											}, 500);
											if (!((BaseKKRoom) getRoom()).isFinishing()) {
												((BaseKKRoom) getRoom()).goFinish();
											}
										}
									});
						}
						// exiting blocks buttons, keys and most voice events until an expiry
						// listener clears it.
						exiting = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Applies one visibility value to both covers and both live markers.
	 */
	public void setPrivateCoversVisibility(int visibility) {
		privateCoverLeft.setVisibility(visibility);
		privateCoverRight.setVisibility(visibility);
		privateLeftOn.setVisibility(visibility);
		privateRightOn.setVisibility(visibility);
	}

	@Override
	public void onPrivateVRModeSwitch(final JSONObject json) {
		DebugLog.debug(TAG3, "onPrivateVRModeSwitch json->"
				+ json.toString());
		DebugLog.debug(TAG3, "getRoomInfo->" + getRoomInfo2());
		// The user counts as in the private room only when room info exists and the user is not an
		// actor.
		inPrivateRoom = getRoomInfo2() != null;
		if (CommonSettings.getInstance().isActor()) {
			inPrivateRoom = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean isStranger = true;
				try {
					// A missing mode reads as 1. Mode 2 stores the user list and shows the live
					// markers; any other mode hides them. A missing users array throws
					// JSONException, which is caught.
					int privateMode = json.optInt("mode", 1);
					if (privateMode == 2) {
						JSONArray array = json
								.getJSONArray("users");
						privateUsers = array;
						privateLeftOn.setVisibility(View.VISIBLE);
						privateRightOn.setVisibility(View.VISIBLE);
						if (array != null && array.length() != 0) {
							for (int i = 0; i < array.length(); i++) {
								if (array.getJSONObject(i).optInt(
										"userId") == CommonSettings
											.getInstance().getUserId()) {
									isStranger = false;
								}
							}
						}
					} else {
						privateLeftOn.setVisibility(View.INVISIBLE);
						privateRightOn.setVisibility(View.INVISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPrivateVRApplyHandle(final JSONObject json) {
		DebugLog.debug(TAG3, "onPrivateVRApplyHandle json->"
				+ json.toString());
		if (canShowPopup()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// allowed is required; if it is missing, getInt throws and no prompt is
						// shown. A value of 0 shows prompt 8194 for 5 seconds, any other value
						// shows 8195 for 10 seconds, and exiting stays true until the prompt
						// expires.
						int allow = json.getInt("allowed");
						if (allow == 0) {
							JSONArray array = json
									.getJSONArray("users");
							for (int i = 0; i < array.length(); i++) {
							}
							vrController.showTypeWithListener(
									8194, 5 * 1000,
									new VrPromptManager.ExpiryListener() {

										@Override
										public void onExpired() {
											exiting = false;
										}
									});
						} else {
							vrController.showTypeWithListener(
									8195, 10 * 1000,
									new VrPromptManager.ExpiryListener() {

										@Override
										public void onExpired() {
											exiting = false;
										}
									});
						}
						exiting = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onFlyWayMessage(String ceKey, String nickName, String content) {
		super.onFlyWayMessage(ceKey, nickName, content);
		DebugLog.debug(TAG3, "onFlyWayMessage");
	}

	@Override
	public void onFlyWayList(ArrayList<MarqueeItem> list) {
		super.onFlyWayList(list);
		DebugLog.debug(TAG3, "onFlyWayMessage");
	}

	@Override
	public void sendTipMessage(String message) {
		// Tips go through MSG_SHOW_TIP, so they are shown on the handler's thread, and only when
		// popups are allowed.
		if (canShowPopup()) {
			Message msg = handler.obtainMessage(MSG_SHOW_TIP);
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	private GiftComboManager comboController;

	/**
	 * Set when a private-room prompt starts, and cleared by its expiry, by
	 * setRoomInfoInited(false) and by switchToNext.
	 */
	private boolean exiting = false;

	/**
	 * NONE means no permission guide is pending, SHOWN means the guide is open, and SHOWN_HIDE
	 * means it was dismissed; onResume reads this state.
	 */
	private enum ShowState {
		NONE, SHOWN, SHOWN_HIDE
	}

}
