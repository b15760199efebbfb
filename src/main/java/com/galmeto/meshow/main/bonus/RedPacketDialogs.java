/*
 * Builds and shows one-off red-packet dialogs, each a fresh Dialog using Theme_KKDialog that
 * closes when the user touches outside it. Every method inflates its own layout and shows amounts
 * given in cents as two-decimal text. Each method also wires buttons that close the dialog and
 * record StatRemark events. Buttons that lead onward hand a task, or null, to
 * RedPacketCallback.onRedPacketSelected, and three of them also store an int under
 * "key_bonus_red_packet" in KKCommonApplication's attributes. The methods share no state.
 */
package com.galmeto.meshow.main.bonus;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.GroupMember;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.struct.ActivityItem;
import com.galmeto.meshow.struct.BaseTask;
import com.galmeto.meshow.struct.DailyBonus;
import com.galmeto.meshow.struct.MessageItem;

import java.util.ArrayList;

/**
 * 处理各种类型红包弹窗
 */
public class RedPacketDialogs {

    /**
     * 显示红包金额
     */
    public static void showRedPacketDialog(final Context context, final long money, final BaseTask task, final RedPacketCallback callback) {
        // A null task shows nothing. The money argument is in cents, and the top-prize threshold
        // it is compared with depends on the task's concrete type below.
        if (task == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_money_red_packet_dialog, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title_tv);
        TextView moneyView = (TextView) contentView.findViewById(R.id.money_tv);
        TextView fromView = (TextView) contentView.findViewById(R.id.from_tv);
        TextView sureView = (TextView) contentView.findViewById(R.id.sure_btn);
        LinearLayout sureLayout = (LinearLayout) contentView.findViewById(R.id.sure_ll);
        TextView lowProfileView = (TextView) contentView.findViewById(R.id.low_profile_tv);
        TextView highProfileView = (TextView) contentView.findViewById(R.id.high_profile_tv);

        // Larger amounts use a smaller font: below 100000 cents (1000.00) the font is 70sp, below
        // 1000000 cents it is 55sp, and otherwise 40sp. For example, 150000 shows "1500.00" at
        // 55sp.
        if (money < 1000 * 100) {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
        } else if (money < 10000 * 100) {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);
        } else {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }
        moneyView.setText(String.format("%.2f", money / 100f));

        // Default title, replaced below when the amount reaches the top prize.
        titleView.setText(context.getString(R.string.kk_bonus_congratulations));

        // For ActivityItem the threshold is endTime, and for MessageItem it is sendTime. Any other
        // BaseTask subtype leaves the buttons and the source line as the layout defines them.
        if (task instanceof ActivityItem) {
            ActivityItem activityReward = ((ActivityItem) task);

            // At or above the threshold the single sure button is hidden and the sure_ll group is
            // shown instead; e.g. money 5000 with endTime 5000 counts as the top prize.
            if (money >= activityReward.endTime) { // 抽中活动的最高奖
                titleView.setText(context.getString(R.string.kk_bonus_big_congratulations));
                sureView.setVisibility(View.GONE);
                sureLayout.setVisibility(View.VISIBLE);
            } else {
                sureView.setVisibility(View.VISIBLE);
                sureLayout.setVisibility(View.GONE);
            }

            if (activityReward != null && !TextUtils.isEmpty(activityReward.title)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(context.getString(R.string.kk_bonus_from, activityReward.title));
            } else {
                fromView.setVisibility(View.INVISIBLE);
            }
            // For TYPE_SIX status the source line is rebuilt from iconUrl, overriding the
            // title-based text set just above, and it is hidden when iconUrl is empty.
            if (activityReward.status == ActivityItem.TYPE_SIX) {
                if (TextUtils.isEmpty(activityReward.iconUrl)) {
                    fromView.setVisibility(View.INVISIBLE);
                } else {
                    fromView.setVisibility(View.VISIBLE);
                    fromView.setText(context.getString(R.string.kk_bonus_from_reward, activityReward.iconUrl));
                }
            }
        } else if (task instanceof MessageItem) {
            if (money >= ((MessageItem) task).sendTime) { // 抽中私信的最高奖
                titleView.setText(context.getString(R.string.kk_bonus_big_congratulations));
                sureView.setVisibility(View.GONE);
                sureLayout.setVisibility(View.VISIBLE);
            } else {
                sureView.setVisibility(View.VISIBLE);
                sureLayout.setVisibility(View.GONE);
            }
            // Message-based packets never show a source line.
            fromView.setVisibility(View.INVISIBLE);
        }

        // The plain sure button only closes the dialog and records a stat; no callback or
        // attribute is involved.
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "605", "60501");
            }
        });
        lowProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "606", "60601");
            }
        });
        // The attribute and stat are written only when a callback exists. The dialog is closed
        // with cancel rather than dismiss, and it closes either way.
        highProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRedPacketSelected(task);
                    KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", 2);
                    StatRemark.insertPage(context, "606", "60602");
                }
                dialog.cancel();
            }
        });

        dialog.setContentView(contentView);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Recorded on every call that gets this far, whether or not a button is later tapped.
        StatRemark.insertPage(context, "602", "60203");
    }

    /**
     * 没有钱了的弹框
     */
    public static void showNoMoneyDialog(final Context context) {
        // Shows an acknowledgement button only; the method needs no data and takes no callback.
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_no_money_red_packet_dialog, null);

        final TextView sureView = (TextView) contentView.findViewById(R.id.sure_btn);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "607", "60701");
            }
        });
        dialog.setContentView(contentView);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        StatRemark.insertPage(context, "602", "60203");
    }

    /**
     * 解锁红包的弹窗
     */
    public static void showUnlockedDialog(final Context context, final DailyBonus dailyBonus, final ArrayList<GroupMember> groupMembers, final RedPacketCallback callback) {
        // A null bonus shows nothing; groupMembers and callback may be null because each is
        // checked before use.
        if (dailyBonus == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_unlocked_red_packet_dialog, null);

        // Tapping the red_packet_title view closes the dialog without a stat event, unlike the
        // know button.
        View knowLayout = contentView.findViewById(R.id.red_packet_title);
        knowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView packetImage = (ImageView) contentView.findViewById(R.id.red_packet_img);
        packetImage.setClickable(true);
        ImageView friendImage = (ImageView) contentView.findViewById(R.id.friend_img);
        TextView friendTitleView = (TextView) contentView.findViewById(R.id.friend_tv);
        TextView friendNumView = (TextView) contentView.findViewById(R.id.friend_num_tv);
        TextView moneyView = (TextView) contentView.findViewById(R.id.money_tv);
        TextView knowView = (TextView) contentView.findViewById(R.id.know_tv);
        TextView inviteView = (TextView) contentView.findViewById(R.id.invite_friend_tv);

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "609", "60901");
            }
        });
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other invite buttons, this one sets no "key_bonus_red_packet"
                // attribute. It passes the DailyBonus itself to the callback.
                if (callback != null) {
                    callback.onRedPacketSelected(dailyBonus);
                    StatRemark.insertPage(context, "609", "60902");
                }
                dialog.cancel();
            }
        });

        // Levels 1 to 5 pick a matching drawable; any other level keeps the image from the layout.
        if (dailyBonus.level == 1) {
            packetImage.setImageResource(R.drawable.kk_bonus_rotate1);
        } else if (dailyBonus.level == 2) {
            packetImage.setImageResource(R.drawable.kk_bonus_rotate2);
        } else if (dailyBonus.level == 3) {
            packetImage.setImageResource(R.drawable.kk_bonus_rotate3);
        } else if (dailyBonus.level == 4) {
            packetImage.setImageResource(R.drawable.kk_bonus_rotate4);
        } else if (dailyBonus.level == 5) {
            packetImage.setImageResource(R.drawable.kk_bonus_rotate5);
        }

        // Searches for the member whose role equals unlockInvite and loads that member's nickname
        // string through Glide. The last negative-role member seen before a match serves as
        // fallback. For example, with unlockInvite 3 and members [role -1 with "a", role 3 with an
        // empty nickname], nothing matches and "a" is loaded.
        if (groupMembers != null) {
            boolean flag = false;
            String headPortraitPath = "";
            for (GroupMember groupMember : groupMembers) {
                if (groupMember == null) {
                    continue;
                }
                // 负数角色的头像作为备用
                if (groupMember.role < 0) {
                    // Each later negative-role member overwrites the fallback, even one with an
                    // empty nickname, which then leaves nothing to load.
                    headPortraitPath = groupMember.nickname;
                }
                // A matching member with an empty nickname does not end the search, so a later
                // member with the same role can still match.
                if (groupMember.role == dailyBonus.unlockInvite) {
                    if (!TextUtils.isEmpty(groupMember.nickname)) {
                        flag = true;
                        // Loads through the application context, so the request is not tied to the
                        // dialog's lifetime.
                        Glide.with(KKCommonApplication.getInstance())
                                .load(groupMember.nickname).asBitmap().into(friendImage);
                        break;
                    }
                }
            }
            if (!flag) {
                if (!TextUtils.isEmpty(headPortraitPath)) {
                    Glide.with(KKCommonApplication.getInstance())
                            .load(headPortraitPath).asBitmap().into(friendImage);
                }
            }
        }

        friendTitleView.setText(context.getString(R.string.kk_bonus_friend_num, String.valueOf(dailyBonus.unlockInvite)));
        // Shows progress as current/required, e.g. "1/3" for one of three invites.
        friendNumView.setText(dailyBonus.currentInvite + "/" + dailyBonus.unlockInvite);
        moneyView.setText(String.format("%.2f", dailyBonus.maxPrice / 100f));

        dialog.setContentView(contentView);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Unlike the other dialogs, this one records its stat with the bonus level as an argument.
        StatRemark.insertRemarkArgs("602", "60205", new String[]{"bonus_level", "" + dailyBonus.level});
    }

    /**
     * 点击希望红包显示金额
     */
    public static void showHopeDialog(final Context context, final DailyBonus dailyBonus) {
        // A null bonus shows nothing.
        if (dailyBonus == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_hope_dialog, null);

        View knowLayout = contentView.findViewById(R.id.red_packet_title);
        knowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView topImage = (ImageView) contentView.findViewById(R.id.top_image);
        topImage.setClickable(true);
        TextView moneyView = (TextView) contentView.findViewById(R.id.money);
        contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "608", "60801");
            }
        });
        // rotate1 is the default. It is kept for level 1, for levels outside 2 to 5, and for any
        // level when isPlayable is false, so a level 4 bonus that is not playable still shows
        // rotate1.
        int imageId = R.drawable.kk_bonus_rotate1;
        if (dailyBonus.isPlayable()) {
            switch (dailyBonus.level) {
                case 2:
                    imageId = R.drawable.kk_bonus_rotate2;
                    break;
                case 3:
                    imageId = R.drawable.kk_bonus_rotate3;
                    break;
                case 4:
                    imageId = R.drawable.kk_bonus_rotate4;
                    break;
                case 5:
                    imageId = R.drawable.kk_bonus_rotate5;
                    break;
            }
        }
        topImage.setImageResource(imageId);
        // maxPrice is in cents, so 880 shows "8.80".
        moneyView.setText(String.format("%.2f", dailyBonus.maxPrice / 100f));


        dialog.setContentView(contentView);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        StatRemark.insertPage(context, "602", "60204");
    }

    /**
     * 获取次数已满的dialog
     */
    public static void showRewardLimitDialog(final Context context, final RedPacketCallback callback) {
        // Takes no data, so there is no null guard. The invite button passes null to the callback,
        // so implementations must accept a null task.
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_reward_limit_dialog, null);
        contentView.findViewById(R.id.know_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "610", "61003");
            }
        });
        contentView.findViewById(R.id.invite_friend_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The attribute is stored before the callback runs.
                    KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", 6);
                    StatRemark.insertPage(context, "610", "61004");
                    callback.onRedPacketSelected(null);
                }
                dialog.cancel();
            }
        });
        dialog.setContentView(contentView);

        // Unlike the other dialogs, showing this one records no StatRemark event.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 分享领取的红包
     */
    public static void showSharDialog(final Context context, final MessageItem messageItem, final RedPacketCallback callback) {
        // A null item shows nothing. messageId is read as the amount in cents.
        if (messageItem == null) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        dialog.setCanceledOnTouchOutside(true);
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.kk_bonus_shar_red_packet_dialog, null);
        TextView moneyView = (TextView) contentView.findViewById(R.id.money);
        TextView knowView = (TextView) contentView.findViewById(R.id.know_tv);
        TextView inviteView = (TextView) contentView.findViewById(R.id.invite_friend_tv);

        View knowLayout = contentView.findViewById(R.id.red_packet_title);
        knowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final ImageView packetImage = (ImageView) contentView.findViewById(R.id.red_packet_img);
        packetImage.setClickable(true);

        // Uses the same tiers as showRedPacketDialog, but the smallest tier uses 60sp; e.g.
        // messageId 50000 shows "500.00" at 60sp.
        if (messageItem.messageId < 1000 * 100) {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
        } else if (messageItem.messageId < 10000 * 100) {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);
        } else {
            moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        }
        moneyView.setText(String.format("%.2f", messageItem.messageId / 100f));

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatRemark.insertPage(context, "625", "62501");
            }
        });
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The attribute is stored before the callback runs, and the dialog closes with
                    // dismiss rather than cancel.
                    KKCommonApplication.getInstance().putAttribute("key_bonus_red_packet", 8);
                    StatRemark.insertPage(context, "625", "62502");
                    callback.onRedPacketSelected(messageItem);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        StatRemark.insertPage(context, "602", "60211");
    }

    /**
     * Receives the ActivityItem or MessageItem task, the DailyBonus, the MessageItem from the
     * share dialog, or null from the limit dialog.
     */
    public interface RedPacketCallback {
        void onRedPacketSelected(BaseTask task);
    }
}
