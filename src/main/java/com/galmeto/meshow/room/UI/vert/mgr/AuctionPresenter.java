/*
 * Drives a room's auction widgets and keeps the current sale's state. The constructor builds four
 * views through initViews: a top panel supplied by the subclass, a sale-record view, a countdown
 * and a result view. The public update methods store state at once and then hand all view work to
 * postToMain. updateAuctionState filters updates and dispatches to four abstract phase hooks, and
 * onAuctionResult chooses a success or failure display. Room, logout and page-enter callbacks call
 * resetAuctionState, while clear and onDestroy2 release the views and set them to null, so every
 * posted block checks its view for null first.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.activity.BaseActivity;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.RoomMessageSender;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionPanel;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionResultView;
import com.galmeto.meshow.room.UI.vert.mgr.view.BuySellRecordView;
import com.galmeto.meshow.room.UI.vert.mgr.view.CountDownController;

/**
 * 竞拍相关view管理类
 */
public abstract class AuctionPresenter extends BaseRoomPresenter implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener,com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener,BaseActivity.KeyboardListener{

    private static final String TAG = AuctionPresenter.class.getSimpleName();

    protected BuySellRecordView sellRecordView;
    protected CountDownController countDownView;
    protected AuctionResultView resultView;
    protected AuctionPanel topView;

    protected AuctionInfo auctionInfo;
    protected AuctionResult auctionResult;
    protected RoomPopper callback;
    protected RoomMessageSender action;
    /**
     * Last phase accepted by updateAuctionState; its switch maps 0 to onAuctionWaiting, 1 to
     * onAuctionStarted, 2 to onAuctionCountDown and 3 to onAuctionEnded, and resetAuctionState
     * sets it back to 0.
     */
    protected int auctionState = 0;
    /**
     * Milliseconds, set only when a state-2 update arrives; for example, 15 seconds are stored as
     * 15000.
     */
    protected long leftTime = 0;
    // context
    protected Context context;
    protected View rootView;

    /**
     * super() registers this presenter with a group manager and creates the main handler before
     * initViews runs; createTopView is therefore called before subclass field initializers, so it
     * must not rely on them.
     */
    public AuctionPresenter(Context context, View rootView, RoomMessageSender action, RoomPopper callback){
        super();
        this.context = context;
        this.rootView = rootView;
        this.action = action;
        this.callback = callback;
        initViews();
    }

    /**
     * 初始化竞拍相关view
     */
    protected void initViews(){
        // All four views are created against the same rootView, and the two listeners passed in
        // below are built lazily and cached.
        topView = createTopView();
        sellRecordView = new BuySellRecordView(context, rootView);
        countDownView = new CountDownController(context, rootView, getCountDownListener());
        resultView = new AuctionResultView(context, rootView, getResultListener());
    }

    protected abstract AuctionPanel createTopView();

    /**
     * Called from onNewRoom; it does nothing while no RoomMessageSender was given.
     */
    public void sendGetSaleRecord() {
        DebugLog.info(TAG, "sendGetSaleRecordMsg mAction = " + action);
        if (action != null) {
            action.sendMessage(SnsMessages.buildSaleQueryMsg());
        }
    }

    /**
     * Only stores the info without touching views; updateAuctionState needs it to accept an
     * update, and refreshAuctionTopInfo reads its asking price.
     */
    public void setAuctionInfo(AuctionInfo info) {
        DebugLog.info(TAG, "setAuctionInfo auctionInfo = " + info);
        this.auctionInfo = info;
    }

    public int getAuctionState(){
        return auctionState;
    }

    /**
     * 更新竞拍状态
     *
     * @param saleId
     * @param state
     * @param leftTime
     */
    public void updateAuctionState(final long saleId, final int state, int leftTime) {
        DebugLog.info(TAG, "setAuctionState  saleId = " + saleId + "  state = " + state + "  leftTime = " + leftTime);

        if (auctionInfo == null || auctionInfo.saleId != saleId
                || auctionState == state) {
            return;
        }

        // State is stored before posting; the posted runnable dispatches the state passed to this
        // call, so two quick updates from a background thread each dispatch their own state.
        auctionState = state;

        if (state == 2) {
            this.leftTime = leftTime * 1000;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                // A state outside 0 to 3 is still stored above but dispatches no hook.
                switch (state) {
                    case 0:
                        onAuctionWaiting();
                        break;
                    case 1:
                        onAuctionStarted();
                        break;
                    case 2:
                        onAuctionCountDown();
                        break;
                    case 3:
                        onAuctionEnded();
                        break;
                }
            }
        });

    }

    protected abstract void onAuctionStarted();

    protected abstract void onAuctionWaiting();

    protected abstract void onAuctionCountDown();

    protected abstract void onAuctionEnded();

    private CountDownController.CountDownListener countDownListener;

    /**
     * Builds one listener on first use and returns the same instance afterwards; it forwards
     * finish and cancel to the overridable onCountDownFinish and onCountDownCancel. clear() drops
     * the cached instance, so a later call builds a new one.
     */
    protected CountDownController.CountDownListener getCountDownListener() {
        if (countDownListener != null) {
            return countDownListener;
        }

        countDownListener = new CountDownController.CountDownListener() {
            @Override
            public void onFinish() {
                onCountDownFinish();
            }

            @Override
            public void onCancel() {
                onCountDownCancel();
            }
        };
        return countDownListener;
    }

    private AuctionResultView.AuctionResultListener resultListener;

    /**
     * Same lazy caching as getCountDownListener; the listener forwards the result view's hide
     * event to onAuctionResultViewHide.
     */
    private AuctionResultView.AuctionResultListener getResultListener() {
        if (resultListener != null) {
            return resultListener;
        }

        resultListener = new AuctionResultView.AuctionResultListener() {
            @Override
            public void onResultHidden() {
                DebugLog.info(TAG, "onAuctionResultHide");
                onAuctionResultViewHide();
            }
        };
        return resultListener;
    }

    /**
     * 竞拍标题栏刷新
     */
    public void refreshAuctionTopInfo(final AuctionResult result) {
        DebugLog.info(TAG, "refreshAuctionTopInfo auctionResult = " + result);
        // The result is stored synchronously, but the asking price is read when the block runs, so
        // a reset in between yields 0.
        auctionResult = result;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (topView != null) {
                    topView.refreshTopInfo(result,auctionInfo != null ? auctionInfo.askingPrice : 0);
                }
            }
        });
    }

    /**
     * Shows the sale record with the given days and count; nothing is stored on this presenter.
     */
    public void refreshSellRecord(final int days, final int count) {
        DebugLog.info(TAG, "refreshSellRecord days = " + days + "  count = " + count);

        postToMain(new Runnable() {
            @Override
            public void run() {
                if(sellRecordView != null){
                    sellRecordView.showRecord(days, count);
                }
            }
        });
    }

    /**
     * 开始倒计时
     */
    public void startCountDown(final long leftTime) {
        // The parameter shadows the leftTime field, so the stored millisecond value is not read
        // here; the argument goes to the countdown unchanged.
        DebugLog.info(TAG, "startCountDown leftTime = " + leftTime);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (countDownView != null) {
                    countDownView.start(leftTime);
                }
            }
        });
    }

    /**
     * 取消出价倒计时
     */
    public void cancelCountDown() {
        // Cancels only a running countdown and hides the countdown view in every case, so it can
        // be called when nothing is counting down.
        DebugLog.info(TAG, "cancelCountDown ");
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (countDownView != null) {
                    if (countDownView.isRunning()) {
                        countDownView.cancel(true);
                    }
                    countDownView.setVisible(false);
                }
            }
        });
    }

    /**
     * 倒计时完成，默认不处理此事件，子类可重写此方法更改
     */
    public void onCountDownFinish() {
        DebugLog.info(TAG, "onCountDownFinish");
    }

    /**
     * 倒计时取消
     */
    public void onCountDownCancel() {
        DebugLog.info(TAG, "onCountDownCancel");

    }

    /**
     * 竞拍结果取消显示，默认不处理此事件，子类可重写此方法更改
     */
    public void onAuctionResultViewHide() {
        DebugLog.info(TAG, "onAuctionResultViewHide");

    }

    /**
     * 竞拍结果
     *
     * @param auctionResult
     */
    public void onAuctionResult(AuctionResult auctionResult) {
        // A null result is ignored. An unsold result takes the failure path, and any other result
        // shows the stored nickname and price.
        DebugLog.info(TAG, "onAuctionResult auctionResult = " + auctionResult);

        if (auctionResult != null) {
            this.auctionResult = auctionResult;
            if (this.auctionResult.isUnsold()) {
                showFailedResult();
            } else {
                showSuccessResult(this.auctionResult.nickname, this.auctionResult.price);
            }
        }
    }

    /**
     * 竞拍成功，默认消失倒计时，显示竞拍结果，子类可重写此方法更改
     */
    public void showSuccessResult(final String nickName, final long price) {
        // Hides the countdown without cancelling it, then shows the winner's nickname and price.
        DebugLog.info(TAG, "showSuccessResult nickName = " + nickName + " price = " + price);
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Like the other posted blocks this checks countDownView for null, since clear()
                // may already have nulled it.
                if (countDownView != null) {
                    countDownView.setVisible(false);
                }

                if (resultView != null) {
                    resultView.showSuccessResult(nickName, price);
                }
            }
        });
    }

    /**
     * 竞拍失败，默认消失倒计时，显示竞拍结果，子类可重写此方法更改
     */
    public void showFailedResult() {
        // Unlike the success path, this cancels a running countdown through cancelCountDown, which
        // posts its own block, before showing the failure view.
        DebugLog.info(TAG, "showFailedResult");
        postToMain(new Runnable() {
            @Override
            public void run() {
                cancelCountDown();

                if (resultView != null) {
                    resultView.showFailedResult();
                }
            }
        });
    }

    public void clear() {
        // resetAuctionState runs first, while the views still exist. Its posted blocks may run
        // after the views below are nulled, which their null checks allow. sellRecordView is only
        // dropped and gets no release call.
        DebugLog.info(TAG, "clear");
        countDownListener = null;

        resetAuctionState();
        if (topView != null) {
            topView.clear();
            topView = null;
        }
        if (countDownView != null) {
            countDownView.reset();
            countDownView = null;
        }

        if (sellRecordView != null) {
            sellRecordView = null;
        }

        if (resultView != null) {
            resultView.release();
            resultView = null;
        }
    }

    @Override
    public void onBeforeNewRoom() {
        // The base call marks the application resumed before the previous room's auction state is
        // dropped.
        super.onBeforeNewRoom();
        DebugLog.info(TAG,"beforeNewRoom");
        resetAuctionState();
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        // Requests the sale record for the room just entered; the base version is empty, so super
        // is not needed.
        DebugLog.info(TAG,"onNewRoom");

        sendGetSaleRecord();
    }
    @Override
    public void onShow() {
        DebugLog.info(TAG,"onResume");

    }

    @Override
    public void onHide() {
        DebugLog.info(TAG,"onPause");

    }

    @Override
    public void onStateReset() {
        // Unlike onStateCleared, this keeps the current auction state.
        DebugLog.info(TAG,"onKKLogin");

    }

    @Override
    public void onStateCleared() {
        DebugLog.info(TAG,"onKKLogout");
        resetAuctionState();
    }

    @Override
    public void onStateChanged(boolean isManaged, long managedLeterId) {

    }

    @Override
    public void onPageEnter() {
        DebugLog.info(TAG,"offline");
        resetAuctionState();
    }

    @Override
    public void onOnline() {
        DebugLog.info(TAG,"online");
    }

    public void onRoomModeChange(int roomMode) {
        DebugLog.info(TAG,"onRoomModeChange roomMode = " + roomMode);
    }

    @Override
    public void onKeyboardShown(int height) {
        DebugLog.info(TAG,"onKeyboardShown height = " + height);
        if(topView != null){
            topView.onKeyboardShown(height);
        }
    }

    @Override
    public void onKeyboardHidden() {
        DebugLog.info(TAG,"onKeyboardHide");
        if(topView != null){
            topView.onKeyboardHide();
        }
    }

    /**
     * 重置竞拍view
     */
    protected void resetAuctionState() {
        DebugLog.info(TAG,"resetAuctionState");
        auctionInfo = null;
        auctionResult = null;
        auctionState = 0;
        leftTime = 0;

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (topView != null) {
                    topView.hide();
                }
            }
        });
        cancelCountDown();
    }

    @Override
    public void onDestroy2() {
        DebugLog.info(TAG,"destroy");
        super.onDestroy2();
        // super.onDestroy2 removes pending main-thread callbacks before clear() posts new ones;
        // since onDestroy2 normally runs on the main thread those run immediately.
        clear();
    }
}
