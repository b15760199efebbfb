/*
 * Shows a lottery panel in rooms whose source is 19. It inflates the panel once, fetches the
 * lottery info and the user's encrypted account, and opens a web page built from both when the
 * panel or its buy button is tapped. Room events drive it in order: onBeforeNewRoom clears the
 * state, onNewRoom opens the panel and starts the fetches, and page shown or hidden picks which of
 * two faces refreshLottery draws. The fetch callback, the page handlers and the keyboard handlers
 * share the lotteryOpen, paused, loaded and keyboardShown flags to decide whether the body is
 * visible.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.EncryptAccountRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.EncryptAccount;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.LotteryInfoRequest;
import com.galmeto.meshow.room.struct.LotteryInfo;

public class LotteryManager extends BaseRoomPresenter implements RoomEventListener.PageListener, RoomEventListener.StateListener {

    /**
     * True only while the current room has source 19. The lottery reply, the page handlers and the
     * keyboard handlers leave the panel alone while it is false.
     */
    private boolean lotteryOpen = false;
    private View rootView;
    private long roomId;
    private Context context;
    private ViewStub lotteryStub;
    private TextView oneTitleView;
    private TextView twoTitleView;
    private TextView buyButton;
    private RelativeLayout lotteryBody;
    private ImageView lotteryImg;
    private LotteryInfo lotteryInfo;
    /**
     * -1 means no user. loadAccountInfo sends a request only for ids above zero.
     */
    private long targetUserId = -1;
    /**
     * Filled by loadAccountInfo and put into the lottery page URL. It is null for visitors and
     * after a reset or a clear.
     */
    private String accountToken;
    private String accountUserId;
    private String bannerUrl;
    /**
     * Set by onPageHidden and cleared by onPageShown. It selects the start face, which shows the
     * buy button, over the sales-time face.
     */
    private boolean paused = false;
    /**
     * Set once lottery info arrives. onKeyboardHidden shows the body again only after that.
     */
    private boolean loaded;
    private boolean keyboardShown;

    public LotteryManager(Context context, View rootView, long roomId) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        initViews();
    }

    private void initViews() {
        if (lotteryStub == null) {
            // The stub is null on the first call, so it is inflated. The inflated layout takes the
            // stub's place, which is why the views below are looked up from rootView.
            lotteryStub = (ViewStub) rootView.findViewById(R.id.kk_room_lottery_view);
            lotteryStub.inflate();
        } else lotteryStub.setVisibility(View.VISIBLE);
        lotteryBody = (RelativeLayout) rootView.findViewById(R.id.lottery_body);
        lotteryImg = (ImageView) rootView.findViewById(R.id.lottery_img);
        oneTitleView = (TextView) rootView.findViewById(R.id.one_title_tv);
        twoTitleView = (TextView) rootView.findViewById(R.id.two_title_tv);
        buyButton = (TextView) rootView.findViewById(R.id.buy_btn);
        // The buy button starts hidden. Only the paused face of refreshLottery shows it.
        buyButton.setVisibility(View.GONE);
        loaded = false;
        keyboardShown = false;
        // The buy button and the whole body share one listener, so both open the same lottery
        // page.
        buyButton.setOnClickListener(clickListener);
        lotteryBody.setOnClickListener(clickListener);
    }


    private void refreshLottery() {
        if (lotteryInfo == null) {
            return;
        }
        // After onPageHidden the redraw shows the start icon, the two fixed titles and the buy
        // button. After onPageShown it shows the end icon, the sales-time title and
        // lotteryContent. An empty lotteryContent leaves the second title with its previous text.
        if (paused) {
            if (!TextUtils.isEmpty(lotteryInfo.startIcon))
                Glide.with(context.getApplicationContext()).load(lotteryInfo.startIcon).asBitmap().into(lotteryImg);
            oneTitleView.setText(context.getString(R.string.kk_lottery_sports));
            twoTitleView.setText(context.getString(R.string.kk_lottery_public_welfare));
            buyButton.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(lotteryInfo.endIcon))
                Glide.with(context.getApplicationContext()).load(lotteryInfo.endIcon).asBitmap().into(lotteryImg);
            oneTitleView.setText(context.getString(R.string.kk_lottery_sales_time));
            if (!TextUtils.isEmpty(lotteryInfo.lotteryContent)) twoTitleView.setText(lotteryInfo.lotteryContent);
            buyButton.setVisibility(View.GONE);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The URL combines the banner address from the lottery info with the account from
            // loadAccountInfo; until those arrive, the fields are null. If the result is empty or
            // null, the tap does nothing.
            String url = CommonUtil.buildRoomUrl(bannerUrl, accountUserId, accountToken, roomId);
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.url", url);
                intent.putExtra("ActionWebview.title", context.getString(R.string.kk_h5_lottery_title));
                intent.putExtra("ActionWebview.isShowH5Title", true);
                intent.putExtra("roomId", roomId);
                context.startActivity(intent);
            }
        }
    };

    public void loadLotteryInfo() {
        TaskRegistry.getInstance().submit(new LotteryInfoRequest(context, new ResultCallback<GenericParser<LotteryInfo>>() {
            @Override
            public void onResult(GenericParser<LotteryInfo> result) throws Exception {

                // lotteryOpen is read when the reply arrives, not when the request was sent. A
                // reply that lands after a switch to a room of another source, or after a reset,
                // is dropped.
                if (result.isSuccess() && lotteryOpen) {
                    lotteryInfo = result.getData();
                    if (lotteryInfo != null) {
                        bannerUrl = lotteryInfo.lotteryBannerUrl;
                        // While the keyboard is up the body stays hidden. Setting loaded lets
                        // onKeyboardHidden show it later.
                        if (!keyboardShown) {
                            lotteryBody.setVisibility(View.VISIBLE);
                        }
                        loaded = true;
                        refreshLottery();
                    }
                }
            }
        }));
    }

    public void loadAccountInfo() {
        // A -1 left by a reset or a clear, or any non-positive id, sends no request.
        if (targetUserId > 0) {
            TaskRegistry.getInstance().submit(new EncryptAccountRequest(context, targetUserId, CommonSettings.getInstance().getToken(), 1, new ResultCallback<GenericParser<EncryptAccount>>() {
                @Override
                public void onResult(GenericParser<EncryptAccount> result) throws Exception {
                    if (result.isSuccess()) {
                        EncryptAccount account = result.getData();
                        if (account != null) {
                            accountUserId = account.userId;
                            accountToken = account.token;
                        }
                    }
                }
            }));
        }
    }


    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();

        resetState();
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        if (bundle == null) {
            return;
        }
        roomId = bundle.getRoomId();
        // Only room type 19 (the room's roomSource; getRoomType is the owner's rich level) shows the lottery panel.
        if (bundle.getRoomSource() == 19) {

            // Set before the fetch starts, because the fetch callback drops its result while this
            // flag is false.
            lotteryOpen = true;

            // Visitors get no account fetch, so the page URL is built with a null user id and
            // token.
            if (!CommonSettings.getInstance().isVisitor()) {
                targetUserId = CommonSettings.getInstance().getUserId();
                loadAccountInfo();
            }

            refreshLotteryView();
        } else {

            lotteryOpen = false;
            if (lotteryBody != null) {
                lotteryBody.setVisibility(View.GONE);
            }
        }

    }

    private void refreshLotteryView() {
        // Once onBeforeNewRoom has cleared the info, a fresh fetch runs. Otherwise the cached info
        // is redrawn through postToMain.
        if (lotteryInfo == null) {
            loadLotteryInfo();
        } else postToMain(new Runnable() {
            public void run() {
                refreshLottery();
            }
        });
    }

    @Override
    public void onPageChanged(int mode) {

    }

    @Override
    public void onPageShown() {
        paused = false;
        if (lotteryOpen) {
            refreshLotteryView();
        }
    }

    @Override
    public void onPageHidden() {
        paused = true;
        if (lotteryOpen) {
            refreshLotteryView();
        }
    }


    @Override
    public void onStateReset() {
        targetUserId = CommonSettings.getInstance().getUserId();
        loadAccountInfo();
    }

    @Override
    public void onStateCleared() {
        targetUserId = -1;
        accountUserId = null;
        accountToken = null;
    }

    /**
     * Clears the room and account data and the panel flag. It leaves loaded and keyboardShown as
     * they are and does not change the body's visibility.
     */
    public void resetState(){
        lotteryInfo = null;
        targetUserId = -1;
        accountUserId = null;
        accountToken = null;
        bannerUrl = null;
        paused = false;
        lotteryOpen = false;
    }


    @Override
    public void onBeforeShow() {
        super.onBeforeShow();

        resetState();

    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();

        resetState();
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // Recorded even when the panel is closed, so a lottery reply that arrives while the
        // keyboard is up keeps the body hidden.
        keyboardShown = true;
        if (lotteryBody != null && lotteryOpen) {
            lotteryBody.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        keyboardShown = false;
        if (loaded && lotteryBody != null && lotteryOpen) {
            lotteryBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateChanged(boolean vertical, long userId) {

    }


}
