/*
 * Shows a page for buying a room guard, with two linked grids: levels, where each entry is a
 * UserProfile, and periods, which are that profile's LevelProgress tags with days and price.
 * createView inflates the page once, wires the clicks and asks HttpManager for the room status.
 * onMsg fills both adapters from message 20031001 and handles the purchase result in message
 * 20031002. The two adapters hold the selected indexes, and updateButtons turns them and the
 * stored balance into the price, needFill and the buy button's state. The constructor registers
 * with MessageCenter, so release must be called to unregister and clear pending handler messages;
 * once listenerId is null, onMsg and refreshSelection do nothing.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.ErrorCodeUtil;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.LevelProgress;
import com.galmeto.meshow.struct.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 守护购买页
 * 
 */
public class GuardBuyPop implements MessageCenter.MessageListener, PopupContent ,RoomEventListener.VisibilityListener{
	/** 上下文 */
	private Context context;

	/**
	 * When true, dismiss skips onUserPopupShow and the seat-full dialog does not close this page;
	 * release sets it back to false.
	 */
	private boolean dismissed;
	private GridView levelGrid;
	private GridView periodGrid;
	/**
	 * Sent with the purchase request and passed to onRoomUser after a successful purchase.
	 */
	private long roomId;
	/** 允许即时购买 */
	private boolean allowBuyAlways;
	/** 消息回调 listener id */
	private String listenerId;

	/**
	 * Every navigation action goes through this listener, and each use checks it for null first.
	 */
	private RoomCallbacks.UserClickListener userClickListener;
	/**
	 * Supplied by the caller; its animation style is switched off before other pages open and
	 * turned back on by MSG_REFRESH after onShow.
	 */
	private PopupWindow popupWindow;
	/**
	 * Set to null by release; onMsg uses it only while listenerId is set, and release clears both
	 * together.
	 */
	private GuardHandler handler;
	/**
	 * Never below 0, because the constructor clamps it; createView hands it to levelAdapter as the
	 * first selection.
	 */
	private int initialLevel;
	private LevelAdapter levelAdapter;
	private TextView extraText;
	private PeriodAdapter periodAdapter;
	/**
	 * Set by updateButtons when the balance is below the selected price; it makes the buy button
	 * open payment instead of buying.
	 */
	private boolean needFill;
	private TextView priceText;
	private TextView goldView;
	private TextView fillMoneyView;
	private TextView buyButton;

	/**
	 * Caches the inflated page so createView builds it once; onMsg ignores messages until it
	 * exists.
	 */
	private View contentView;

	/**
	 * Registers with MessageCenter at once, so release is needed even if the view is never
	 * created. A negative initLevel such as -1 is stored as 0.
	 */
	public GuardBuyPop(Context context, long roomId, int initLevel, boolean allowBuyAlways, boolean dismissed) {
		this.context = context;
		this.dismissed = dismissed;
		if (initLevel < 0){
			initLevel = 0;
		}
		initialLevel = initLevel;
		this.roomId = roomId;
		this.allowBuyAlways = allowBuyAlways;
		listenerId = MessageCenter.getInstance().registerListener(this);

		handler = new GuardHandler(this);
		
	}

	@Override
	public void onShow() {
		if (handler != null) {
			handler.removeMessages(MSG_REFRESH);
			handler.sendEmptyMessageDelayed(MSG_REFRESH, 400L);
		}
	}

	@Override
	public void onHide() {
		if (popupWindow != null) {
			popupWindow.setAnimationStyle(0);
			popupWindow.update();
		}
	}

	public void setUserClickListener(RoomCallbacks.UserClickListener listener) {
		userClickListener = listener;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	private void refreshRoomStatus() {
		HttpManager.getInstance().requestRoomStatus();
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		if (contentView != null) {
			return contentView;
		}
		refreshRoomStatus();
		DebugLog.info("RoomGuardBuyPop", "getView init");

		contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_buy, null);
		contentView.setFocusable(true);
		contentView.setPadding(0, AppConfig.gridWidth, 0, 0);
		DebugLog.info("RoomGuardBuyPop", "inflate ok");
		TextView title = (TextView) contentView.findViewById(R.id.kk_title_text);
		title.setText(R.string.kk_room_guard_buy_title);

		contentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					userClickListener.onRightPopupDismiss();
				}
			}
		});

		// Shared by six views (view-more, medal, seat, car, magic and gold); each opens the shop
		// and records stat "30508", even when no listener is set.
		View.OnClickListener onMoreListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					if (popupWindow != null) {
						// Animation is switched off before opening the next page so this popup
						// does not animate away; onShow restores it.
						popupWindow.setAnimationStyle(0);
						popupWindow.update();
					}
					userClickListener.onShopClick();
				}
				StatRemark.insertPage(context, "5", "30508");
			}
		};
		contentView.findViewById(R.id.guard_viewmore).setOnClickListener(onMoreListener);
		contentView.findViewById(R.id.medal).setOnClickListener(onMoreListener);
		contentView.findViewById(R.id.seat).setOnClickListener(onMoreListener);
		contentView.findViewById(R.id.car).setOnClickListener(onMoreListener);
		contentView.findViewById(R.id.magic).setOnClickListener(onMoreListener);
		contentView.findViewById(R.id.gold).setOnClickListener(onMoreListener);
		
		buyButton = ((TextView) contentView.findViewById(R.id.btn_buy));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Short of money: goes to payment and records "30509" instead of buying.
                if (needFill) {
                    if (userClickListener != null) {
                        if (popupWindow != null) {
                            popupWindow.setAnimationStyle(0);
                            popupWindow.update();
                        }
                        userClickListener.onPaymentClick();
                    }
                    StatRemark.insertPage(context, "305", "30509");
                } else {
                    // getItem returns null for an index past the loaded levels, which leaves
                    // progress null and leads to the failure toast below.
                    UserProfile profile = (UserProfile) levelAdapter.getItem(levelAdapter.getSelected());
                    LevelProgress progress = null;
                    if (profile != null) {                        
                    	progress = profile.getTags().get(periodAdapter.getSelected());
                    }
                    // Stealth mode is checked before any request is sent: it shows a hint and
                    // closes the page without buying.
                    if (AppSettings.getInstance().isStealth()) {
                        CommonUtil.showShortToastById(context, R.string.kk_room_guard_buy_stealth_hint);
                        if (userClickListener != null) {
                            userClickListener.onRightPopupDismiss();
                        }
                        return;
                    }
                    
                    // Sends the room, the chosen profile's user id and the period's days; the
                    // outcome returns through onMsg as message 20031002.
                    if (progress != null) {
                    	HttpManager.getInstance().requestRoomSetting(roomId, profile.getUserId(), progress.getDays());
                    } else {
                        CommonUtil.showShortToastById(context, R.string.kk_room_guard_buy_fail);
                        if (userClickListener != null) {
                            userClickListener.onRightPopupDismiss();
                        }
                    }
                }
            }
        });
		extraText = (TextView) contentView.findViewById(R.id.guard_peroid_extra);
		priceText = (TextView) contentView.findViewById(R.id.guard_price_txt);
		goldView = (TextView) contentView.findViewById(R.id.gold);
		fillMoneyView = (TextView) contentView.findViewById(R.id.warn_fill_money);
		// Same path as the buy button's fill branch, recorded under stat "30507".
		fillMoneyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					if (popupWindow != null) {
						popupWindow.setAnimationStyle(0);
						popupWindow.update();
					}
					userClickListener.onPaymentClick();
				}
				StatRemark.insertPage(context, "305", "30507");
			}
		});
		levelGrid = (GridView) contentView.findViewById(R.id.guard_level_grid);
		levelAdapter = new LevelAdapter(context);
		levelAdapter.setSelected(initialLevel);
		levelGrid.setAdapter(levelAdapter);
        // Clicking the level that is already selected does nothing. Otherwise the period is reset
        // to index 0 before the period list is swapped, so updateButtons reads the new level's
        // first period; stat "30501" is recorded for level 0 and "30502" for any other level.
        levelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (levelAdapter.getSelected() != position) {
                    periodAdapter.setSelected(0);
                    UserProfile profile = (UserProfile) levelAdapter.getItem(position);
                    periodAdapter.setItems(profile != null? profile.getTags() : null);
                    levelAdapter.setSelected(position);
                    updateButtons(position, periodAdapter.getSelected());
					StatRemark.insertPage(context, "305", position == 0 ? "30501" : "30502");
                }
            }
        });

				periodGrid = (GridView) contentView.findViewById(R.id.guard_peroid_grid);
				periodAdapter = new PeriodAdapter(context);
				periodGrid.setAdapter(periodAdapter);
				// Only a change of period recomputes the price and buttons and records the
				// position's stat code.
				periodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (periodAdapter.getSelected() != position) {
							periodAdapter.setSelected(position);
							updateButtons(levelAdapter.getSelected(), position);
							StatRemark.insertPage(context, "305", getPeriodCode(position));
						}
					}
				});

		// Before any price data arrives both adapters are empty, so this call finds no profile and
		// leaves the views as inflated.
		refreshSelection();

		return contentView;
	}

	/**
	 * Turns a period position into a stat code: positions 0 to 3 give "30503" to "30506", and any
	 * other position, such as 4, falls back to "30503".
	 */
	private String getPeriodCode(int selected) {
		switch (selected) {
			case 0:
				return "30503";
			case 1:
				return "30504";
			case 2:
				return "30505";
			case 3:
				return "30506";
		}
		return "30503";
	}

	/**
	 * Does nothing after release, because release clears listenerId.
	 */
	public void refreshSelection() {
        if (listenerId != null) {
            updateButtons(levelAdapter.getSelected(), periodAdapter.getSelected());
        }
	}

    /**
     * Hides the hint first, then walks the levels in order and, within each level, the periods
     * from last to first, showing the first period that has extra days. For example, level 0 with
     * periods of 30, 90 and 360 days whose extra days are 0, 0 and 30 shows the hint with 360 and
     * 30.
     */
    private void updateExtraText() {
        extraText.setVisibility(View.GONE);
        int adapterSize = levelAdapter.getCount();
        for (int i = 0; i < adapterSize; i++) {
            UserProfile profile = (UserProfile) levelAdapter.getItem(i);
            List<LevelProgress> periods = profile != null ? profile.getTags() : null;
            int size = periods != null ? periods.size() : 0;
            LevelProgress initPrice = null;
            for (int j = size-1; j >= 0; j-- ) {
                initPrice = periods.get(j);
                int extra = initPrice.getExtraDays();
                if (extra > 0) {
                    extraText.setText(context.getString(R.string.kk_room_guard_peroid_extra, initPrice.getDays(), extra));
                    extraText.setVisibility(View.VISIBLE);
                    // stop the outer loop as well
                    i = adapterSize;
                    break;
                }
            }
        }
    }

    /**
     * Does nothing when no profile or period matches. With a balance of 500 and a price of 800,
     * needFill becomes true, the fill warning appears and the button reads "fill money". With a
     * balance of 1000, the button reads "buy" and the warning is hidden.
     */
    private void updateButtons(int level, int peroid) {
        long myBalance = AppSettings.getInstance().getMoney();
        UserProfile profile = (UserProfile) levelAdapter.getItem(level);
        LevelProgress progress = null;;
        if (profile != null) {
        	progress = profile.getTags().get(peroid);
        }
        if (progress != null) {
            // The gold view is marked selected only for level index 1.
            goldView.setSelected(level == 1);
            int price = progress.getPrice();
            if (myBalance < price) {
                needFill = true;
                fillMoneyView.setVisibility(View.VISIBLE);
                buyButton.setText(R.string.kk_room_guard_fill_money);
            } else {
                needFill = false;
                fillMoneyView.setVisibility(View.GONE);
                buyButton.setText(R.string.kk_room_guard_buy);
            }
            // The button stays enabled when money is short, so the user can go to payment; with
            // enough money it is enabled only when allowBuyAlways is set.
            if (myBalance < price || allowBuyAlways) {
                buyButton.setEnabled(true);
            } else {
                buyButton.setEnabled(false);
            }
            priceText.setText(CommonUtil.formatNumber(price));
        }
    }
	
	@Override
	public void release() {
		dismissed = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (listenerId != null) {
			MessageCenter.getInstance().unregisterListener(listenerId);
			listenerId = null;
		}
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
		return 0;
	}

	@Override
	public Drawable getBackground() {
		// Gives the popup a transparent background, so only the inflated layout is drawn.
		return context.getResources().getDrawable(R.color.transparent);
	}

	/** 隐藏购买对话框 */
	public void dismiss() {
        if (userClickListener != null) {
            userClickListener.onTabSelected(3);
            // onUserPopupShow is skipped when the popup was created with dismissed set to true.
            if (!dismissed) {
                userClickListener.onUserPopupShow();
            }
        }
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info("RoomGuardBuyPop", "onMsg->" + msg.getType());
        if (contentView != null && listenerId != null) {
            switch (msg.getType()) {
                case 20031001:
                    // Error code 0 means success; a success that carries no data still counts as a
                    // failed request for the user.
                    if (msg.getErrorCode() == 0) {
                        if (msg.getData() == null) {
                            CommonUtil.showShortToastById(context, R.string.kk_room_guard_request_fail);
                        } else {
                            List<UserProfile> prices = (ArrayList<UserProfile>) msg.getData();
                            // The previous level selection is kept across a price reload; when the
                            // index is past the end of the new list, no current profile is taken.
                            UserProfile currentProfile = prices != null && levelAdapter.getSelected() < prices.size() ? prices.get(levelAdapter.getSelected()) : null;

                            // Levels are replaced first, then the periods of the selected profile,
                            // then the extra-days hint, and last the price and buttons, which need
                            // both lists. The period index is kept, so a reload that still has
                            // that many periods keeps the same period selected.
                            levelAdapter.setItems(prices);
                            periodAdapter.setItems(currentProfile != null ? currentProfile.getTags() : null);
                            updateExtraText();
                            refreshSelection();

                        }
                    } else {
                        // Any non-zero error code is turned into a text message by ErrorMessages.
                        CommonUtil.showShortToast(context, ErrorMessages.getErrorMessage(msg.getErrorCode()));
                    }
                    break;
                // Purchase result: success and most errors close the page after 200 ms, and code
                // 8210014 opens the seat-full dialog instead and leaves the page open.
                case 20031002:
                    if (msg.getErrorCode() == 0) {
                        // The purchase's answer carries the balance left (showMoney), which the gift panel shows.
                        if (msg.getData() != null) {
                            AppSettings.getInstance().setMoney((Long) msg.getData());
                        }
                        // Passes the room id to the listener after a successful purchase.
                        if (userClickListener != null) {
                            userClickListener.onRoomUser(roomId);
                        }
                        CommonUtil.showShortToastById(context, R.string.kk_room_guard_buy_success);
                        // The 200 ms delay lets the toast appear before MSG_REFRESH_BUY closes the
                        // page; removing the pending message first means repeated results close it
                        // only once.
                        handler.removeMessages(MSG_REFRESH_BUY);
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_BUY, 200);
                    } else if (msg.getErrorCode() != 8210014) {
						CommonUtil.showShortToastById(context, ErrorCodeUtil.getErrorMessageRes(msg.getErrorCode()));
						handler.removeMessages(MSG_REFRESH_BUY);
						handler.sendEmptyMessageDelayed(MSG_REFRESH_BUY, 200);
                    } else {
                    	showSeatFullDialog();
                    }
                    break;
            }
        }
	}
	
	/**
	 * Confirming the dialog and cancelling it, including a touch outside, both close this page
	 * unless dismissed is set.
	 */
	private void showSeatFullDialog() {
    	Dialog dialog = RoomCommonUtils.showConfirmDialog(context, null, context.getString(R.string.kk_room_guard_seat_full), context.getString(R.string.kk_know), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (userClickListener != null && !dismissed) {
					userClickListener.onRightPopupDismiss();
				}
			}
		}, null, null, true);
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (userClickListener != null && !dismissed) {
					userClickListener.onRightPopupDismiss();
				}					
			}
		});
    }

	/**
	 * The message ids that GuardHandler switches on; ids it does not list are ignored.
	 */
	private static final int MSG_REFRESH = 5;
	private static final int MSG_REFRESH_BUY = 2;
	private static final int MSG_UPDATE = 1;

	/**
	 * Holds the popup only weakly, so delayed messages do not keep it alive; a message that
	 * arrives after the popup has been collected is dropped.
	 */
	private static class GuardHandler extends Handler {
		private WeakReference<GuardBuyPop> outerRef;

		public GuardHandler(GuardBuyPop popup) {
			outerRef = new WeakReference<GuardBuyPop>(popup);
		}

		@Override
		public void dispatchMessage(Message msg) {
			GuardBuyPop outer = outerRef.get();
			if (outer != null) {
				switch (msg.what) {
					case MSG_REFRESH:
						if (outer.popupWindow != null) {
							outer.popupWindow.setAnimationStyle(R.style.AnimationRightFade);
							outer.popupWindow.update();
						}
						break;
					case MSG_REFRESH_BUY:
						if (outer.userClickListener != null) {
							outer.userClickListener.onRightPopupDismiss();
						}
						break;
					case MSG_UPDATE:
						outer.refreshSelection();
						break;
				}
			}
		}
	}

	/**
	 * Holds the level profiles and the selected index. Its count is kept apart from the list and
	 * changes only when setItems receives a non-null list.
	 */
	class LevelAdapter extends BaseAdapter {

		private List<UserProfile> items = new ArrayList<UserProfile>();
		private Context context;
		private int selectedIndex;
		private int count;

		public LevelAdapter(Context context) {
			this.context = context;
		}

		public void setItems(List<UserProfile> items) {
			this.items.clear();
			if (items == null) {
				DebugLog.info("RoomGuardBuyPop", "append Price Data is null ");
			} else {
				this.items.addAll(items);
				count = this.items.size();
				notifyDataSetChanged();
			}
		}

		/**
		 * No bounds check; the next layout pass repaints the highlight.
		 */
		public void setSelected(int pos) {
			selectedIndex = pos;
			notifyDataSetChanged();
		}

		public int getSelected() {
			return selectedIndex;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past count give null, e.g. with count 2, position 2 returns null
			// instead of throwing.
			return position < count ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the row's holder when a recycled view is passed in, and paints the selected row
		 * with the normal frame and style color and the other rows with the disabled frame and
		 * grey.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelHolder holder = null;
			if (convertView == null) {
				holder = new LevelHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_level_item, parent, false);
				holder.label = (TextView) convertView.findViewById(R.id.level_txt);
				holder.icon = (ImageView) convertView.findViewById(R.id.level_icon);
				holder.root = convertView.findViewById(R.id.level_item_root);
				convertView.setTag(holder);
			} else {
				holder = (LevelHolder) convertView.getTag();
			}
			if (selectedIndex == position) {
				holder.root.setBackgroundResource(R.drawable.kk_button_rect_frame_45_normal);
				holder.label.setTextColor(GuardBuyPop.this.context.getResources().getColor(R.color.kk_style_color));
			} else {
				holder.root.setBackgroundResource(R.drawable.kk_button_rect_frame_45_disable);
				holder.label.setTextColor(GuardBuyPop.this.context.getResources().getColor(R.color.kk_dedede));
			}
			UserProfile profile = items.get(position);
			String title = profile.getNickname();
			holder.label.setText(title);
			// The avatar is loaded at 40 dp converted to pixels; with a density of 3 this is 120
			// px square.
			int pixel = (int) (40 * AppConfig.density);
			Glide.with(context.getApplicationContext()).load(profile.getAvatarUrl()).override(pixel, pixel).into(holder.icon);
			return convertView;
		}

		class LevelHolder {
			TextView label;
			ImageView icon;
			View root;
		}
	}

	/**
	 * Same selection and count rules as LevelAdapter, holding the selected level's periods.
	 */
	class PeriodAdapter extends BaseAdapter {
		private List<LevelProgress> items = new ArrayList<LevelProgress>();
		private Context context;
		private int selectedIndex;
		private int count;

		public PeriodAdapter(Context context) {
			this.context = context;
		}

		public void setItems(List<LevelProgress> items) {
			this.items.clear();
			if (items == null) {
				DebugLog.info("RoomGuardBuyPop", "append Price Data is null ");
			} else {
				this.items.addAll(items);
				count = this.items.size();
				notifyDataSetChanged();
			}
		}

		public void setSelected(int pos) {
			selectedIndex = pos;
			notifyDataSetChanged();
		}

		public int getSelected() {
			return selectedIndex;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position < count ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PeriodHolder holder = null;
			if (convertView == null) {
				holder = new PeriodHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_guard_peroid_item, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.guard_peroid);
				holder.icon = (ImageView) convertView.findViewById(R.id.peroid_year_icon);
				holder.root = convertView.findViewById(R.id.peroid_item_root);
				convertView.setTag(holder);
			} else {
				holder = (PeriodHolder) convertView.getTag();
			}
			if (selectedIndex == position) {
				holder.text.setTextColor(context.getResources().getColor(R.color.kk_style_color));
				holder.root.setBackgroundResource(R.drawable.kk_button_rect_frame_45_normal);
			} else {
				holder.text.setTextColor(context.getResources().getColor(R.color.kk_dedede));
				holder.root.setBackgroundResource(R.drawable.kk_button_rect_frame_45_disable);
			}
			LevelProgress progress = items.get(position);
			// The label is built from the period's days using a string resource.
			holder.text.setText(context.getString(R.string.kk_room_guard_peroid, progress.getDays()));
			// The year icon appears only for a period of exactly 360 days.
			if (progress.getDays() == 360){
				holder.icon.setVisibility(View.VISIBLE);
			} else{
				holder.icon.setVisibility(View.GONE);
			}
			return convertView;
		}

		class PeriodHolder {
			ImageView icon;
			TextView text;
			View root;
		}
	}

}
