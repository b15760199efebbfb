/*
 * Runs the claw-doll game's menu and popups over a host view, reacting to user taps and to calls
 * from the game's message handler (the target's model). The balance and the prices array decide
 * which of three stake levels can be picked. refreshButtons repaints the levels, lowers
 * selectedIndex while its level is unaffordable, and passes the new level to the controller,
 * either at once after a delay or later through enableStart. Win results and the help panel share
 * one PopupWindow that is reconfigured on each use. Work that may start off the UI thread goes
 * through runOnUi, and initViews (called from onEnd) must have run before any method that touches
 * the menu views.
 */
package com.galmeto.nativegame.catchdollui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.RewardPopup;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.nativegame.R;
import com.galmeto.nativegame.ViewPresenter;
import com.galmeto.nativegame.catchdollgame.CatchDollGame;
import com.galmeto.nativegame.catchdollnet.CatchDollMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class ClawDollPanel extends ViewPresenter<CatchDollGame> {

	/**
	 * Index 0..2 into prices of the chosen stake level; refreshButtons lowers it while the balance
	 * cannot cover that level.
	 */
	int selectedIndex = 0;
	private long balance;
	/**
	 * Stake per level, indexed like selectedIndex; refreshButtons reads indices 0 to 2, and the
	 * start button sends prices[selectedIndex].
	 */
	int[] prices = {};
	private TextView moneyText;
	private ImageView level1View, level2View, level3View, startButton, helpButton;
	private View menuView;
	/**
	 * Win-popup images indexed by the result index; getDollIcon falls back to the first entry for
	 * an index outside this range.
	 */
	private int[] dollIcons = { R.drawable.kk_clawdoll0, R.drawable.kk_clawdoll1, R.drawable.kk_clawdoll2,
			R.drawable.kk_clawdoll3, R.drawable.kk_clawdoll4, R.drawable.kk_clawdoll5 };

	private Handler handler2 = new Handler();
	private PopupWindow popupWindow;
	/**
	 * Created by refreshButtons while a round is active and run by enableStart, so a forced level
	 * change reaches the controller only after the round.
	 */
	private DelayedTask pendingTask;

	private TextView helpDot;
	/**
	 * Doll count last drawn on helpDot; onReady sets -1 so the next refreshCount redraws even when
	 * the count is 0.
	 */
	private int lastItemCount;
	private RewardPopup recordDialog;
	private View cheatsView;
	private ImageView gift1Image;
	private ImageView gift2Image;
	private ImageView gift3Image;
	private ImageView gift4Image;
	private ImageView gift5Image;
	private ImageView gift6Image;

	public ClawDollPanel(View view) {
		super(view);
	}

	public void setClaw(boolean isStart){
		// Only true triggers a repaint; false does nothing.
		if(isStart){
			runOnUi(new Runnable() {
				@Override
				public void run() {
					refreshButtons();
				}
			});
		}
	}

	@Override
	public void onReady() {
		super.onReady();
		// menuView and helpDot are used without null checks, so initViews must already have run
		// through onEnd.
		menuView.setVisibility(View.GONE);
		lastItemCount = -1;
		helpDot.setVisibility(View.GONE);
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();

		}
	}

	@Override
	public void onEnd() {
		super.onEnd();
		selectedIndex = 0;
		// initViews returns early after its first run, so its listeners are bound once, while the
		// help listener is rebound on every end.
		initViews();
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHelpClicked();
			}
		});
		menuView.setVisibility(View.VISIBLE);
		getGameController().sendExit();
	}

	private OnClickListener levelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The login check comes before the tag is read, so tapping a level while logged out
			// only opens the login screen.
			if (CommonSettings.getInstance().isLoginRequired()) {
				onLoginRequired();
				return;
			}
			// Each level view's tag must be the text "0", "1" or "2", or parseInt throws. A level
			// is taken only if the balance is strictly greater than its price, so a balance of 100
			// against a price of 100 leaves the selection unchanged.
			int index = Integer.parseInt(v.getTag().toString());
			if (balance > prices[index]) {
				selectedIndex = index;
				getGameController().setNativeClaw(index);
			}
		}

	};

	private void initViews() {
		// A non-null menuView marks that the views are already bound.
		if (menuView != null) {
			return;
		}
		menuView = view.findViewById(R.id.native_game_claw_doll_menu);
		moneyText = (TextView) menuView.findViewById(R.id.claw_doll_money);
		level1View = (ImageView) menuView.findViewById(R.id.claw_dall_lv_1);
		level2View = (ImageView) menuView.findViewById(R.id.claw_dall_lv_2);
		level3View = (ImageView) menuView.findViewById(R.id.claw_dall_lv_3);
		level1View.setOnClickListener(levelClickListener);
		level2View.setOnClickListener(levelClickListener);
		level3View.setOnClickListener(levelClickListener);
		startButton = (ImageView) menuView.findViewById(R.id.claw_doll_start);
		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getGameController().onStartRequest(prices[selectedIndex]);
			}
		});
		moneyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getGameController().onCatchClick();
			}
		});
		helpButton = (ImageView) view.findViewById(R.id.game_help);
		helpDot = (TextView) view.findViewById(R.id.game_help_dot);
		refreshButtons();
	}

	private void onHelpClicked() {
		showCheatsPopup();
	}

	public void onClawResult(final int index, final long balance) {
		getGameController().sendExit();
		runOnUi(new Runnable() {

			@Override
			public void run() {
				showSuccessPopup(index);
			}
		});
	}

	private void showSuccessPopup(int index) {
		// The shared popup is created once, and the empty background drawable lets outside touches
		// dismiss it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow();
			BitmapDrawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

		}

		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// New content is inflated on every call, replacing whatever the shared popup last held,
		// such as the help panel.
		View contentView = LayoutInflater.from(view.getContext()).inflate(
				R.layout.kk_meshow_vert_nativegame_clawdoll_success, null);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					getGameController().stopEffects();
				}
			}
		});

		ImageView star_bg = (ImageView) contentView.findViewById(R.id.star_bg);
		star_bg.setImageResource(R.drawable.kk_meshow_vert_nativegame_clawdoll_star_bg);
		((AnimationDrawable)star_bg.getDrawable()).start();
		ImageView gift_img = (ImageView) contentView.findViewById(R.id.doll_img);
		gift_img.setImageResource(getDollIcon(index));

		popupWindow.setContentView(contentView);

		// If the popup is already showing, only its content is swapped and no timer is set.
		// Otherwise it closes itself after 2000 ms. Only a tap also calls stopEffects.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
			handler2.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (popupWindow.isShowing())
						popupWindow.dismiss();
				}
			}, 2000);

		}
	}

	private int getDollIcon(int index) {
		int iconId = R.drawable.kk_clawdoll0;
		// For example, index 7 or -1 yields kk_clawdoll0.
		if (index >= 0 && index < dollIcons.length) {
			iconId = dollIcons[index];
		}
		return iconId;
	}

	public void onClawStart(int index, long balance) {

	}

	private List<Long> recordList;

	public void setRecords(List<Long> recordList) {
		// A null or empty list is ignored, so the last records stay.
		if (recordList == null || recordList.size() == 0) {
			return;
		}
		if (this.recordList == null) {
			this.recordList = new ArrayList<Long>();
		} else {
			this.recordList.clear();
		}

		// The elements are copied into this panel's own list, and an open record dialog is rebound
		// to the copy.
		this.recordList.addAll(recordList);
		if (recordDialog != null && recordDialog.isShowing()) {
			recordDialog.bindGifts(this.recordList);
		}

	}

	private void showCheatsPopup() {

		if (popupWindow == null) {
			popupWindow = new PopupWindow();
			BitmapDrawable dw = new BitmapDrawable();
			popupWindow.setBackgroundDrawable(dw);

			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

		}

		// The size is reset to wrap content because the win popup may have left the shared popup
		// at full screen.
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The help view and the six gift fields are replaced on every open, so refreshGiftImages
		// and setBonusPool act on the latest panel.
		cheatsView = LayoutInflater.from(view.getContext())
				.inflate(R.layout.kk_meshow_vert_nativegame_clawdoll_cheats, null);

		// 关闭按钮
		ImageView close_btn = (ImageView) cheatsView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// 礼物
		this.gift1Image = (ImageView) cheatsView.findViewById(R.id.gift_1);
		this.gift2Image = (ImageView) cheatsView.findViewById(R.id.gift_2);
		this.gift3Image = (ImageView) cheatsView.findViewById(R.id.gift_3);
		this.gift4Image = (ImageView) cheatsView.findViewById(R.id.gift_4);
		this.gift5Image = (ImageView) cheatsView.findViewById(R.id.gift_5);
		this.gift6Image = (ImageView) cheatsView.findViewById(R.id.gift_6);

		this.gift1Image.setImageResource(R.drawable.kk_clawdoll_cheat_1);
		this.gift2Image.setImageResource(R.drawable.kk_clawdoll_cheat_2);
		this.gift3Image.setImageResource(R.drawable.kk_clawdoll_cheat_3);
		this.gift4Image.setImageResource(R.drawable.kk_clawdoll_cheat_4);
		this.gift5Image.setImageResource(R.drawable.kk_clawdoll_cheat_5);
		this.gift6Image.setImageResource(R.drawable.kk_clawdoll_cheat_6);
		// 彩金池
		bonusPoolText = (TextView) cheatsView.findViewById(R.id.bonus_pool_tv);

		// Reapplies the last stored pool value to the newly inflated text view.
		setBonusPool(bonusPool);
		refreshGiftImages();

		popupWindow.setContentView(cheatsView);

		// The enter and exit messages are sent only when the popup newly appears, not when its
		// content is swapped.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			getGameController().sendEnterGame();
			getGameController().sendExit();
		}
	}

	private TextView bonusPoolText;
	private long bonusPool;

	public void setBonusPool(final long bonusPool) {
		// The value is stored before posting so a help panel opened later still shows it.
		this.bonusPool = bonusPool;
		runOnUi(new Runnable() {

			@Override
			public void run() {
				if (bonusPoolText != null) {
					bonusPoolText.setText(view.getContext().getString(R.string.kk_nativegame_clawdoll_cheats_money,
							CommonUtil.formatNumber(bonusPool)));
				}
			}
		});
	}

	public void refreshGiftImages() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				// Does nothing until showCheatsPopup has bound the gift views.
				if (gift1Image != null && gift2Image != null && gift3Image != null && gift4Image != null
						&& gift5Image != null && gift6Image != null) {

					// All six gifts are reset to unselected, then each id 0..5 in dollIds
					// highlights one gift and other ids are ignored. For example, dollIds {1, 4}
					// highlights gift 2 and gift 5.
					final int[] dollIds = getGameController().dollIds;
					gift1Image.setImageResource(R.drawable.kk_clawdoll_cheat_1);
					gift2Image.setImageResource(R.drawable.kk_clawdoll_cheat_2);
					gift3Image.setImageResource(R.drawable.kk_clawdoll_cheat_3);
					gift4Image.setImageResource(R.drawable.kk_clawdoll_cheat_4);
					gift5Image.setImageResource(R.drawable.kk_clawdoll_cheat_5);
					gift6Image.setImageResource(R.drawable.kk_clawdoll_cheat_6);

					if (dollIds != null) {
						for (int i = 0; i < dollIds.length; i++) {
							switch (dollIds[i]) {
							case 0:
								gift1Image.setImageResource(R.drawable.kk_clawdoll_cheat_1_select);
								break;
							case 1:
								gift2Image.setImageResource(R.drawable.kk_clawdoll_cheat_2_select);
								break;
							case 2:
								gift3Image.setImageResource(R.drawable.kk_clawdoll_cheat_3_select);
								break;
							case 3:
								gift4Image.setImageResource(R.drawable.kk_clawdoll_cheat_4_select);
								break;
							case 4:
								gift5Image.setImageResource(R.drawable.kk_clawdoll_cheat_5_select);
								break;
							case 5:
								gift6Image.setImageResource(R.drawable.kk_clawdoll_cheat_6_select);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	private CatchDollMessageHandler getGameController() {
		// The target's model must be a CatchDollMessageHandler, or the cast throws.
		return (CatchDollMessageHandler) getTarget().model;
	}

	/**
	 * Checks levels from highest to lowest so one call can lower the index several steps. With
	 * prices {100, 1000, 10000}, balance 50 and index 2, the index falls to 1 and then to 0. Level
	 * 0 is never lowered; it only decides whether start can be enabled.
	 */
	private void refreshButtons() {
		boolean enableStart = false;
		boolean loginRequired = CommonSettings.getInstance().isLoginRequired();

		if (loginRequired) {
			moneyText.setText(ResUtil.getStringById(R.string.kk_game_get_diamond));
		} else {
			if (balance == 0) {
				moneyText.setText("0 " + ResUtil.getStringById(R.string.kk_game_get_diamond));
			} else {
				moneyText.setText(CommonUtil.formatCount(balance));
			}
		}

		boolean needResetIndex = false;
		if (balance >= prices[2]) {
			if (selectedIndex == 2) {
				level3View.setImageResource(R.drawable.kk_clawdoll_selected_10000);
			} else {
				level3View.setImageResource(R.drawable.kk_clawdoll_can_select_10000);
			}
		} else {
			level3View.setImageResource(R.drawable.kk_clawdoll_cannt_select_10000);
			if (selectedIndex == 2) {
				selectedIndex--;
				needResetIndex = true;
			}
		}

		if (balance >= prices[1]) {
			if (selectedIndex == 1) {
				level2View.setImageResource(R.drawable.kk_clawdoll_selected_1000);
			} else {
				level2View.setImageResource(R.drawable.kk_clawdoll_can_select_1000);
			}
		} else {
			level2View.setImageResource(R.drawable.kk_clawdoll_cannt_select_1000);
			if (selectedIndex == 1) {
				selectedIndex--;
				needResetIndex = true;
			}
		}

		if (balance >= prices[0]) {
			if (selectedIndex == 0) {
				level1View.setImageResource(R.drawable.kk_clawdoll_selected_100);
			} else {
				level1View.setImageResource(R.drawable.kk_clawdoll_can_select_100);
			}
			enableStart = true;
		} else {
			level1View.setImageResource(R.drawable.kk_clawdoll_cannt_select_100);
		}

		// During an active round the controller update waits in pendingTask, and a newer task
		// replaces an older one. Otherwise it is posted with a 1000 ms delay, reading
		// selectedIndex when it runs.
		if (needResetIndex) {
			if (getTarget().isActive()) {
				pendingTask = new DelayedTask() {

					@Override
					public void execute() {
						getGameController().setNativeClaw(selectedIndex);
						pendingTask = null;
					}
				};
			} else {
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						getGameController().setNativeClaw(selectedIndex);
					}
				}, 1000);
			}
		}

		// When login is required, the images show level 1 selected and start stays enabled
		// whatever the balance.
		if (loginRequired) {
			level3View.setImageResource(R.drawable.kk_clawdoll_can_select_10000);
			level2View.setImageResource(R.drawable.kk_clawdoll_can_select_1000);
			level1View.setImageResource(R.drawable.kk_clawdoll_selected_100);
			startButton.setEnabled(true);

		} else {
			// Start needs an affordable lowest level and no active round.
			startButton.setEnabled(enableStart && !getTarget().isActive());
		}

	}

	public void setBalance(long balance) {
		this.balance = balance;
		// The field is set at once and the repaint runs on the UI thread.
		runOnUi(new Runnable() {

			@Override
			public void run() {
				refreshButtons();
			}
		});

	}

	public void showRecords() {
		if (getTarget().getListener() != null) {
			getTarget().getListener().onShowRecords();
		}
	}

	public void refreshCount() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				// A null dollIds counts as zero dolls.
				int count = getGameController().dollIds == null ? 0 : getGameController().dollIds.length;
				if (lastItemCount != count) {
					if (count > 0) {
						helpDot.setText(count + "");
						helpDot.setVisibility(View.VISIBLE);
					} else {
						helpDot.setVisibility(View.GONE);
					}
					lastItemCount = count;
					refreshGiftImages();
				}

			}
		});

	}

	public void disableStart() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				startButton.setEnabled(false);
			}
		});
	}

	public void enableStart() {
		// The pending level change runs on the calling thread before the UI post, and the task
		// clears itself afterwards.
		if (pendingTask != null) {
            pendingTask.execute();
        }

		runOnUi(new Runnable() {

			@Override
			public void run() {
				// Unlike refreshButtons, this checks only the lowest price and ignores whether a
				// round is active.
				startButton.setEnabled(balance >= prices[0]);
			}
		});
	}

	public void onLoginRequired() {
		runOnUi(new Runnable() {

			@Override
			public void run() {
				CommonUtil.showLogin(view.getContext());
			}
		});
	}
}
