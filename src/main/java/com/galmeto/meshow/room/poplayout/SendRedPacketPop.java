/*
 * Full-screen popup for sending a red packet. The user picks an amount, optionally draws on the
 * box money and adds a horn, and sees the total cost. The constructor inflates and binds the
 * views, checks the network and requests the packet config. Handler message 1 runs refreshInfo,
 * which sets up the treasury switch, the texts and the send handler. Sending checks login,
 * stealth, minimum amount, balance and rich level, then submits the packet with a random delay. On
 * success it stores the returned balance and posts message 2 to dismiss.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.RedPacketConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.FavoriteTask;
import com.galmeto.kkcommon.net.manager.callback.WalletRecordRequest;
import com.galmeto.kkcommon.parser.RedPacketConfigParser;
import com.galmeto.kkcommon.parser.RedPacketParser;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * 发包
 */
public class SendRedPacketPop implements PopupContent{
	private static final String TAG = SendRedPacketPop.class.getSimpleName();
	private Context context;
	/**
	 * When this is 0, no config is requested and pressing send submits nothing, because both paths
	 * check the target.
	 */
	private long targetUserId = 0;
	private int roomId;
	private RoomPopper closeListener;
	/**
	 * Starts as a default config so that getTotalMoney and refreshInfo work before the server's
	 * config arrives. It is replaced only by a successful load.
	 */
	private RedPacketConfig packetInfo;
	/**
	 * One of 1000, 10000, 30000 or 100000. bindViews starts it at 1000.
	 */
	private int amount;
	private TextView option1000, option10000, option30000, option100000;
	private TextView boxView;
	private TextView needMoneyView;
	private SwitchButton treasuryBtn;
	private SwitchButton hornBtn;
	private Button sendBtn;
	private CustomProgressDialog loadingDialog;
	private boolean useTreasury = false;
	private boolean useHorn = false;	// 默认关闭
	private View rootView;

	/**
	 * Shared by all four amount options: it deselects every option, selects the clicked one, sets
	 * amount and redraws the total.
	 */
	private View.OnClickListener coinClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing every option first leaves exactly one selected after the matching branch
			// runs.
			option1000.setSelected(false);
			option10000.setSelected(false);
			option30000.setSelected(false);
			option100000.setSelected(false);

			int id = v.getId();
			if (id == R.id.red_package_coins_1000) {
				option1000.setSelected(true);
				amount = 1000;
			} else if (id == R.id.red_package_coins_10000) {
				option10000.setSelected(true);
				amount = 10000;
			} else if (id == R.id.red_package_coins_30000) {
				option30000.setSelected(true);
				amount = 30000;
			} else if (id == R.id.red_package_coins_100000) {
				option100000.setSelected(true);
				amount = 100000;
			}
			needMoneyView.setText(CommonUtil.formatNumber(getTotalMoney()) + ResUtil.getString2("kk_money"));
		}
	};

	/** 喇叭转一次的贡献值钱数 */
	private static int hornFee = 10000;
	/** 包圆门槛 */
	private static int minLevel = 1000;	// 1000

	public SendRedPacketPop(Context context, long targetUserId, int roomId, RoomPopper closeListener){
		this.context = context;
		this.targetUserId = targetUserId;
		this.roomId = roomId;
		packetInfo = new RedPacketConfig();
		this.closeListener = closeListener;
		// Building the view here means createView only returns the view that is already made.
		initView();
	}

	private void initView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_send_redpacket_pop, null);
			rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(closeListener != null){
						closeListener.dismiss();
					}
				}
			});

			// A tap on the root area dismisses the popup, the same as the close button.
			rootView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(closeListener != null){
						closeListener.dismiss();
					}
				}
			});

			bindViews();
		}

		int netType = CommonUtil.getNetworkType(context);
		// A network type of 0 shows a dialog whose button dismisses the popup, plus a toast. The
		// config request below is still sent.
		if (0 == netType) {
			CommonUtil.showDialog(context, context.getString(R.string.kk_net_error_exit_retry),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (closeListener != null) {
								closeListener.dismiss();
							}
						}
					}, false);
			CommonUtil.showShortToastById(context, R.string.kk_net_error_exit_retry);
		}

		loadEnvelopeCoffers();
	}

	private void bindViews() {
		option1000 = (TextView) rootView.findViewById(R.id.red_package_coins_1000);
		option10000 = (TextView) rootView.findViewById(R.id.red_package_coins_10000);
		option30000 = (TextView) rootView.findViewById(R.id.red_package_coins_30000);
		option100000 = (TextView) rootView.findViewById(R.id.red_package_coins_100000);
		option1000.setOnClickListener(coinClickListener);
		option10000.setOnClickListener(coinClickListener);
		option30000.setOnClickListener(coinClickListener);
		option100000.setOnClickListener(coinClickListener);

		// 默认1000
		option1000.setSelected(true);
		amount = 1000;

		boxView = (TextView) rootView.findViewById(R.id.red_packet_box);
		boxView.setText(context.getResources().getString(R.string.kk_redpacket_box_short, 0));
		treasuryBtn = (SwitchButton) rootView.findViewById(R.id.redpacket_treasury_btn);
		hornBtn = (SwitchButton) rootView.findViewById(R.id.redpacket_horn_btn);
		needMoneyView = (TextView) rootView.findViewById(R.id.need_money);
		sendBtn = (Button) rootView.findViewById(R.id.send_btn);

		// 获取默认值
		useTreasury = treasuryBtn.isChecked();
		useHorn = hornBtn.isChecked();

		treasuryBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useTreasury = isChecked;
				needMoneyView.setText(CommonUtil.formatNumber(getTotalMoney()) + ResUtil.getString2("kk_money"));
			}
		});

		hornBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				useHorn = isChecked;
				needMoneyView.setText(CommonUtil.formatNumber(getTotalMoney()) + ResUtil.getString2("kk_money"));
				// With the horn on, the send button shows packetInfo.hornDelay. With it off, it
				// shows the plain send label.
				if (useHorn && null != packetInfo) {
					sendBtn.setText(context.getResources().getString(R.string.kk_redpacket_send_delay_xs,
							packetInfo.hornDelay));
				} else {
					sendBtn.setText(context.getResources().getString(R.string.kk_redpacket_send));
				}
				StatRemark.insertPage(context, "18", useHorn ? "1804" : "1805");
			}
		});

		// handler is a field initializer, so it is already set while the constructor runs. Message
		// 1 renders the default config until the server's config arrives.
		if(handler != null){
			// 刷新红包信息
			handler.sendEmptyMessage(1);
		}
	}

	private void showLoading() {
		ensureLoadingDialog();
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void ensureLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(context);
			loadingDialog.setMessage(context.getString(R.string.kk_discovery_uploading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(true);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread. Message 1 refreshes
	 * the popup and message 2 dismisses it. Any other message is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:	// 刷新红包信息
				refreshInfo();
				break;

			case 2:	// 关闭弹窗
				if(closeListener != null){
					closeListener.dismiss();
				}
				break;
			}
		}
	};

	/** 获取红包基本信息 */
	private void loadEnvelopeCoffers() {
		DebugLog.verbose(TAG, "getActorEvelopeCoffers");
		if (targetUserId != 0) {
			TaskRegistry.getInstance().submit(
					new FavoriteTask(context, targetUserId, new ResultCallback<RedPacketConfigParser>() {
						@Override
						public void onResult(RedPacketConfigParser response) {
							// A successful load replaces the config and refreshes through the
							// handler. Error codes 30001005 and 30001007 dismiss the popup, and
							// other errors are ignored.
							if(response.isSuccess()){
								packetInfo = response.getConfig();
								handler.sendEmptyMessage(1);
							}else{
								if (response.getErrorCode() == 30001005L || response.getErrorCode() == 30001007L) {
									if (closeListener != null) {
										closeListener.dismiss();
									}
									return;
								}
							}
						}
					}));
		}
	}

	private void refreshInfo() {
		if (null != packetInfo) {
			// The treasury switch is shown only when the target is the current user. Otherwise it
			// is disabled, unchecked and hidden, and the box text uses the long format.
			if (targetUserId != CommonSettings.getInstance().getProfileC()) {
				// 仅自己信箱可以领钻
				treasuryBtn.setEnabled(false);
				treasuryBtn.setChecked(false);
				treasuryBtn.setVisibility(View.GONE);
				boxView.setText(context.getResources().getString(R.string.kk_redpacket_box, CommonUtil.formatNumber(packetInfo.boxMoney)));
			} else {
				treasuryBtn.setVisibility(View.VISIBLE);
				// With zero box money the switch is disabled and unchecked. Any other amount
				// enables and checks it.
				if (packetInfo.boxMoney == 0) {
					// 没有钻石
					treasuryBtn.setEnabled(false);
					treasuryBtn.setChecked(false);
				} else {
					treasuryBtn.setEnabled(true);
					treasuryBtn.setChecked(true);
				}
				boxView.setText(context.getResources().getString(R.string.kk_redpacket_box_short,
						CommonUtil.formatNumber(packetInfo.boxMoney)));
			}

			needMoneyView.setText(CommonUtil.formatNumber(getTotalMoney()) + ResUtil.getString2("kk_money"));

			if (useHorn) {
				sendBtn.setText(context.getResources().getString(R.string.kk_redpacket_send_delay_xs, packetInfo.hornDelay));
			} else {
				sendBtn.setText(context.getResources().getString(R.string.kk_redpacket_send));
			}

			// A new listener is installed on each refresh, replacing the previous one. It reads
			// packetInfo, amount and the flags at click time.
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (CommonSettings.getInstance().isLoginRequired()) {
						CommonUtil.startLogin(context);
					} else if (CommonSettings.getInstance().isStealth()) {
						CommonUtil.showShortToastById(context, R.string.kk_redpacket_send_stealth_hint);
					} else {

						final int levelReq = packetInfo.limitLevel;

						// Checks run in this order: minimum 1000, then total against the balance,
						// then the rich level. The level check is skipped when the target is the
						// sender.
						if (amount < 1000){
							CommonUtil.showShortToast(context, context.getResources().getString(R.string.kk_redpacket_min_money, CommonUtil.formatNumber(minLevel)));
						} else if( getTotalMoney() > CommonSettings.getInstance().getMoney()){
							// When the target equals bindingMarket, only a toast is shown. For any
							// other target a dialog offers to add money.
							if(targetUserId == AppSettings.getInstance().bindingMarket()){
								CommonUtil.showShortToastById(context, R.string.kk_not_enough_money);
							} else {
								showNotEnoughDialog();								
							}
						} else if (CommonSettings.getInstance().getProfileC() != targetUserId
								&& CommonSettings.getInstance().getRichLevel() < levelReq) {
							CommonUtil.showKnownDialog(context, context.getResources().getString(R.string.kk_redpacket_un_lv, String.valueOf(levelReq)));
						} else {
							if (targetUserId > 0) {
								long treasury = 0l;
								int horn = 0;
								// The box covers at most the amount. For an amount of 1000, a box
								// of 500 gives treasury 500, and a box of 5000 gives treasury
								// 1000.
								if (useTreasury) {
									if (packetInfo.boxMoney > amount) {
										treasury = amount;
									} else {
										treasury = packetInfo.boxMoney;
									}
								} 
								if (useHorn) {
									horn = 1;
								} 
								
								// The loading dialog stays up until the callback runs, which hides
								// it whatever the result.
								showLoading();
								TaskRegistry.getInstance().submit(
										new WalletRecordRequest(context, targetUserId,
												roomId, amount, randomDelayTime(), treasury, horn, new ResultCallback<RedPacketParser>() {

													@Override
													public void onResult(RedPacketParser response) {
														hideLoading();
														if (response.isSuccess()) {
															long leftMoney = response.getLeftMoney();
															// Stores the server's leftMoney through
															// setProfileId, then dismisses the popup through
															// message 2.
															CommonSettings.getInstance().setProfileId(leftMoney);
															handler.sendEmptyMessage(2);
															StatRemark.insertPage(context, "18", "1806");
														}
													}

												}) {
													@Override
													public String getErrorMessage(RedPacketParser response) {
														String result = null;
														// Code 31060004 is shown as the level message using
														// packetInfo.limitLevel. Every other code keeps the
														// default message.
														if (response.getErrorCode() == 31060004L) {
															int levelReq = packetInfo.limitLevel;
															result = context.getResources().getString(R.string.kk_redpacket_un_lv,
																	String.valueOf(levelReq));
														} else {
															result = super.getErrorMessage(response);
														}
														return result;
													}

												});
							}
						}
					}
				}
			});

		}

	}

	private int randomDelayTime() {
		int time;
		// With a config maxDelay above 0, the delay is minDelay plus a random amount in [0,
		// maxDelay - minDelay). For example, min 10 and max 30 give 10 to 29. Otherwise the delay
		// is 5 to 49.
		if (null != packetInfo && packetInfo.maxDelay > 0) {
			time = packetInfo.minDelay + (int) (Math.random() * (packetInfo.maxDelay - packetInfo.minDelay));
		} else {
			time = (int) (Math.random() * 45) + 5;
		}
		return time;
	}

	private void showNotEnoughDialog() {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
		builder.setTitle(ResUtil.getAppName())
		.setMessage(context.getString(R.string.kk_not_enough_money)).setPositiveButton(R.string.kk_give_money, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pending tag "18" is set before the payment screen opens.
				CommonSettings.getInstance().setPendingTag("18");
				CommonUtil.startPaymentMethodsForRoom(context, targetUserId);
			}
		}).setNegativeButton(R.string.kk_cancel, null);
		builder.setCancelable(false);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.create().show();
	}

	/**
	 * With treasury on, amount 10000 and a box of 3000 give 7000, and the horn adds 10000 for
	 * 17000. A box larger than the amount gives 0 plus any horn fee. With treasury off the total
	 * is the full amount.
	 */
	private Long getTotalMoney() {
		long money = 0;
		if(useTreasury){
			if(amount >= packetInfo.boxMoney){
				money = amount - packetInfo.boxMoney;
			} 
		}else{
			money = amount;
		} 
		
		if (useHorn) {
			money += hornFee;
		}
		
		return money;
	}

	@Override
	public View createView() {
		// Returns the view built in the constructor. release does nothing, so the same view is
		// kept.
		return rootView;
	}

	@Override
	public void release() {}

	@Override
	public boolean isFocusable() {
		return false;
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
	public int getDefaultWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getDefaultHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(android.R.color.transparent);
	}

	/**
	 * Removes pending refresh and dismiss messages so they do not run after the popup is gone.
	 * release does not do this.
	 */
	public void release5() {
		if(null != handler){
			handler.removeCallbacksAndMessages(null);
		}
	}

}
