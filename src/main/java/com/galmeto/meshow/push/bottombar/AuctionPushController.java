/*
 * Runs the broadcaster's side of a live auction. It sends start, drop-hammer and cancel messages
 * through the room listener, and it shows, hides, enables or disables the action panel as the
 * inherited auction state callbacks fire. After a sale it guides the host through building an
 * order. showBuildOrderPop opens the popup and asks for a screen capture, and onCapture shows the
 * bitmap and saves it as a JPEG in the background. The popup's build button uploads that file; an
 * upload that returns a positive pictureId submits an OrderNoRequest. When that request succeeds,
 * an IMBillModel goes to AuctionCallback and the auction state is reset.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.room.RoomControl;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.panel.auction.AuctionActionPanel;
import com.galmeto.meshow.push.popup.BuildOrderPopup;
import com.galmeto.meshow.room.UI.vert.mgr.AuctionPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.view.AuctionPanel;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.sns.bean.AuctionResult;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.sns.request.OrderNoRequest;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionPushController extends AuctionPresenter {

    private static final String LOG_TAG = AuctionPushController.class.getSimpleName();

    /**
     * Every capture overwrites this one file, and the upload reads it back by this same path.
     */
    private static final String captureFilePath =  AppConfig.liveBuyCaptureDir + "product_capture.jpg";

    /**
     * Created once by getActionPanelListener and reused after that; clear sets it back to null.
     */
    private AuctionActionPanel.Listener rightBottomListener;

    /**
     * The top view is always an AuctionActionPanel, which is what lets showBuildOrderGuideView
     * cast topView.
     */
    @Override
    protected AuctionPanel createTopView() {
        return createActionPanel();
    }

    private BuildOrderPopup buildOrderPop;
    private AuctionCallback auctionCallback;

    private UploadCallback uploadCallback;

    /**
     * Set on the background executor thread in saveCapture and read on the click path in
     * uploadProductCaptureAndBuildOrder, so it is volatile; getCapture sets it to false so that a
     * file left by an earlier capture is not uploaded.
     */
    private volatile boolean captureSaved;

    public AuctionPushController(Context context, View rootView, RoomEventListener action,
                                 RoomPopper callback, AuctionCallback auctionCallback) {
        super(context, rootView, action, callback);
        this.auctionCallback = auctionCallback;
    }

    protected AuctionActionPanel createActionPanel() {
        return new AuctionActionPanel(context, rootView, getActionPanelListener());
    }

    /**
     * Nothing is sent, and no toast is shown, unless the name is non-empty and all three amounts
     * are zero or more; for example, an askingPrice of -1 is only logged. The toast appears as
     * soon as the message is sent, and a failure comes later through onStartAuctionResult.
     */
    public void sendStartAuction(AuctionInfo auctionInfo) {
        DebugLog.info(LOG_TAG, "sendStartAuction auctionInfo = " + auctionInfo);
        if (action != null && auctionInfo != null
                && !TextUtils.isEmpty(auctionInfo.productName)
                && auctionInfo.askingPrice >= 0
                && auctionInfo.markUp >= 0
                && auctionInfo.postage >= 0) {
            action.sendMessage(SnsMessages.buildProductMsg(auctionInfo.productName, auctionInfo.askingPrice,
                    auctionInfo.markUp, auctionInfo.postage));
            CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_begin_tip);
        }
    }

    /**
     * A code of 0 shows nothing; any other code shows the failure toast, which is posted to the
     * main thread.
     */
    public void onStartAuctionResult(final int resultCode){
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (resultCode != 0) {
                    CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_begin_failed_tip);
                }
            }
        });
    }

    /**
     * Sends the cancel message for the current saleId; onCountDownFinish calls this when the
     * countdown runs out.
     */
    public void sendAuctionEndAction() {
        DebugLog.info(LOG_TAG, "sendAuctionEndAction ");
        if (action != null && auctionInfo != null) {
            action.sendMessage(SnsMessages.buildSaleCancelMsg(auctionInfo.saleId));
        }
    }

    public void sendDropHammerAction() {
        DebugLog.info(LOG_TAG, "sendDropHammerAction ");
        if (action != null && auctionInfo != null) {
            action.sendMessage(SnsMessages.buildSaleIdMsg(auctionInfo.saleId));
        }
    }

    /**
     * resourceId is the uploaded picture's id. The upload callback passes the uploaded url as
     * mobileNo, and that value becomes the last field of the bill. If auctionInfo is null, no
     * request is made.
     */
    public void sendBuildOrderAction(final long resourceId, final String mobileNo) {
        DebugLog.info(LOG_TAG, "sendBuildOrderAction resourceId = " + resourceId);
        if (auctionInfo != null) {
            TaskRegistry.getInstance().submit(new OrderNoRequest(context, auctionInfo.saleId, resourceId,
                    new ResultCallback<KeyedParser<String>>() {
                        @Override
                        public void onResult(KeyedParser<String> p) throws Exception {
                            if (p.isSuccess()) {
                                String orderNo = p.getData();
                                String orderId = orderNo;
                                DebugLog.info(LOG_TAG, "sendBuildOrderAction *** onResponse orderId = " + orderId);
                                CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_send_build_order_success);
                                if (buildOrderPop != null) {
                                    buildOrderPop.hideLoading();
                                    if (buildOrderPop.isShowing()) {
                                        buildOrderPop.dismiss();
                                    }
                                }
                                // If mobileNo is empty or any field here is null, the callback is
                                // skipped, but resetAuctionState below still runs.
                                if (auctionCallback != null && auctionResult != null
                                        && auctionInfo != null && !TextUtils.isEmpty(mobileNo)) {
                                    auctionCallback.onBuildOrder(auctionResult.userId, new IMBillModel(orderId,
                                            auctionInfo.productName, auctionResult.price, auctionInfo.postage, auctionInfo.mobileNo, mobileNo));
                                }
                                resetAuctionState();
                            } else {
                                DebugLog.info(LOG_TAG, "sendBuildOrderAction *** onResponse failed p.getRc() = " + p.getCode());
                                if (buildOrderPop != null) {
                                    buildOrderPop.hideLoading();
                                }
                                // Only this result code also resets the auction state; any other
                                // failure keeps the state, so the host can try the order again.
                                if (p.getCode() == 5106050206L) {
                                    CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_send_build_order_failed);
                                    resetAuctionState();
                                } else {
                                    CommonUtil.showToastByRes(R.string.kk_meshow_live_buy_auction_send_build_order_failed);
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void resetAuctionState() {
        super.resetAuctionState();
        DebugLog.info(LOG_TAG, "resetAuctionInfo");
    }

    /**
     * Builds the listener once and hands the same instance to the action panel each time.
     */
    private AuctionActionPanel.Listener getActionPanelListener() {
        if (rightBottomListener != null)
            return rightBottomListener;
        rightBottomListener = new AuctionActionPanel.Listener() {
            @Override
            public void onDropHammerClick() {
                DebugLog.info(LOG_TAG, "onDropHammerClick");
                // Drop-hammer works only while the callback exists, the auction is not locked and
                // the inherited state equals 1; the stat entry is recorded only after the message
                // is sent.
                if(auctionCallback != null && !auctionCallback.isAuctionLocked() && getAuctionState() == 1){
                    sendDropHammerAction();
                    StatRemark.insertPage("401", "40104");
                }
            }

            @Override
            public void onBuildOrderClick() {
                DebugLog.info(LOG_TAG, "onBuildOrderClick");
                showBuildOrderPop();
            }
        };
        return rightBottomListener;
    }

    @Override
    protected void onAuctionWaiting() {
        // While waiting, the panel is hidden and its action disabled.
        DebugLog.info(LOG_TAG, "showAuctionIdleView");
        topView.hide();
        topView.setActionEnabled(false);
    }

    @Override
    public void onAuctionStarted() {
        DebugLog.info(LOG_TAG, "showAuctioningView");
        // Any countdown still running from an earlier round is cancelled when a new auction
        // starts.
        topView.show();
        topView.setActionVisible(true);
        topView.setActionEnabled(true);
        cancelCountDown();
    }

    @Override
    protected void onAuctionCountDown() {
        DebugLog.info(LOG_TAG, "showHammerWaiitingView");
        // The action is disabled during the countdown, which starts from the inherited leftTime;
        // when it finishes, onCountDownFinish sends the cancel message.
        topView.setActionEnabled(false);
        startCountDown(leftTime);
    }

    @Override
    protected void onAuctionEnded() {
        DebugLog.info(LOG_TAG, "showFinishView");
        topView.setActionEnabled(false);
        topView.setActionVisible(false);
    }

    /**
     * super runs first, and the posted runnable then reads the inherited auctionResult: unsold
     * resets the state, sold shows the build-order guide, and null does nothing.
     */
    @Override
    public void onAuctionResult(AuctionResult result) {
        super.onAuctionResult(result);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (auctionResult != null) {
                    if (auctionResult.isUnsold()) {// unsold and reset
                        resetAuctionState();
                    } else {//sold and show buildOrder guide view
                        showBuildOrderGuideView();
                    }
                }
            }
        });
    }

    @Override
    public void onCountDownFinish() {
        super.onCountDownFinish();
        DebugLog.info(LOG_TAG, "onCountDownFinish");
        sendAuctionEndAction();
    }

    @Override
    public void onAuctionResultViewHide(){
        super.onAuctionResultViewHide();
        DebugLog.info(LOG_TAG, "onAuctionResultViewHide");
    }

    public void showBuildOrderGuideView(){
        DebugLog.info(LOG_TAG, "showBuildOrderGuideView mAuctionRightBottomView = " + topView);
        if(topView != null){
            ((AuctionActionPanel) topView).showBuildOrderGuide();
        }
    }

    /**
     * captureScreen is called only when the action is a RoomControl; otherwise captureSaved stays
     * false and the build later shows capture-failed. The bitmap arrives through onCapture.
     */
    private void getCapture() {
        DebugLog.info(LOG_TAG, "getCapture");
        captureSaved = false;
        if(action != null && action instanceof RoomControl){
            ((RoomControl) action).captureScreen();
        }
    }

    /**
     * A null bitmap shows capture-failed on the main thread, and the save step is skipped.
     */
    public void onCapture(final Bitmap bmp){
        DebugLog.info(LOG_TAG, "onCapture bmp = " + bmp);
        if(bmp == null){
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if(buildOrderPop != null){
                        buildOrderPop.showCaptureFailed();
                    }
                }
            });

        }else{
            // 1.show buildOrderPop captured image
            refreshBuildOrderPopCapture(bmp);
            // 2.write and save image to file async
            saveCapture(bmp);
        }
    }

    /**
     * Writes a JPEG at quality 80 on the background executor. captureSaved is set before the popup
     * state is refreshed, so a build click after the success state can find the file.
     */
    private void saveCapture(final Bitmap bmp){
        DebugLog.info(LOG_TAG, "saveCapture bmp = " + bmp);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (CommonUtil.saveBitmap(bmp, captureFilePath, Bitmap.CompressFormat.JPEG, 80)) {
                    DebugLog.info(LOG_TAG, "saveCapture success ");
                    captureSaved = true;
                    refreshCaptureState(BuildOrderPopup.CaptureState.CAPTURE_SUCCESS);
                } else {
                    DebugLog.info(LOG_TAG, "saveCapture failed ");
                    refreshCaptureState(BuildOrderPopup.CaptureState.CAPTURE_FAILED);
                }
            }
        });
    }

    /**
     * Does nothing when the popup has not been created; saveCapture calls it from the background
     * thread.
     */
    private void refreshCaptureState(BuildOrderPopup.CaptureState s){
        DebugLog.info(LOG_TAG, "refreshCaptureState state = " + s);
        if(buildOrderPop != null){
            buildOrderPop.setCaptureState(s);
        }
    }

    private void refreshBuildOrderPopCapture(final Bitmap bmp){
        DebugLog.info(LOG_TAG, "refreshBuildOrderPopCapture bmp = " + bmp);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (bmp != null && buildOrderPop != null) {
                   buildOrderPop.setCapturedImage(bmp);
                }
            }
        });
    }

    /**
     * Recapture closes the popup and shows the guide again; a new capture is taken only when
     * showBuildOrderPop runs again.
     */
    private BuildOrderPopup.BuildOrderListener popListener = new BuildOrderPopup.BuildOrderListener(){

        @Override
        public void onRecapture() {
            DebugLog.info(LOG_TAG, "onReCamptureClick");
            if(buildOrderPop != null && buildOrderPop.isShowing()){
                buildOrderPop.dismiss();
            }
            showBuildOrderGuideView();
        }

        @Override
        public void onBuildOrder() {
            DebugLog.info(LOG_TAG, "onBuildOrderClick");
            uploadProductCaptureAndBuildOrder();
        }
    };

    /**
     * Needs callback and context to be non-null. It first closes the room's other popup, builds
     * the build-order popup once and reuses it, then requests a capture before showing; the image
     * arrives later through onCapture.
     */
    public void showBuildOrderPop() {
        DebugLog.info(LOG_TAG, "showBuildOrderPop");
        if (callback != null && context != null) {
            if(callback.isShowing()){
                callback.dismiss();
            }
            if (buildOrderPop == null) {
                buildOrderPop = new BuildOrderPopup(context, popListener);
            }
            getCapture();
            buildOrderPop.showAtBottom(rootView);
        }
    }

    private void uploadProductCaptureAndBuildOrder() {
        DebugLog.info(LOG_TAG, "uploadProductCaptureAndBuildOrder");
        File file = new File(captureFilePath);
        // captureSaved is false while a save is running or after one has failed, so a file that
        // exists from an earlier capture is not enough on its own.
        if (!captureSaved || !file.exists()) {
            if (buildOrderPop != null) {
                buildOrderPop.showCaptureFailed();
            }
        } else {
            DebugLog.info(LOG_TAG, "uploadProductCaptureAndBuildOrder 2");
            // The upload reads the file written by saveCapture, and only once the current
            // capture's background save has finished.
            UploadTask task = new UploadTask(null, 12, captureFilePath, getUploadCallback());
            UploadManager2.getInstance().upload(task);
        }
    }

    /**
     * Created once and shared by every upload from this controller.
     */
    private UploadCallback getUploadCallback() {
        if (uploadCallback != null)
            return uploadCallback;
        uploadCallback = new UploadCallback() {
            @Override
            public void onProgress(int position, int length, JSONObject response) {
                DebugLog.info(LOG_TAG, "tUpload onProgress position = " + position + " ** length  = " + length);
            }

            @Override
            public void onSuccess(JSONObject response) {
                DebugLog.info(LOG_TAG, "Upload onSuccess response = " + response);
                if (response != null) {
                    // pictureId starts at -1, so a missing id, or one that getLong cannot parse,
                    // fails the check below. For example, {"pictureId": 0} also ends in
                    // build-failed. A null response does nothing.
                    long pictureId = -1;
                    String url = "";
                    try {
                        if (response.has("pictureId")) {
                            pictureId = response.getLong("pictureId");
                        }
                        if (response.has("url")) {
                            url = response.optString("url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DebugLog.info(LOG_TAG, "Upload onSuccess response JSONException e = " + e.toString());
                    }
                    if (pictureId > 0) {
                        sendBuildOrderAction(pictureId, url);
                    } else {
                        if (buildOrderPop != null) {
                            buildOrderPop.showBuildOrderFailed();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject response) {
                // Any upload failure shows build-failed in the popup if the popup exists.
                DebugLog.info(LOG_TAG, "tUpload onFailure response = " + response);
                if (buildOrderPop != null) {
                    buildOrderPop.showBuildOrderFailed();
                }
            }
        };
        return uploadCallback;
    }

    @Override
    public void clear() {
        // After the inherited cleanup, the popup is dismissed, released and dropped, and the
        // callbacks are cleared; rightBottomListener and uploadCallback are rebuilt lazily if they
        // are needed again.
        super.clear();
        if (buildOrderPop != null) {
            if(buildOrderPop.isShowing()){
                buildOrderPop.dismiss();
            }
            buildOrderPop.release();
            buildOrderPop = null;
        }
        popListener = null;
        auctionCallback = null;
        rightBottomListener = null;
        uploadCallback = null;
    }

    /**
     * isAuctionLocked gates the drop-hammer click, and onBuildOrder receives the winning userId
     * and the bill once the order is created.
     */
    public interface AuctionCallback {
        boolean isAuctionLocked();

        void onBuildOrder(long userId, IMBillModel bill);
    }
}
