/*
 * Shows a grid of a user's props and fills it from several asynchronous presenter requests.
 * onCreate compares the "userid" extra with the signed-in user to set isSelf, which gates both
 * click listeners and filters some lists. refreshProps clears the adapter and starts the requests.
 * Each SnsView callback (showResult, showPropList, showFollows, showFans) appends its own part to
 * the shared adapter, then updateEmptyView switches between the grid and the empty layout, and
 * showError counts failures. Clicks dispatch on sortKey to presenter actions or shop web pages.
 * The nested LuckIdContinueDialog collects months and payment type, and its onContinue leads
 * through loadRoomStatus to showRoomStatus.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.sns.httpparser.ShowTimeMoneyParser;
import com.galmeto.meshow.room.struct.PropItem;

import java.util.ArrayList;
import java.util.List;

@MvpBinding
public class PropsListActivity extends BaseMvpActivity<SnsView, SnsPresenter> implements SnsView {
    private final String TAG = PropsListActivity.class.getSimpleName();

    private PropsAdapter adapter;
    private GridView propsGrid;
    private ProgressBar progressBar;
    private TextView errorInfo;

    private long userId;
    private PhotoAlbum user;
    /**
     * Raised by showError and reset to 0 by refreshProps, so the failure threshold in
     * checkLoadFailed counts afresh for each refresh.
     */
    private int failCount = 0;
    int loadState = 0;
    /**
     * Set once in onCreate. Both click listeners ignore clicks when it is false, and several
     * callbacks append or change state only when it is true.
     */
    private boolean isSelf = false;
    /**
     * Taken from the count of the showFans item with id 1, and passed to LuckIdContinueDialog as
     * its luck balance. showRoomStatus lowers it by payMonths * 4 after a luck-paid renewal: for
     * example 20 - 3 * 4 = 8.
     */
    private int remainingLuck = 0;
    /**
     * 使用、装备道具点击监听器
     */
    private OnClickListener onUseClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a PropItem. A missing tag, or any click on another
            // user's page, is a no-op.
            PropItem propItem = (PropItem) v.getTag();
            if (propItem == null || !isSelf) {
                return;
            }
            // Dispatch by sortKey: 5 sets or cancels a car, 2 calls toggleSetting (answered in
            // onToggled), 3 sets or cancels a luck id through handleProp, and 4 asks for medal
            // relation data (answered in showRelation). Any other key does nothing.
            switch (propItem.sortKey) {
                case 5:
                    // An item with leftTime 0 is ignored. useState 2 (not in use) sets this car,
                    // and useState 1 (in use) sends -1, which onFollowed treats as a cancel.
                    if (propItem.leftTime != 0) {
                        if (propItem.useState == 2) {
                            presenter.followUser(propItem.carId);
                        } else if (propItem.useState == 1) {
                            presenter.followUser(-1L);
                        }
                    }
                    break;
                case 2:
                    presenter.toggleSetting();
                    break;
                case 3:
                    handleProp(propItem);
                    break;
                case 4:
                    // Items with medalType 2 start no request. Every other medal sends its medalId
                    // so showRelation can find it again.
                    if (propItem.medalType != 2) {
                        presenter.loadRelation(propItem.medalId);
                    }
                    break;
            }
        }

    };

    /**
     * 购买道具点击监听器
     */
    private OnClickListener onBuyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PropItem propItem = (PropItem) v.getTag();
            if (propItem == null || !isSelf) {
                return;
            }

            // sortKey 1 opens the VIP shop page with propId appended to the base URL, and sortKey
            // 3 opens the renewal dialog. Both web pages here use request code 1, so
            // onActivityResult reloads the list when they return.
            switch (propItem.sortKey) {
                case 1:
                    Intent vipIntent = new Intent(PropsListActivity.this, ActionWebview.class);
                    vipIntent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_BUY_VIP.getUrl()
                            + propItem.propId);
                    vipIntent.putExtra("ActionWebview.title", getString(R.string.kk_kktv_shop_title));
                    startActivityForResult(vipIntent, 1);
                    break;
                case 3:
                    showContinueDialog(propItem);
                    break;
                default:
                    break;
            }

            // Runs after the switch, because sortKey 5 falls into the default branch above. Only
            // cars flagged canRenew open the car shop page, and the URL is the base URL followed
            // by carId.
            if (5 == propItem.sortKey && propItem.canRenew) {
                Intent intent = new Intent(PropsListActivity.this, ActionWebview.class);
                intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_BUY_CAR.getUrl()
                        + propItem.carId);
                intent.putExtra("ActionWebview.title", getString(R.string.kk_kktv_shop_title));
                startActivityForResult(intent, 1);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_props);

        // A missing extra gives -1. It is then compared with the signed-in user's id to decide
        // isSelf.
        userId = getIntent().getLongExtra("userid", (long) -1);
        if (userId == AppSettings.getInstance().getUserId()) {
            isSelf = true;
            // The own page reuses the cached album, so refreshProps can build the VIP and medal
            // items at once instead of calling loadUserInfo.
            user = AppSettings.getInstance().getPhotoAlbum();
            title(R.string.kk_my_props);
        } else {
            isSelf = false;
            user = null;
            title(R.string.kk_its_pros);
        }
        initViews();

    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // These no-data views must be found before refreshProps runs, because updateEmptyView
        // reads them on the first pass.
        mNoDataLayout = findViewById(R.id.no_data_layout);
        mNoDataTxt = findViewById(R.id.no_data_txt);
        mGoToShopBtn = findViewById(R.id.go_to_shop);
        mGoToShopBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shopIntent = new Intent(PropsListActivity.this, ActionWebview.class);
                shopIntent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl());
                shopIntent.putExtra("ActionWebview.title", getString(R.string.kk_kktv_shop_title));
                startActivity(shopIntent);
            }
        });
        propsGrid = findViewById(R.id.props_list);
        // The adapter's wear hook receives the use listener and its use hook receives the buy
        // listener. The adapter is built with userId.
        adapter = new PropsAdapter(PropsListActivity.this, userId);
        adapter.setWearClickListener(onUseClickListener);
        adapter.setUseClickListener(onBuyClickListener);
        propsGrid.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorInfo = (TextView) findViewById(R.id.error_info);

        // The loading text and spinner stay visible until a callback with data, updateEmptyView or
        // checkLoadFailed hides them.
        errorInfo.setText(R.string.kk_loading);
        progressBar.setVisibility(View.VISIBLE);
        errorInfo.setVisibility(View.VISIBLE);

        // Must come last: refreshProps touches the adapter, grid, progress bar and error view that
        // are set up above.
        refreshProps();
    }

    private void showContinueDialog(final PropItem prop) {
        // Renewal needs a positive luckId and luckIdType 1, 3 or 4; other items never open the dialog.
        if (prop == null || prop.luckId <= 0) { // luckId 无效
            return;
        }
        if (prop.luckIdType != 1 && prop.luckIdType != 3 && prop.luckIdType != 4) {
            return;
        }
        // The current remainingLuck is copied into the dialog when it opens. Later changes to the
        // field do not reach a dialog that is already built.
        LuckIdContinueDialog dialog = new LuckIdContinueDialog(this, prop, remainingLuck);
        dialog.setOnContinueListener(new LuckIdContinueDialog.OnContinueListener() {
            @Override
            public void onContinue(long luckId, int payMonths, boolean useXiubi) {
                // The luckId argument is not used; prop.luckId is sent instead. The boolean
                // becomes 1 or 0, which is what showRoomStatus branches on.
                presenter.loadRoomStatus(prop.luckId, payMonths, useXiubi ? 1 : 0);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show(findViewById(R.id.root));
        }
    }

    private void handleProp(PropItem propItem) {
        // useState 2 asks the presenter to set this luck id, and the reply arrives in onPropSent.
        // useState 1 asks to cancel it, and the reply arrives in onPropNotice. Other states are
        // ignored.
        if (propItem.useState == 2) {
            presenter.sendProp(propItem);
        } else if (propItem.useState == 1) {
            presenter.sendPropNotice(propItem);
        }
    }

    /**
     * 刷新用户道具项目
     */
    private void refreshProps() {
        failCount = 0;
        loadState = 0;
        if (adapter != null) {
            // Each data callback appends rather than replaces, so the adapter must be emptied
            // first or a reload would show duplicates.
            adapter.clearData();
        }

        // On another user's page user is null, so the album is fetched and showResult builds the
        // VIP and medal items. Once showResult has stored it, later refreshes build those items
        // locally.
        if (user == null) {
            presenter.loadUserInfo(userId);
        } else {
            List<PropItem> l = new ArrayList<PropItem>();
            addVipItem(l);
            addMedalItems(l);
            if (!l.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                errorInfo.setVisibility(View.GONE);
                propsGrid.setVisibility(View.VISIBLE);
                adapter.appendData(l);
            }

            updateEmptyView();
        }

        // Room settings are requested for both pages, whichever branch ran above.
        presenter.loadRoomSetting(userId);

        // Fans (ticket) data is requested only for the user's own page, which skips the user info
        // request, so both pages make three requests.
        if (isSelf) {
            presenter.loadFans(userId);
        }

        presenter.loadFollows(userId);
    }

    private void addMedalItems(List<PropItem> list) {
        if (user != null) {
            // Medals come first, then badges, in one list. Items with medalType 1 are left out.
            // Example: two medals and one badge, one of them of type 1, yield two items.
            ArrayList<UserMedal> meds = new ArrayList<UserMedal>();
            if (user.getMedals() != null && user.getMedals().size() > 0) {
                meds.addAll(user.getMedals());
            }
            if (user.getBadges() != null && user.getBadges().size() > 0) {
                meds.addAll(user.getBadges());
            }
            if (meds == null || meds.isEmpty()) {
                return;
            }
            for (UserMedal userMedal : meds) {
                if (userMedal != null && userMedal.getMedalType() != 1) {
                    PropItem p = new PropItem(4);
                    p.name = userMedal.getName();
                    // The grey image URL is used for every medal item, whatever its state.
                    p.image = userMedal.getGrayImageUrl();
                    p.leftTime = userMedal.getExpireTime();
                    p.medalType = userMedal.getMedalType();
                    p.medalId = userMedal.getId();
                    p.maxLevel = userMedal.getMaxLevel();
                    list.add(p);
                }
            }
        }
    }

    private void addUserMedals(List<PropItem> list, MedalListParser parser, long medalId) {
        if (parser != null) {
            // Worn medals come before unworn ones. The entry whose id matches the clicked medalId
            // shows one of two messages, chosen by whether its maxLevel is 1, and every eligible
            // entry is rebuilt just as addMedalItems does.
            ArrayList<UserMedal> meds = new ArrayList<UserMedal>();
            if (parser.wearMedals != null && parser.wearMedals.size() > 0) {
                meds.addAll(parser.wearMedals);
            }
            if (parser.noWearMedals != null && parser.noWearMedals.size() > 0) {
                meds.addAll(parser.noWearMedals);
            }
            if (meds == null || meds.isEmpty()) {
                return;
            }
            for (UserMedal userMedal : meds) {
                if (userMedal.getId() == medalId) {
                    if (userMedal.getMaxLevel() == 1) {
                        CommonUtil.showMessage(this, getString(R.string.kk_areadly_weared));
                    } else {
                        CommonUtil.showMessage(this, getString(R.string.kk_areadly_unweared));
                    }
                }
                if (userMedal != null && userMedal.getMedalType() != 1) {
                    PropItem p = new PropItem(4);
                    p.name = userMedal.getName();
                    p.image = userMedal.getGrayImageUrl();
                    p.leftTime = userMedal.getExpireTime();
                    p.medalType = userMedal.getMedalType();
                    p.medalId = userMedal.getId();
                    p.maxLevel = userMedal.getMaxLevel();
                    list.add(p);
                }
            }
        }
    }

    private void addVipItem(List<PropItem> list) {
        // Only the own page with a non-zero VIP level gets a VIP item. Its remaining time is the
        // album's VIP expiry time.
        if (user != null && isSelf && user.getVipLevel() != 0) {
            PropItem p = new PropItem(2);
            p.leftTime = user.getVipExpireTime();
            list.add(p);
        }
    }

    private void checkLoadFailed() {
        // The error view is shown only after a fixed number of failures: 3 on either page.
        // Because the check uses == and not >=, a further failure past that
        // count shows nothing new.
        if (failCount == 3) {
            errorInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            propsGrid.setVisibility(View.GONE);
            errorInfo.setText(R.string.kk_get_prop_failed);
        }
    }

    @Override
    protected void onResume() {
        // The page name is assigned before super.onResume() is called.
        BaseActivityCallback.pageName = "134";
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is used by both shop pages opened from the buy listener. The list reloads
        // whatever resultCode is returned. The go-to-shop button uses startActivity, so it does
        // not trigger a reload.
        switch (requestCode) {
            case 1:
                refreshProps();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and cancels its requests, then drops the reference. showRoomStatus
        // and showRelation check for null before they use it.
        if (adapter != null) {
            adapter.release();
            adapter.cancelRequest();
            adapter = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onFollowed(long target) {
        // The target is -1 when the use listener cancelled the current car. Any other value is the
        // car id that was set, and that choice also picks the toast text.
        adapter.updateCarState(target, 0);
        final int id = target == -1L ? R.string.kk_car_cancel_success : R.string.kk_car_set_success;
        CommonUtil.showShortToastById(this, id);
    }

    @Override
    public void onPropSent(final PropItem prop) {
        // The new luck id, its type and its icon type are stored in AppSettings, and the adapter
        // marks that id as in use.
        final int luckId = prop.luckId;
        CommonUtil.showMessage(this, getString(R.string.kk_luck_set, luckId));
        AppSettings.getInstance().setLuckId(prop.luckId);
        AppSettings.getInstance().setLuckType(prop.luckIdType);
        AppSettings.getInstance().setLuckIconType(prop.iconType);
        adapter.updateLuckIdState(luckId, 0);
    }

    @Override
    public void onPropNotice(PropItem prop) {
        // Only the own page clears the stored luck id, type and icon type, by setting all three to
        // 0, and resets the adapter's luck id state.
        if (isSelf) {
            CommonUtil.showMessage(this, getString(R.string.kk_luck_cancel, prop.luckId));
            AppSettings.getInstance().setLuckId(0);
            AppSettings.getInstance().setLuckType(0);
            AppSettings.getInstance().setLuckIconType(0);
            adapter.updateLuckIdState(0, 0);
        }
    }

    /**
     * 展示用户信息
     */
    @Override
    public void showResult(PhotoAlbum album) {
        // Storing the album means a later refreshProps, for example after a shop page returns,
        // takes the local branch and does not request user info again.
        user = album;
        List<PropItem> l = new ArrayList<PropItem>();
        addVipItem(l);
        addMedalItems(l);
        if (!l.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            propsGrid.setVisibility(View.VISIBLE);
            adapter.appendData(l);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Decides from the adapter's count at call time. Because results arrive in separate
        // callbacks, the empty layout can appear and then be replaced once a later callback
        // appends items. Only the own page offers the shop button.
        if (adapter.getCount() == 0) {
            errorInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            propsGrid.setVisibility(View.GONE);

            if (isSelf) {
                mNoDataTxt.setText(R.string.kk_no_pros_self);
                mGoToShopBtn.setVisibility(View.VISIBLE);
            } else {
                mNoDataTxt.setText(R.string.kk_no_pros_him);
                mGoToShopBtn.setVisibility(View.GONE);
            }
        } else {
            propsGrid.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPropList(ArrayList<PropItem> list) {
        // A null list counts as a failed load and shows the failure text, but it does not raise
        // failCount. An empty list only re-runs updateEmptyView.
        if (list == null) {
            DebugLog.error(TAG, "get my props failed->on error data");
            CommonUtil.showShortToastById(this, R.string.kk_get_prop_failed);
            errorInfo.setText(R.string.kk_get_prop_failed);
        } else {
            if (list != null && list.size() > 0) {
                errorInfo.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                propsGrid.setVisibility(View.VISIBLE);
                if (isSelf) {
                    adapter.appendData(list);
                } else {
                    // On another user's page, null entries and items with sortKey 7 are dropped
                    // before the list is appended.
                    List<PropItem> list2 = new ArrayList<PropItem>();
                    for (PropItem propItem : list) {
                        if (propItem != null && propItem.sortKey != 7) {
                            list2.add(propItem);
                        }
                    }
                    adapter.appendData(list2);
                }
            }
            updateEmptyView();
        }
    }

    @Override
    public void showRoomStatus(int roomSource, int payMonths, int useXiubi, ShowTimeMoneyParser showTimeMoneyParser) {

        try {
            // useXiubi 0 means the renewal was paid from the luck balance, so remainingLuck drops
            // by payMonths * 4. useXiubi 1 stores the returned showMoney balance. Any exception,
            // such as a null parser, is caught and skips the success toast.
            if (useXiubi == 0) {
                long endTime = showTimeMoneyParser.endTime;
                if (adapter != null) {
                    adapter.updateCountdown(roomSource, endTime, payMonths, 0);
                }
                remainingLuck = remainingLuck - payMonths * 4;
                showTimeMoneyParser.releaseJson();
            } else if (useXiubi == 1) {
                long endTime = showTimeMoneyParser.endTime;
                long showMoney = showTimeMoneyParser.showMoney;
                AppSettings.getInstance().setShowMoney(showMoney);
                if (adapter != null) {
                    adapter.updateCountdown(roomSource, endTime, payMonths, 1);
                }
                showTimeMoneyParser.releaseJson();
            }
            CommonUtil.showShortToastById(this, R.string.coutinues_xiubi_success_tips);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onToggled() {
        // Reads the mystery flag after the toggle has completed to choose the toast, then tells
        // the adapter the request is done.
        if (AppSettings.getInstance().isMystery()) {
            CommonUtil.showShortToastById(this, R.string.kk_make_invisible_text);
        } else {
            CommonUtil.showShortToastById(this, R.string.kk_make_visible_text);
        }
        adapter.onRequestFinished();
    }

    @Override
    public void showRelation(MedalListParser parser, long medalId) {
        // Only a response with code 0 rebuilds the medal items. The rebuilt list goes to
        // refreshData rather than appendData, and nothing is passed when the list is empty.
        if (parser.getCode() == 0 && adapter != null) {
            List<PropItem> l = new ArrayList<PropItem>();
            addUserMedals(l, parser, medalId);
            if (!l.isEmpty()) {
                adapter.refreshData(l);
            }
        }
    }

    @Override
    public void showFollows(LuckIdParser parser) {
        // When the own page gets no luck ids back while AppSettings still counts some, the stored
        // luck id is reset to 0. The list is appended to the adapter in either case.
        List<PropItem> list = parser.luckIdList;
        if (list != null && list.size() > 0) {
            propsGrid.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            updateEmptyView();
        } else {
            if (isSelf && AppSettings.getInstance().getLuckCount() > 0) {
                AppSettings.getInstance().setLuckId(0);
            }
        }
        adapter.appendData(list);
    }

    @Override
    public void showFans(IdTicketParser parser) {
        // The spinner and error text are hidden whatever the page. Only the own page reads the
        // balance from the first item with id 1 and appends the list.
        List<PropItem> list = parser.propList;
        propsGrid.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorInfo.setVisibility(View.GONE);
        if (isSelf) {
            for (PropItem propItem : list) {
                if (propItem.id == 1) {
                    remainingLuck = propItem.count;
                    break;
                }
            }
            adapter.appendData(list);
            updateEmptyView();
        }
    }

    @Override
    public void showError() {
        // Each failed request adds one. checkLoadFailed reacts only when the count reaches its
        // threshold.
        failCount = failCount + 1;
        checkLoadFailed();
    }

    /**
     * 显灵续费对话框
     */
    static class LuckIdContinueDialog {

        /**
         * Popup for renewing a luck id. The month choice and payment type live in payMonths and
         * useXiubi, and updatePayOptions keeps the prices, icons and confirm button in step with
         * them.
         */
        private Context context;
        private PropItem prop;
        PopupWindow popupWindow;
        private View dialogView;
        OnContinueListener listener;
        /**
         * The luck balance at the time the dialog opened. updatePayOptions compares it with
         * renewTicket * payMonths.
         */
        private int luckBalance;
        private int payMonths;
        private boolean useXiubi;

        public LuckIdContinueDialog(Context context, PropItem prop, int luckBalance) {
            this.context = context;
            this.prop = prop;
            this.luckBalance = luckBalance;
            initDialog();
            // initDialog must run first because the popup wraps dialogView. The window is
            // focusable and can be dismissed by touching outside it.
            popupWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }

        /**
         * Gives a month tab either the selected look (filled background and light text) or the
         * unselected grey look. The drawable is chosen together with the selected state.
         */
        public void setTabSelected(TextView textView, boolean selected) {
            if (selected) {

                textView.setSelected(true);
                textView.setTextColor(0xffffffff);
                textView.setBackground(ResUtil.getDrawableById(R.drawable.kk_solid_ff8400_radius_2_btn));
            } else {
                textView.setSelected(false);
                textView.setTextColor(ResUtil.getColor2(R.color.kk_aaaaaa));
                textView.setBackground(ResUtil.getDrawableById(R.drawable.kk_bg_with_corner_aaaaaa));
            }
        }

        /**
         * 初始化对话框
         */
        private void initDialog() {
            // Inflated without a parent, so layout params are set on the view explicitly below.
            dialogView = LayoutInflater.from(context).inflate(R.layout.kk_props_luckid_continue_dialog, null);

            dialogView.findViewById(R.id.close_btn).setOnClickListener(
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }

                        }
                    });
            dialogView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            // 靓号数
            final TextView luckIdView = (TextView) dialogView.findViewById(R.id.lucky_id);

            // 一个月
            final TextView oneMonth = (TextView) dialogView.findViewById(R.id.one_mouth);
            // The dialog opens on one month, paid with Xiubi. The final updatePayOptions call may
            // switch the payment type if the luck balance is too low.
            setTabSelected(oneMonth, true);
            payMonths = 1;
            // 三个月
            final TextView threeMonth = (TextView) dialogView.findViewById(R.id.three_mouth);
            threeMonth.setSelected(false);
            // 六个月
            final TextView sixMonth = (TextView) dialogView.findViewById(R.id.six_mouth);
            sixMonth.setSelected(false);
            // 十二个月
            final TextView twelveMonth = (TextView) dialogView.findViewById(R.id.twelve_mouth);
            twelveMonth.setSelected(false);
            // 秀币支付
            final TextView xiubiPay = (TextView) dialogView.findViewById(R.id.xiubi_pay);
            // 秀币余额
            final TextView overXiubi = (TextView) dialogView.findViewById(R.id.over_xiubi);
            // 秀币按钮
            final ImageView xiubiIcon = (ImageView) dialogView.findViewById(R.id.xiubi_icon);
            useXiubi = true;
            setPayTypeSelected(xiubiIcon, true);
            // 靓号付款
            final TextView luckPay = (TextView) dialogView.findViewById(R.id.luck_pay);
            // 靓号余额
            final TextView overLuck = (TextView) dialogView.findViewById(R.id.over_luck);
            // 靓号按钮
            final ImageView luckIcon = (ImageView) dialogView.findViewById(R.id.luck_icon);
            setPayTypeSelected(luckIcon, false);

            // 续费按钮
            final Button sureButton = (Button) dialogView.findViewById(R.id.sure_btn);

            // The id's background follows iconType 1 to 4, and any other value keeps orange. Ids
            // not lit (light not equal to 1) get a greyscale drawable and dark text.
            if (prop.luckIdType == 1 || prop.luckIdType == 3 || prop.luckIdType == 4) {
                Drawable luckIdBgDrawable = ResUtil.getDrawableById(R.drawable.kk_lucky_id_orange_bg);
                int bgId = R.drawable.kk_lucky_id_orange_bg;
                if (prop.iconType == 1) {
                    luckIdBgDrawable = ResUtil.getDrawableById(R.drawable.kk_lucky_id_black_bg);
                    bgId = R.drawable.kk_lucky_id_black_bg;
                } else if (prop.iconType == 2) {
                    luckIdBgDrawable = ResUtil.getDrawableById(R.drawable.kk_lucky_id_purple_bg);
                    bgId = R.drawable.kk_lucky_id_purple_bg;
                } else if (prop.iconType == 3) {
                    luckIdBgDrawable = ResUtil.getDrawableById(R.drawable.kk_lucky_id_red_bg);
                    bgId = R.drawable.kk_lucky_id_red_bg;
                } else if (prop.iconType == 4) {
                    luckIdBgDrawable = ResUtil.getDrawableById(R.drawable.kk_lucky_id_orange_bg);
                    bgId = R.drawable.kk_lucky_id_orange_bg;
                }
                if (luckIdBgDrawable != null) {
                    if (prop.light != 1) {
                        CommonUtil.toGrayscale(luckIdBgDrawable);
                        luckIdView.setTextColor(ResUtil.getColor2(R.color.kk_luckid_darkgraw));
                        // setBackground exists only from Jelly Bean on, so older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            luckIdView.setBackgroundDrawable(luckIdBgDrawable);
                        } else {
                            luckIdView.setBackground(luckIdBgDrawable);
                        }
                    } else {
                        luckIdView.setTextColor(ResUtil.getColor2(R.color.kk_fffcf0));
                        luckIdView.setBackgroundResource(bgId);
                    }
                }
            }
            luckIdView.setText(String.valueOf(prop.luckId));
            // Each month tab selects itself, clears the other three, sets payMonths and calls
            // updatePayOptions so prices and the button follow the new total.
            oneMonth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSelected(oneMonth, true);
                    setTabSelected(threeMonth, false);
                    setTabSelected(sixMonth, false);
                    setTabSelected(twelveMonth, false);
                    payMonths = 1;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            threeMonth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSelected(oneMonth, false);
                    setTabSelected(threeMonth, true);
                    setTabSelected(sixMonth, false);
                    setTabSelected(twelveMonth, false);
                    payMonths = 3;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            sixMonth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSelected(oneMonth, false);
                    setTabSelected(threeMonth, false);
                    setTabSelected(sixMonth, true);
                    setTabSelected(twelveMonth, false);
                    payMonths = 6;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            twelveMonth.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    setTabSelected(oneMonth, false);
                    setTabSelected(threeMonth, false);
                    setTabSelected(sixMonth, false);
                    setTabSelected(twelveMonth, true);
                    payMonths = 12;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            // The Xiubi balance is read from AppSettings, while the luck balance is the value
            // passed to the constructor.
            overXiubi.setText(ResUtil.getFormattedString(R.string.kk_prop_over_xiubi,
                    AppSettings.getInstance().getXiubiBalance()));
            overLuck.setText(ResUtil.getFormattedString(R.string.kk_prop_over_luck, luckBalance));

            // Choosing a payment type only sets useXiubi. updatePayOptions can still force Xiubi
            // when the luck balance is short.
            xiubiIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLog.debug("dev", "payType money=true");
                    useXiubi = true;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            luckIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DebugLog.debug("dev", "payType money=false");
                    useXiubi = false;
                    updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
                }
            });

            // Sets the initial prices and binds the confirm button before the popup is first
            // shown.
            updatePayOptions(xiubiPay, luckPay, sureButton, xiubiIcon, luckIcon);
        }


        /**
         * Rebinds the confirm button on every option change. With Xiubi it needs a balance of at
         * least renewPrice * payMonths: a price of 30 for 3 months needs 90. When short, the
         * button sends guests to login and others to payment methods, and the popup stays open.
         */
        private void updateContinueButton(Button sureButton) {
            if (useXiubi) {
                if (AppSettings.getInstance().getXiubiBalance() >= prop.renewPrice * payMonths) {
                    sureButton.setText(ResUtil.getStringById(R.string.kk_prop_continue));
                    sureButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onContinue(prop.luckId, payMonths, useXiubi);
                            }
                            popupWindow.dismiss();
                        }
                    });
                } else {
                    sureButton.setText(ResUtil.getStringById(R.string.kk_prop_un_continue));
                    sureButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (AppSettings.getInstance().isGuest()) {
                                CommonUtil.startLogin(context);
                            } else{
                                CommonSettings.getInstance().setPendingTag("100");
                                CommonUtil.startPaymentMethods(context);
                            }
                        }
                    });
                }


            } else {
                // Paying with luck always confirms here, because updatePayOptions has already
                // switched to Xiubi when the luck balance cannot cover the total.
                sureButton.setText(ResUtil.getStringById(R.string.kk_prop_continue));
                sureButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onContinue(prop.luckId, payMonths, useXiubi);
                        }
                        popupWindow.dismiss();
                    }
                });
            }
        }

        private void updatePayOptions(TextView xiubiPay, TextView luckPay, Button sureButton,
                                      ImageView xiubiIcon,
                                      ImageView luckIcon) {
            // When luck cannot cover renewTicket * payMonths, Xiubi is forced and the luck price
            // is greyed out. Example: a balance of 8 and a ticket of 4 for 3 months needs 12, so
            // Xiubi is chosen. Otherwise the texts and icons follow the current useXiubi.
            if (luckBalance < prop.renewTicket * payMonths) {
                useXiubi = true;
                xiubiPay.setText(Html.fromHtml(ResUtil.getFormattedString(R.string.kk_prop_xiubi_pay_selected,
                        String.valueOf(prop.renewPrice * payMonths))));
                luckPay.setText(ResUtil.getFormattedString(R.string.kk_prop_luck_pay_nomal,
                        String.valueOf(prop.renewTicket * payMonths)));
                luckPay.setTextColor(context.getResources().getColor(R.color.kk_cccccc));
                setPayTypeSelected(xiubiIcon, true);
                setPayTypeSelected(luckIcon, false);
            } else {
                if (useXiubi) {
                    xiubiPay.setText(Html.fromHtml(ResUtil.getFormattedString(R.string.kk_prop_xiubi_pay_selected,
                            String.valueOf(prop.renewPrice * payMonths))));
                    luckPay.setText(ResUtil.getFormattedString(R.string.kk_prop_luck_pay_nomal,
                            String.valueOf(prop.renewTicket * payMonths)));
                    luckPay.setTextColor(context.getResources().getColor(R.color.kk_474747));
                    setPayTypeSelected(xiubiIcon, true);
                    setPayTypeSelected(luckIcon, false);
                } else {
                    xiubiPay.setText(ResUtil.getFormattedString(R.string.kk_prop_xiubi_pay_nomal,
                            String.valueOf(prop.renewPrice * payMonths)));

                    luckPay.setText(Html.fromHtml(ResUtil.getFormattedString(R.string.kk_prop_luck_pay_selected,
                            String.valueOf(prop.renewTicket * payMonths))));
                    setPayTypeSelected(xiubiIcon, false);
                    setPayTypeSelected(luckIcon, true);
                }
            }
            // Must run after useXiubi may have been forced above, so the button matches the final
            // payment type.
            updateContinueButton(sureButton);
        }

        /**
         * Swaps the icon between the selected and unselected payment drawables along with the
         * view's selected state.
         */
        private void setPayTypeSelected(ImageView payType, boolean isSelected) {
            if (isSelected) {
                payType.setSelected(true);
                payType.setImageResource(R.drawable.kk_luckid_paytype_select);
            } else {
                payType.setSelected(false);
                payType.setImageResource(R.drawable.kk_luckid_paytype_unselect);
            }

        }

        public void setOnContinueListener(OnContinueListener listener) {
            this.listener = listener;
        }

        public interface OnContinueListener {
            void onContinue(long luckId, int payMonths, boolean useXiubi);
        }

        public void show(View root) {
            // Anchored to the bottom of root. The y offset is minus the content view's height,
            // which is 0 if that view has not yet been laid out.
            popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, -popupWindow.getContentView().getHeight());
        }

        /**
         * Reports false when no popup exists.
         */
        public boolean isShowing() {
            return popupWindow != null ? popupWindow.isShowing() : false;
        }
    }

    /**
     * Assigned in initViews and switched only by updateEmptyView.
     */
    private View mNoDataLayout;
    private TextView mNoDataTxt;
    private View mGoToShopBtn;
}
