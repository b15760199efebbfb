/*
 * Shows the user's bonus screen by building a BonusViewControl over the bonus_area container and a
 * BonusDataControl that feeds it. Data events from the presenter become view updates and
 * red-packet dialogs, and view actions become BonusShareManager shares. The activity registers
 * with TaskManager and MessageCenter in onCreate and unregisters in onDestroy. In between, a few
 * parse-result types and share messages make it finish, expire bonuses or clear the "shar_bonus"
 * application attribute. Title-bar, reward, strategy and withdraw taps open web pages, a context
 * menu or MyBonusRewardActivity, and each tap logs a StatRemark page event.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.ActivityItem;
import com.galmeto.meshow.struct.BaseTask;
import com.galmeto.meshow.struct.DailyBonus;
import com.galmeto.meshow.struct.MessageItem;

import java.util.List;

public class MyBonusActivity extends BaseActivity implements MessageCenter.MessageListener, ResultCallback {

    /**
     * Keys returned by the TaskManager and MessageCenter registrations; onDestroy needs them to
     * unregister, and msgKey is nulled afterwards so that unregistration runs only once.
     */
    private String summaryKey;
    private String msgKey;

    private View rootView;
    private TextView cashText;
    private View rewardView;
    private View strategyView;
    private View withdrawView;

    private BonusViewControl bonusArea;
    private BonusDataControl bonusPresenter;
    private BonusShareManager shareHelper;
    private RoomPopper rootHelper;

    /**
     * Read from the "key_auto_open" intent extra, defaulting to false when the extra is absent.
     */
    private boolean autoOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_my_bonus_activity);

        autoOpen = getIntent().getBooleanExtra("key_auto_open", false);

        // initViews must run before initBonusArea: it creates rootHelper, which the
        // BonusViewControl constructor receives, and rootView, which every share call uses.
        initViews();
        initBonusArea();

        // Registration happens after both init steps, so onResult and onMsg arriving later already
        // find bonusPresenter created; they still null-check it.
        summaryKey = TaskManager.getInstance().register(this);
        msgKey = MessageCenter.getInstance().registerListener(this);
    }


    private void setupTitleBarListeners() {
        ImageView back = (ImageView) findViewById(R.id.left_bt);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
                StatRemark.insertPage(MyBonusActivity.this, "602", "60201");
            }
        });

        ImageView moreBtn = (ImageView) findViewById(R.id.right_bt);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh menu is built on every tap with a rule item and a share item; each item
                // dismisses the menu itself, and closing it without a choice logs a separate
                // cancel event.
                final ContextMenu menu = new ContextMenu(MyBonusActivity.this, true);
                menu.setCancelListener(new ContextMenu.MenuCancelListener() {
                    @Override
                    public void onCancel() {
                        StatRemark.insertPage(MyBonusActivity.this, "603", "60303");
                    }
                });
                menu.addItem(getString(R.string.kk_bonus_rule),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RoomCommonUtils.openWebPage(MyBonusActivity.this,
                                        getString(R.string.kk_bonus_rule), ServerUrlEnv.BONUS_RULE.getUrl());
                                menu.dismiss();
                                StatRemark.insertPage(MyBonusActivity.this, "603", "60301");
                            }
                        }).addItem(R.string.kk_room_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // shareHelper is only assigned at the end of initBonusArea, but onCreate
                        // finishes that before any tap can reach this handler.
                        KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", Integer.valueOf(1));
                        shareHelper.shareBonusLink(MyBonusActivity.this, rootView, 14);
                        menu.dismiss();
                        StatRemark.insertPage(MyBonusActivity.this, "603", "60302");
                    }
                });
                menu.show();
                StatRemark.insertPage(MyBonusActivity.this, "602", "60202");
            }
        });
    }


    private void initViews() {
        rootView = findViewById(R.id.root_view);
        // The same RoomPopper instance is handed to BonusViewControl and to every shareBonusImage
        // call below.
        rootHelper = new RoomPopper(rootView);

        setupTitleBarListeners();

        rewardView = findViewById(R.id.reward);
        strategyView = findViewById(R.id.strategy);
        cashText = (TextView) findViewById(R.id.cash);
        withdrawView = findViewById(R.id.withdraw);

        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPageWithTitle(MyBonusActivity.this,
                        getString(R.string.kk_friend_reward), ServerUrlEnv.BONUS_FRIEND_REWARD.getUrl(), true);
                StatRemark.insertPage(MyBonusActivity.this, "602", "60207");
            }
        });

        strategyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPage(MyBonusActivity.this,
                        getString(R.string.kk_bonus_strategy), ServerUrlEnv.BONUS_STRATEGY.getUrl());
                StatRemark.insertPage(MyBonusActivity.this, "602", "60208");
            }
        });

        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(MyBonusActivity.this, MyBonusRewardActivity.class);
                startActivity(intent);
                StatRemark.insertPage(MyBonusActivity.this, "602", "60209");
            }
        });
    }


    /**
     * Creates the presenter first because the view control takes it in its constructor, then
     * installs listeners in both directions before reset(), so events fired during the reset
     * already reach the view; shareHelper is assigned last, which is why onShareBonus and
     * onLimitReached null-check it.
     */
    private void initBonusArea() {
        bonusPresenter = new BonusDataControl(this);

        ViewGroup bonusAreaParent = (ViewGroup) findViewById(R.id.bonus_area);
        bonusArea = new BonusViewControl(this, bonusAreaParent, bonusPresenter, rootHelper);
        bonusArea.setListener(new BonusViewControl.BonusActionListener() {
            @Override
            public void onBonusChanged() {
                // A change in the bonus area triggers the same link share, with type 14, as the
                // menu's share item.
                shareHelper.shareBonusLink(MyBonusActivity.this, rootView, 14);
            }

            @Override
            public void onShareBonus(BaseTask bonus) {
                if (shareHelper != null && bonus != null) {
                    // bonus.position is logged under the label id and passed as the bonus
                    // identifier; 15 is the share type that onMsg later treats as its own.
                    ImLogger.verbose("bonus", "onMyBonusShare---Share.SHARE_TYPE_BONUS---bonus.id = " + bonus.position);
                    shareHelper.shareBonusById(MyBonusActivity.this, rootView, 15, bonus.position);
                }
            }
        });

        bonusPresenter.setListener(new BonusDataControl.BonusDataListener() {
            @Override
            public void onBonusesAdded(List<? extends BaseTask> bonus) {
                bonusArea.addBonuses(bonus);
            }

            @Override
            public void onBonusRemoved(BaseTask bonus) {
                bonusArea.removeBonus(bonus);
            }

            @Override
            public void onDailyBonusClaimed(long bonusId, DailyBonus bonus) {
                // The three claim callbacks share one shape: a null payload does nothing, a
                // positive id or amount opens the red-packet dialog whose selection shares an
                // image, and zero or below shows the no-money dialog.
                if (bonus != null) {
                    if (bonusId > 0) {
                        RedPacketDialogs.showRedPacketDialog(MyBonusActivity.this, bonusId, bonus, new RedPacketDialogs.RedPacketCallback() {
                            @Override
                            public void onRedPacketSelected(BaseTask task) {
                                // Here the image share uses the selected task's total as its
                                // amount.
                                shareHelper.shareBonusImage(MyBonusActivity.this, rootHelper, task.total);
                            }
                        });
                    } else {
                        RedPacketDialogs.showNoMoneyDialog(MyBonusActivity.this);
                    }
                }
            }

            @Override
            public void onNonDailyBonusClaimed(ActivityItem activityItem) {
                if (activityItem != null) {
                    if (activityItem.total > 0) {
                        // 弹出分享，领取红包
                        RedPacketDialogs.showRedPacketDialog(MyBonusActivity.this, activityItem.total, activityItem, new RedPacketDialogs.RedPacketCallback() {
                            @Override
                            public void onRedPacketSelected(BaseTask task) {
                                // 分享
                                shareHelper.shareBonusImage(MyBonusActivity.this, rootHelper, task.total);
                            }
                        });
                    } else {
                        // 没钱了
                        RedPacketDialogs.showNoMoneyDialog(MyBonusActivity.this);
                    }
                }
            }

            @Override
            public void onSharBonusClaimed(final long messageId, MessageItem item) {
                if (item != null) {
                    if (messageId > 0) {
                        // 弹出分享，领取红包
                        RedPacketDialogs.showRedPacketDialog(MyBonusActivity.this, messageId, item, new RedPacketDialogs.RedPacketCallback() {
                            @Override
                            public void onRedPacketSelected(BaseTask task) {
                                // 分享
                                shareHelper.shareBonusImage(MyBonusActivity.this, rootHelper, messageId);
                            }
                        });
                    } else {
                        // 没钱了
                        RedPacketDialogs.showNoMoneyDialog(MyBonusActivity.this);
                    }
                }
            }

            @Override
            public void onCountdown(long cash) {
                // cash is in hundredths and shown with two decimals, e.g. 12345 becomes "¥
                // 123.45"; String.format uses the default locale, so the decimal separator follows
                // it.
                cashText.setText("¥ " + String.format("%.2f", (float) cash / 100));
            }

            @Override
            public void onOverdue() {
                // Expiry empties the whole view area rather than removing bonuses one by one.
                bonusArea.clearBonuses();
            }

            @Override
            public void onBonusFailed(BaseTask bonus) {
                // A failed claim only redraws that one bonus, leaving the rest of the area as it
                // is.
                bonusArea.refreshBonus(bonus);
            }

            @Override
            public void onLimitReached() {
                // Choosing the action in the limit dialog starts the link share with type 14,
                // guarded in case shareHelper is not yet set.
                RedPacketDialogs.showRewardLimitDialog(MyBonusActivity.this, new RedPacketDialogs.RedPacketCallback() {
                    @Override
                    public void onRedPacketSelected(BaseTask task) {
                        if (shareHelper != null) {
                            shareHelper.shareBonusLink(MyBonusActivity.this, rootView, 14);
                        }
                    }
                });
            }
        });

        bonusPresenter.reset();
        shareHelper = new BonusShareManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bonuses are cleared before both registrations are dropped; TextUtils.isEmpty skips the
        // TaskManager unregister for a null or empty key.
        if (bonusPresenter != null) {
            bonusPresenter.clearBonuses();
        }
        if (!TextUtils.isEmpty(summaryKey)) {
            TaskManager.getInstance().unregister(summaryKey);
        }
        if (msgKey != null) {
            MessageCenter.getInstance().unregisterListener(msgKey);
            msgKey = null;
        }
    }

    @Override
    public void onResult(BaseParser result) throws Exception {
        // Only ParseResult instances are handled; each of the three matched types returns at once,
        // and any other type or result class falls through and does nothing.
        if (result instanceof ParseResult) {
            switch (((ParseResult) result).getType()) {
                case -65516:
                    finish();
                    return;
                case -65501:
                    if (bonusPresenter != null) {
                        bonusPresenter.onOverdue();
                    }
                    return;
                case -65439:
                    // A time of 0 with a presenter refreshes the shared-bonus state; any other
                    // time, or a missing presenter, drops the "shar_bonus" attribute instead.
                    if (((ParseResult) result).getTime() == 0 && bonusPresenter != null) {
                        bonusPresenter.refreshSharBonusState();
                    } else {
                        KKCommonApplication.getInstance().removeAttribute("shar_bonus");
                    }
                    return;
            }
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        switch (msg.getMessageType()) {
            // All five message types get the same handling and every other type is ignored; an
            // LParam of 15 matches the share type passed to shareBonusById in onShareBonus.
            case 10082:
            case 10083:
            case 10084:
            case 10085:
            case 10086:
                // share results of other sources clear the pending shared-bonus mark
                if (msg.getLParam() != 15) {
                    KKCommonApplication.getInstance().removeAttribute("shar_bonus");
                }
                return;
            default:
                break;
        }
    }

}
