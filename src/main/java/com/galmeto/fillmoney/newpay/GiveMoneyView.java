/*
 * Runs a recharge screen where the user picks a preset amount (10, 50, 100, 500 or 1000) or types
 * one, chooses one of up to nine payment-method buttons, and hands the method type and amount to a
 * MoneyPayController. loadConfig reads channelConfig, orders the methods through sortPayMethods
 * and showPayMethods, and then picks a starting amount. Each method button carries its Config as
 * its tag, and the current choice is whichever button is selected, so getSelectedPackage and the
 * click handlers read the choice back from that button state. Each amount change goes through
 * updatePayMethodsForAmount, which disables methods whose moneyLimit is below the amount. The
 * global layout listener added in addListeners stays attached until release removes it.
 */
package com.galmeto.fillmoney.newpay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.fillmoney.newpay.callback.MoneyPayController;
import com.galmeto.fillmoney.newpay.callback.PayController;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class GiveMoneyView extends BasePayView {
    private static final String TAG = GiveMoneyView.class.getSimpleName();

    private View moneyChoiceLayout;
    /**
     * Each preset view carries its amount as an Integer tag under R.id.money_tag, and
     * onViewClicked reads that tag back to get the amount.
     */
    private View money10View;
    private View money50View;
    private View money100View;
    private View money500View;
    private View money1000View;
    /**
     * The selected button is the current payment choice; a button whose tag is null was given no
     * Config by showPayMethods.
     */
    private Button[] payMethodButtons;
    private View payMethodsLayout;
    private View editPanel;
    private ScrollView scrollView;
    /**
     * Text that ends in the yuan suffix is the committed, formatted form, and the watcher leaves
     * such text alone.
     */
    private EditText moneyEdit;
    private View thirdLine;
    /**
     * Visible only while the field holds typed, unformatted text, and a click on it confirms the
     * typed amount.
     */
    private TextView commitButton;
    private TextView rewardTip;
    private ImageView bannerImage;

    private View rewardFlag;

    //充值限额
    private int maxMoney;

    /**
     * Updated by layoutListener from the root view height.
     */
    private boolean keyboardVisible;
    /**
     * The controller narrowed in bindCallback; every use below checks it for null first.
     */
    private MoneyPayController presenter;

    /**
     * addListeners dereferences moneyEdit and rootView, so those views must already be bound when
     * it runs.
     */
    public GiveMoneyView(Context context, View rootView, PayController presenter) {
        super(context, rootView, presenter);
        addListeners();
    }

    /**
     * Binds the views, tags the presets with their amounts, routes clicks to the shared
     * clickListener and preselects the first method button before any Config exists.
     */
    @Override
    protected void initViews() {
        super.initViews();
        TextView tv = (TextView) findView(R.id.kk_title_text);
        tv.setText(R.string.kk_give_money);

        scrollView = (ScrollView) findView(R.id.scroll_view);

        bannerImage = (ImageView) findView(R.id.banner_img);
        bannerImage.setOnClickListener(clickListener);

        accountText = (TextView) findView(R.id.account);
        leftMoney = (TextView) findView(R.id.left_money);

        moneyChoiceLayout = findView(R.id.money_choice_layout);
        money10View = findView(R.id.money_10_view);
        money10View.setTag(R.id.money_tag, 10);
        money50View = findView(R.id.money_50_view);
        money50View.setTag(R.id.money_tag, 50);
        money100View = findView(R.id.money_100_view);
        money100View.setTag(R.id.money_tag, 100);
        money500View = findView(R.id.money_500_view);
        money500View.setTag(R.id.money_tag, 500);
        money1000View = findView(R.id.money_1000_view);
        money1000View.setTag(R.id.money_tag, 1000);

        editPanel = findView(R.id.money_edit_panel);

        money10View.setOnClickListener(clickListener);
        money50View.setOnClickListener(clickListener);
        money100View.setOnClickListener(clickListener);
        money500View.setOnClickListener(clickListener);
        money1000View.setOnClickListener(clickListener);

        //礼包
        rewardFlag = findView(R.id.reward_flag);
        rewardTip = (TextView) findView(R.id.reward_tip);

        // Fixed at nine slots: showPayMethods fills at most this many and hides the rest.
        payMethodButtons = new Button[9];

        payMethodButtons[0] = (Button) findView(R.id.paymethod_1);
        payMethodButtons[1] = (Button) findView(R.id.paymethod_2);
        payMethodButtons[2] = (Button) findView(R.id.paymethod_3);
        payMethodButtons[3] = (Button) findView(R.id.paymethod_4);
        payMethodButtons[4] = (Button) findView(R.id.paymethod_5);
        payMethodButtons[5] = (Button) findView(R.id.paymethod_6);
        payMethodButtons[6] = (Button) findView(R.id.paymethod_7);
        payMethodButtons[7] = (Button) findView(R.id.paymethod_8);
        payMethodButtons[8] = (Button) findView(R.id.paymethod_9);

        for (int i = 0; i < payMethodButtons.length; i++) {
            payMethodButtons[i].setOnClickListener(clickListener);
        }
        // Gives the screen a chosen method from the start; the tag is still null here, and a null
        // tag takes the fallback path in updatePackageInfo and in the click branches.
        payMethodButtons[0].setSelected(true);

        thirdLine = findView(R.id.third_line);

        moneyEdit = (EditText) findView(R.id.money_edit);
        moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_474747));
        commitButton = (TextView) findView(R.id.commit);
        // Stays hidden until the watcher sees typed text.
        commitButton.setVisibility(View.GONE);
        commitButton.setOnClickListener(clickListener);

        payMethodsLayout = findView(R.id.pay_methods_layout);
        // The base charge button starts hidden, and selectMoney shows it once an amount is chosen.
        chargeButton.setVisibility(View.GONE);

        //去掉活动
        if (hideLeftMoney) {
            bannerImage.setVisibility(View.GONE);
        }

        // Tapping outside the field drops its focus and the keyboard; the scroll layout gets the
        // same handler so that taps inside it do this as well.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.clearFocus();
                CommonUtil.hideKeyboard(context, moneyEdit);
            }
        });

        findView(R.id.scroll_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyEdit.clearFocus();
                CommonUtil.hideKeyboard(context, moneyEdit);
            }
        });
    }

    /**
     * Adds the amount watcher, the touch handler that reopens the field for editing, and the
     * layout listener.
     */
    private void addListeners() {
        moneyEdit.addTextChangedListener(moneyTextWatcher);
        moneyEdit.setOnTouchListener(moneyEditTouchListener);

        // Keeps keyboardVisible current on every layout pass until release removes the
        // listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

    }

    /**
     * The cast is not checked, so the controller passed in must be a MoneyPayController or a
     * ClassCastException is thrown.
     */
    @Override
    protected void bindCallback(PayController presenter) {
        this.presenter = (MoneyPayController) presenter;
    }

    /**
     * Returns false and changes nothing when the base load fails. Otherwise it loads the banner,
     * the limit and the methods, then sets the amount up to three times: first the channel
     * default, then payMode if it is positive, and last a simulated click on the 100 preset.
     */
    @Override
    protected boolean loadConfig() {
        if (!super.loadConfig())
            return false;

        // The first-charge banner wins when the other channel is in use; if neither info object
        // exists, the banner image is left as it is.
        if (useOtherChannel && firstChargeInfo != null) {
            // The image is scaled to the full screen width and a height of 98 dp.
            Glide.with(context).load(firstChargeInfo.imageUrl).asBitmap().override(AppConfig.screenWidth, CommonUtil.dpToPxCtx(context, 98.0F)).into(bannerImage);

        } else if (otherChargeInfo != null) {
            Glide.with(context).load(otherChargeInfo.imageUrl).asBitmap().override(AppConfig.screenWidth, CommonUtil.dpToPxCtx(context, 98.0F)).into(bannerImage);
        }

        selectMoney(channelConfig.getDefaultMoney());

        maxMoney = channelConfig.getMaxMoney();

        // With an empty list the method buttons keep their null tags.
        ArrayList<Config> payItems = channelConfig.getTicketList();
        if (!payItems.isEmpty()) {
            showPayMethods(payItems);
        }

        if (payMode > 0) {
            selectMoney(payMode);
        }

        money100View.performClick();

        return true;

    }

    /**
     * Reorders the list in place and returns the same list: it drops items of type 4 or 9 and
     * moves one item to the front. The promoted item is the last kept item with a non-empty
     * rewardDesc, or failing that the last item whose type equals the remembered pay mode.
     * Example: types [2, 22 with reward, 4, 8] with remembered mode 8 become [22, 2, 8]. A null
     * list is returned unchanged.
     */
    private List<Config> sortPayMethods(List<Config> payMethods) {
        if (payMethods != null) {
            int payMode = CommonSettings.getInstance().getPayModeRemember();
            Config promotePayItem = null;
            Config lastPayItem = null;
            List<Config> temp = new ArrayList<>();

            for (int i = 0; i < payMethods.size(); i++) {
                Config item = payMethods.get(i);
                if (item != null) {
                    if (item.type == 4 || item.type == 9) {
                        temp.add(item);
                        // Clearing item keeps a dropped type 4 or 9 from also becoming the
                        // remembered item.
                        item = null;
                    } else if (!TextUtils.isEmpty(item.rewardDesc)) {
                        promotePayItem = item;
                    }

                    if (item != null && item.type == payMode) {
                        lastPayItem = item;
                    }
                }

            }

            if (promotePayItem == null)
                promotePayItem = lastPayItem;

            for (Config item : temp) {
                payMethods.remove(item);
            }

            if (promotePayItem != null) {
                // Removing before inserting at index 0 keeps the promoted item from appearing
                // twice.
                payMethods.remove(promotePayItem);
                payMethods.add(0, promotePayItem);
            }
        }
        return payMethods;
    }

    /**
     * Acts only when the first selected button has a null tag; with no selected button it does
     * nothing. If button 0 has no Config or its moneyLimit is below selectedMoney, it clicks the
     * first later button of type 2; otherwise it clicks button 0. Example: with selectedMoney 500
     * and a button 0 limit of 200, the type 2 button is clicked.
     */
    public void updatePackageInfo() {

        boolean unionSelected = false;
        Button[] buttons = this.payMethodButtons;
        int count = buttons.length;

        Button button;
        for (int index = 0; index < count; ++index) {
            button = buttons[index];
            if (button.isSelected()) {
                unionSelected = button.getTag() == null;
                break;
            }
        }

        if (unionSelected) {
            Button unionBtn = this.payMethodButtons[0];
            Config config = (Config) unionBtn.getTag();
            if (config == null || config.moneyLimit < this.selectedMoney) {
                for (int i = 1; i < this.payMethodButtons.length; ++i) {
                    button = this.payMethodButtons[i];
                    config = (Config) button.getTag();
                    if (null != config && config.type == 2) {
                        button.performClick();
                        break;
                    }
                }
            } else {
                unionBtn.performClick();
            }
        }

    }

    private void showPayMethods(ArrayList<Config> payItems) {
        // sortPayMethods returns the same list it was given, so the cast back through the raw type
        // only restores the declared type.
        payItems = (ArrayList<Config>) (ArrayList) sortPayMethods(payItems);
        // Only the front item's reward is shown; after sorting, the front item is the promoted
        // one.
        if (!TextUtils.isEmpty(payItems.get(0).rewardDesc)) {
            rewardFlag.setVisibility(View.VISIBLE);
            rewardTip.setVisibility(View.VISIBLE);
            rewardTip.setText(payItems.get(0).rewardDesc);
        }

        // A remembered mode of 4 or 9 names a type that sortPayMethods dropped, so no button can
        // restore it, and the first button is chosen instead.
        int promotePayMode = CommonSettings.getInstance().getPayModeRemember();
        boolean autoSelectFirstOne = false;
        //上次支付方式为4或9时自动选中第一个
        if ((promotePayMode == 4) || (promotePayMode == 9)) {
            autoSelectFirstOne = true;
        }
        int len = Math.min(payItems.size(), payMethodButtons.length);
        for (int i = 0; i < len; i++) {
            String payName = null;
            // The known types use localized labels, and any other type shows its Config name.
            switch (payItems.get(i).type) {
                case 2:
                    payName = getStringRes(R.string.fill_money_alipay);
                    break;
                case 22:
                    payName = getStringRes(R.string.fill_money_wechat);
                    break;
                case 8:
                    payName = getStringRes(R.string.fill_money_china_union);
                    break;
                case 39:
                    payName = getStringRes(R.string.fill_money_qqwallet);
                    break;
                case 43:
                    payName = getStringRes(R.string.fill_money_payeco);
                    break;
                default:
                    payName = payItems.get(i).name;
                    break;
            }

            payMethodButtons[i].setText(payName);
            payMethodButtons[i].setTag(payItems.get(i));
        }

        if (autoSelectFirstOne) {
            // This click runs after the tags are set, so the handler sees button 0's Config.
            payMethodButtons[0].performClick();
        }

        //隐藏不用的支付方式按钮
        if (len < payMethodButtons.length) {
            for (int i = len; i < payMethodButtons.length; i++) {
                payMethodButtons[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sends each click to a branch by its view id. Until channelConfig exists, any click only asks
     * the presenter to reload and shows the loading state.
     */
    @Override
    protected void onViewClicked(View view) {
        int id = view.getId();
        if (channelConfig == null && presenter != null) {
            presenter.onReloadRequested();
            showLoading();
            return;
        }

        if (id == R.id.banner_img) {
            if (useOtherChannel && presenter != null && firstChargeInfo != null) {
                presenter.onUrlAction(firstChargeInfo.activityUrl);
                StatRemark.insertDynamicCommentRemark(context,
                        "112",
                        "11202",
                        firstChargeInfo.activityId,
                        firstChargeInfo.activityUrl);
            } else if (presenter != null && otherChargeInfo != null) {
                presenter.onUrlAction(otherChargeInfo.activityUrl);
                StatRemark.insertDynamicCommentRemark(context,
                        "112",
                        "11202",
                        otherChargeInfo.activityId,
                        otherChargeInfo.activityUrl);
            }
        } else if (id == R.id.money_10_view
                || id == R.id.money_50_view
                || id == R.id.money_100_view
                || id == R.id.money_500_view
                || id == R.id.money_1000_view) {
            moneyEdit.clearFocus();
            CommonUtil.hideKeyboard(context, moneyEdit);
            selectMoneyButton(id);
            // The amount comes from the tag set in initViews, for example 50 for the 50 preset.
            // The methods are checked against it before selectMoney stores it.
            int amount = (Integer) view.getTag(R.id.money_tag);
            if (amount > 0) {
                updatePayMethodsForAmount(amount);
                chargeButton.setEnabled(true);
                selectMoney(amount);
                StatRemark.insertRechargeMoneyRemark(context, "112", "11204", amount);
            }
        } else if (id == R.id.commit) {
            // The field may hold the formatted form; if the text contains the yuan suffix, only
            // its last character is dropped before parsing.
            String money = moneyEdit.getText().toString();

            if (!TextUtils.isEmpty(money)) {
                if (money.contains(getStringRes(R.string.kk_yuan))) {
                    int len = money.length();
                    if (len > 0) {
                        money = money.substring(0, len - 1);
                    }
                }

                try {
                    int fillMoney = Integer.valueOf(money);
                    // The amount is rejected when it is above maxMoney. A parse failure is
                    // logged, and the commit is then dropped.
                    if (fillMoney > maxMoney) {
                        CommonUtil.showMessage(context,
                                getFormattedString(R.string.kk_max_money_tip,
                                        maxMoney));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }


            // Switches from the presets to the typed amount: the presets are cleared, the field is
            // highlighted, and its text is rewritten in the formatted form.
            if (!TextUtils.isEmpty(money)) {
                money10View.setSelected(false);
                money50View.setSelected(false);
                money100View.setSelected(false);
                money500View.setSelected(false);
                money1000View.setSelected(false);
                moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_shape));
                int amount = Integer.valueOf(money);
                updatePayMethodsForAmount(amount);
                selectMoney(amount);
                // The watcher skips text that contains the suffix, so the commit button has to be
                // hidden here directly.
                commitButton.setVisibility(View.GONE);
                moneyEdit.setText(formatMoney(money));
                moneyEdit.clearFocus();
                moneyEdit.setPadding(0, 0, 0, 0);
                chargeButton.setEnabled(true);
                StatRemark.insertRechargeMoneyRemark(context, "112", "11203", amount);
            }
        } else if (id == R.id.charge_btn) {
            // Login is checked first; otherwise the selected button's Config supplies the type,
            // which is sent with selectedMoney and the base bundle.
            if (AppSettings.getInstance().isNeedLogin()) {
                CommonUtil.startLogin(context);
            } else {
                Config cfg = getSelectedPackage();
                if (cfg == null) {
                    DebugLog.error(TAG, "payment is null!!");
                    return;
                }

                if (presenter != null) {
                    presenter.onPaySelected(cfg.type, selectedMoney, createPayBundle());
                    StatRemark.insertPage(context, "113", "11306");
                }
            }
        } else if (view.getId() == R.id.paymethod_1) {

            // Shows the reward tip again when button 0 carries a reward, and then makes this
            // button the only selected one.
            Config tag = (Config) payMethodButtons[0].getTag();
            if (tag != null && !TextUtils.isEmpty(tag.rewardDesc)) {
                rewardTip.setVisibility(View.VISIBLE);
            }
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            tag = (Config) payMethodButtons[0].getTag();
            if (R.id.paymethod_1 != view.getId() && tag != null && !TextUtils.isEmpty(tag.rewardDesc)) {
                rewardTip.setVisibility(View.INVISIBLE);
            }

            moneyEdit.clearFocus();
            Button tempButton;
            for (Button button : payMethodButtons) {
                tempButton = button;
                if (tempButton == view) {
                    tempButton.setSelected(true);
                } else {
                    tempButton.setSelected(false);
                }
            }

            // A button with no Config is sent by its label: the carrier label maps to type 9 and
            // any other label to type 4, both with amount 0 and no bundle.
            if (view.getTag() == null) {
                CharSequence name = ((TextView) view).getText();
                if (TextUtils.equals(name, context.getResources().getString(R.string.select_payment_unicom))) {
                    //选择联通支付
                    if (presenter != null) {
                        presenter.onPaySelected(9, 0, null);
                    }
                } else if (presenter != null) {
                    presenter.onPaySelected(4, 0, null);
                    StatRemark.insertPage(context, "112", "11307");
                }
            }

        } else if (id == R.id.paymethod_2 || id == R.id.paymethod_3 || id == R.id.paymethod_4 || id == R.id.paymethod_5 || id == R.id.paymethod_6 || id == R.id.paymethod_7 || id == R.id.paymethod_8 || id == R.id.paymethod_9) {

            // Works like the branch above, except that choosing any other method hides the reward
            // tip of button 0, and the null-tag case checks login first.
            if (scrollView != null) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
            Config tag = (Config) payMethodButtons[0].getTag();
            if (R.id.paymethod_1 != view.getId() && tag != null && !TextUtils.isEmpty(tag.rewardDesc)) {
                rewardTip.setVisibility(View.INVISIBLE);
            }

            moneyEdit.clearFocus();
            Button tempButton;
            for (Button button : payMethodButtons) {
                tempButton = button;
                if (tempButton == view)
                    tempButton.setSelected(true);
                else
                    tempButton.setSelected(false);
            }

            if (view.getTag() == null) {
                if (AppSettings.getInstance().isNeedLogin()) {
                    CommonUtil.startLogin(context);
                } else {

                    CharSequence name = ((TextView) view).getText();
                    if (TextUtils.equals(name, context.getResources().getString(R.string.select_payment_unicom))) {
                        //选择联通支付
                        if (presenter != null) {
                            presenter.onPaySelected(9, 0, null);
                        }
                    } else if (presenter != null) {
                        presenter.onPaySelected(4, 0, null);
                        StatRemark.insertPage(context, "112", "11307");
                    }
                }
            }
        }
    }

    /**
     * Appends the yuan suffix and sizes the digits at 15 and the suffix at 12, both scaled by
     * AppConfig.density. For example, with density 2.0, "200" gets 30 px digits and a 24 px
     * suffix.
     */
    private Spannable formatMoney(String money) {

        SpannableString spannable = new SpannableString(money + getStringRes(R.string.kk_yuan));
        spannable.setSpan(new AbsoluteSizeSpan((int) (15 * AppConfig.density)), 0, money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) (12 * AppConfig.density)), money.length(), money.length() + getStringRes(R.string.kk_yuan).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;

    }

    /**
     * Disables each tagged button whose moneyLimit is below the amount and re-enables the others;
     * buttons without a tag are left as they are. For example, amount 1000 with a selected button
     * limited to 500 unselects that button.
     */
    private void updatePayMethodsForAmount(int amount) {
        boolean needDeselect = false;
        Button button;
        Config tag;

        for (int i = 0; i < payMethodButtons.length; i++) {
            button = payMethodButtons[i];
            tag = (Config) button.getTag();
            if (tag != null) {
                if (tag.moneyLimit < amount) {
                    button.setEnabled(false);
                    if (button.isSelected()) {
                        button.setSelected(false);
                        needDeselect = true;
                    }
                } else {
                    button.setEnabled(true);
                }
            }
        }

        // When the selected button was unselected above, the first type 2 button is marked
        // selected. This sets only the state, so no click handler or presenter call runs.
        if (needDeselect) {
            for (int i = 0; i < payMethodButtons.length; i++) {
                button = payMethodButtons[i];
                tag = (Config) button.getTag();
                if (null != tag && tag.type == 2) {
                    button.setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Unselects the other presets, empties and resets the typed field, and then selects the view
     * with the given id.
     */
    private void selectMoneyButton(int id) {

        if (money10View.isSelected() && id != R.id.money_10)
            money10View.setSelected(false);
        if (money50View.isSelected() && id != R.id.money_50)
            money50View.setSelected(false);
        if (money100View.isSelected() && id != R.id.money_100)
            money100View.setSelected(false);
        if (money500View.isSelected() && id != R.id.money_500)
            money500View.setSelected(false);
        if (money1000View.isSelected() && id != R.id.money_1000)
            money1000View.setSelected(false);

        moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_nomal_shape));
        // Clearing the text runs the watcher with an empty string, which hides the commit button.
        moneyEdit.setText("");
        moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_474747));
        findView(id).setSelected(true);
    }

    /**
     * Returns the Config of the first selected button, or null when that button has no tag or no
     * button is selected; the charge branch treats null as an error.
     */
    @Override
    protected Config getSelectedPackage() {

        for (Button button : payMethodButtons) {
            if (button.isSelected()) {
                return (Config) button.getTag();
            }
        }

        return null;
    }

    /**
     * Any chosen amount shows the methods and the charge button and hides the banner, then hands
     * the amount to the base class.
     */
    @Override
    protected void selectMoney(int money) {
        payMethodsLayout.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);

        chargeButton.setVisibility(View.VISIBLE);
        CommonUtil.hideKeyboard(context, moneyEdit);

        super.selectMoney(money);
        StatRemark.insertPage(context, "113", "99");
    }

    /**
     * Removes leading zeros, shows the commit button while the user types, and caps the value at
     * maxMoney; text containing the yuan suffix is the formatted form and is skipped.
     */
    private TextWatcher moneyTextWatcher = new TextWatcher() {

        // Matches from the first non-zero character through the digits after it: "007" gives "7",
        // while "000" finds nothing and clears the field.
        private Pattern pattern = Pattern.compile("[^0]\\d*");
        // Set just before the watcher rewrites the text itself, so the nested call that the
        // rewrite triggers skips the zero stripping.
        private boolean skipNextChange = false;
        // The last text that stayed within maxMoney; its length becomes the caret position after a
        // capped value is written back.
        private String lastValidText = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            if (str.contains(getStringRes(R.string.kk_yuan))) {
                return;
            }

            // The right padding makes room for the commit button while it is shown.
            if (str.length() > 0) {
                commitButton.setVisibility(View.VISIBLE);
                moneyEdit.setPadding(0, 0, (int) (30 * AppConfig.density), 0);
            } else {
                commitButton.setVisibility(View.GONE);
                moneyEdit.setPadding(0, 0, 0, 0);
            }


            if (skipNextChange) {
                skipNextChange = false;
                return;
            }


            //前置0不显示
            if (str.startsWith("0")) {
                skipNextChange = true;

                Matcher matcher = pattern.matcher(str);
                if (matcher.find()) {
                    String group = matcher.group();
                    moneyEdit.setText(group);

                } else {
                    moneyEdit.setText("");
                }
            }

            // The field is read again instead of str, since the zero stripping above may have
            // replaced the text.
            String money = moneyEdit.getText().toString();
            if (!TextUtils.isEmpty(money)) {
                // Without a positive limit, no value is capped.
                if (maxMoney <= 0)
                    return;
                int fillMoney;
                try {
                    fillMoney = Integer.valueOf(money);
                } catch (NumberFormatException e) {
                    // Too long for an int, e.g. pasted: over any limit.
                    fillMoney = Integer.MAX_VALUE;
                }
                if (maxMoney > 0) {
                    if (fillMoney > maxMoney) {
                        CommonUtil.showMessage(context,
                                getFormattedString(R.string.kk_max_money_tip,
                                        maxMoney));
                        // Writing the limit back runs the watcher again, and that nested call
                        // records the limit as lastValidText. For example, with a limit of 5000,
                        // typing 60000 leaves "5000" with the caret at position 4.
                        moneyEdit.setText("" + maxMoney);
                        moneyEdit.setSelection(lastValidText.length());
                        return;
                    }
                }

                lastValidText = money;
            }
        }
    };

    /**
     * A root view shorter than 70% of AppConfig.fallbackWidth counts as the keyboard being open;
     * for example, with 1080 any height below 756 sets keyboardVisible.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (rootView.getHeight() < AppConfig.fallbackWidth * 0.7) {
                if (!keyboardVisible) {
                    keyboardVisible = true;
                }

            } else if (keyboardVisible) {
                keyboardVisible = false;
            }
        }
    };

    /**
     * Returns false so the EditText still handles the touch itself.
     */
    private View.OnTouchListener moneyEditTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // When the finger lifts, the field becomes an editable number again: one trailing
                // character is dropped if the yuan suffix is present, the presets are cleared, and
                // charging is disabled until the amount is committed.
                case MotionEvent.ACTION_UP:
                    String text = moneyEdit.getText().toString();
                    if (!TextUtils.isEmpty(text) && text.contains(getStringRes(R.string.kk_yuan))) {
                        int len = text.length() - 1;
                        if (len >= 0) {
                            text = text.substring(0, len);
                            // The rewritten text has no suffix, so the watcher shows the commit
                            // button again.
                            moneyEdit.setText(text);
                        }
                    }

                    money10View.setSelected(false);
                    money50View.setSelected(false);
                    money100View.setSelected(false);
                    money500View.setSelected(false);
                    money1000View.setSelected(false);
                    moneyEdit.requestFocus();
                    moneyEdit.setBackground(context.getResources().getDrawable(R.drawable.kk_money_selected_shape));
                    moneyEdit.setHintTextColor(context.getResources().getColor(R.color.kk_text_disable_gray));
                    chargeButton.setEnabled(false);

                    CommonUtil.showLoginCheck(context);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    break;
            }
            return false;
        }
    };

    /**
     * Success rebuilds the screen from the freshly loaded config; failure keeps the current screen
     * and shows a toast.
     */
    public void onDataLoaded(boolean success) {
        hideLoading();
        if (success) {
            loadConfig();
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_load_failed);
        }
    }

    /**
     * Removes the listener that addListeners attached, using the API 16 method name where it
     * exists and the older name otherwise.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= 16) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    public boolean isSelectingAmount() {
        return false;
    }

    /**
     * Preset values are sent to a click on the matching preset; zero and negative amounts are
     * ignored.
     */
    public void selectAmount(int amount) {
        if (amount > 0) {
            switch (amount) {
                case 10:
                    money10View.performClick();
                    break;

                case 50:
                    money50View.performClick();
                    break;

                case 100:
                    money100View.performClick();
                    break;

                case 500:
                    money500View.performClick();
                    break;

                case 1000:
                    money1000View.performClick();
                    break;

                default:
                    // Other amounts go through the typed path: the text is written in the
                    // formatted form, and the commit click strips the suffix and parses it. For
                    // example, 300 is selected if it does not exceed maxMoney.
                    moneyEdit.setText(formatMoney(String.valueOf(amount)));
                    commitButton.performClick();
                    break;
            }
        }
    }
}
