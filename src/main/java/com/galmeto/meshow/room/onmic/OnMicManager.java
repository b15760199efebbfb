/*
 * Presents the on-mic feature of a room: it joins the server messaging of OnMicMessageHandler, the
 * event handling of OnMicListenerImpl, the OnMicView controls, a CameraController and a
 * PushStreamer. After requestMic the server's reply stores pushUrl and shows the view; when the
 * view's surface is ready, the front camera opens, a PushStreamer is built for that address and
 * each camera frame is handed to it under pushLock. stopMic tears this down in the reverse
 * direction: engine on a background thread, camera and view on the handler's thread, then a
 * mic-off message to the server. The listener implementation reads and writes the package-private
 * fields directly, so they form the shared state.
 */
package com.galmeto.meshow.room.onmic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import org.json.JSONObject;

public class OnMicManager extends BaseRoomPresenter {
    static final String TAG = OnMicManager.class.getSimpleName();
    private View rootView;
    Context context;
    int mode;

    /**
     * Handler() binds to the Looper of the thread that constructs this object; handleMessage is
     * empty, so the handler is only used for post().
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    RoomCallbacks.MicStateListener micListener;
    public void setMicListener(RoomCallbacks.MicStateListener micListener) {
        this.micListener = micListener;
    }

    // for views
    OnMicView micViewManager;

    // for message listen
    private OnMicMessageHandler micListManager;

    private PushStreamer pushController;
    /**
     * Guards pushController between the camera frame callback and the release thread, so a frame
     * is never pushed while the streamer is being released.
     */
    private final Object pushLock = new Object();
    CameraController cameraController;
    String pushUrl;
    /**
     * Written by the listener implementation and by stopMic; read through the synchronized
     * isOnMic().
     */
    boolean onMic;
    RoomCallbacks.SeatListListener micCallback;

    public void setMicCallback(RoomCallbacks.SeatListListener cb) {
        this.micCallback = cb;
    }

    /**
     * view must be a RelativeLayout, or the cast throws ClassCastException; chatMode is passed on
     * to the view unchanged.
     */
    public OnMicManager(Context context, View view, RoomView roomView, int chatMode) {
        this.rootView = view;
        this.context = context;

        micListManager = new OnMicMessageHandler(roomView);
        // micEventListener is already set here because field initializers run before the
        // constructor body, although the field is declared below.
        micListManager.setListener(micEventListener);
        micViewManager = new OnMicView((RelativeLayout) rootView, context, chatMode);
        // micViewListener is likewise initialised before this line runs.
        micViewManager.setListener(micViewListener);
    }

    public OnMicMessageHandler.OnMicListener micEventListener = new OnMicListenerImpl(this);

    /**
     * Receives camera events; frames are pushed only while a streamer exists, and a switch between
     * front and back camera updates the streamer's mirroring.
     */
    private CameraController.CameraFrameListener cameraFrameListener = new CameraController.CameraFrameListener() {
        @Override
        public void onFrontCameraChanged(boolean frontCamera) {
            if (pushController != null) {
                pushController.setMirror(frontCamera);
            }
        }

        @Override
        public void onFrame(byte[] data) {
            synchronized (pushLock) {
                if (pushController != null) {
                    pushController.pushFrame(data);
                }
            }
        }
    };


    private OnMicView.OnMicViewListener micViewListener = new OnMicView.OnMicViewListener() {
        @Override
        public void onSwitchCamera() {
            //切换摄像头
            if (cameraController != null) {
                cameraController.switchCamera();
                if (micViewManager != null) {
                    micViewManager.updateVideoState(cameraController.isPreviewing(), cameraController
                            .isFrontCamera(), cameraController.isFlashSupported());
                }
            }
        }

        @Override
        public void onFlashToggle() {
            //手电筒开关
            if (cameraController != null) {
                // Flips the torch to the opposite of its current state.
                if (cameraController.isTorchOn()) {
                    cameraController.setTorch(false);
                } else {
                    cameraController.setTorch(true);
                }
            }
        }

        @Override
        public void onCameraClick() {
            //开关摄像头预览
            if (cameraController != null) {
                cameraController.togglePreview();
                if (micViewManager != null) {
                    micViewManager.updateVideoState(cameraController.isPreviewing(), cameraController
                            .isFrontCamera(), cameraController.isFlashSupported());
                }
            }
        }

        @Override
        public void onEndMicConfirm() {
            //是否取消麦序
            if (isOnMic()) {
                stopMic();
            }
        }

        @Override
        public void onEndMicWithSort(int sort) {
            //展位N结束
            if (micListener != null) {
                micListener.onEndMicAtSort(sort);
            }
        }

        @Override
        public void onEndMicIconClick() {
            //点击挂断通话
            if (isOnMic()) {
                enableMicView(true);
            } else {
                requestMic();
            }
        }

        @Override
        public void onSurfaceReady() {
            cameraController = new CameraController(context, micViewManager.getSurfaceHolder());
            cameraController.setFrameListener(cameraFrameListener);
            cameraController.openFrontCamera();

            DebugLog.info(TAG, "createEngineAndPush");
            // With no address, the camera previews but nothing is pushed and the view state is not
            // refreshed here.
            if (TextUtils.isEmpty(pushUrl)) return;
            if (cameraController != null) {
                try {
                    pushController = new PushStreamer(cameraController.getParameters(), cameraController
                            .getCameraInfo(), pushUrl);
                } catch (IllegalArgumentException e) {
                    DebugLog.info(TAG, "createEngineAndPush failed: " + e.getMessage());
                    stopMic();
                    return;
                }

                pushController.startPush();

            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (micViewManager != null) {
                        micViewManager.updateVideoState(cameraController.isPreviewing(), cameraController
                                .isFrontCamera(), cameraController.isFlashSupported());
                    }
                }
            });
        }

        @Override
        public void onSurfaceDestroyed() {
            if (cameraController != null) {
                cameraController.release();
            }
        }

        @Override
        public void onSurfaceRestored() {
            if (cameraController != null) {
                cameraController.open();
            }
        }
    };

    final void showNotVipDialog() {
        // Builds and shows the buy-VIP dialog; the positive button hands off to
        // micListener.onBuyVip and the negative one only dismisses, then a page statistic is
        // recorded.
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(Html.fromHtml(context.getString(R.string.onlive_not_vip_tips)));
        builder.setPositiveColor(R.color.kk_style_color);
        builder.setPositiveButton(R.string.onlive_buy_vip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != micListener) {
                    micListener.onBuyVip();
                }
            }
        });
        builder.setNegativeColor(R.color.kk_room_text_gray);
        builder.setNegativeButton(R.string.kk_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(Boolean.valueOf(true));
        builder.create().show();
        StatRemark.insertPage((Context) null, "300", "215");
    }

    /**
     * Only acts while on mic, so calling it again does nothing. The engine is released on a
     * background thread and the camera on the handler's thread; the fields are nulled there as
     * well, so this object can briefly still see them after onMic is false.
     */
    final synchronized void stopMic() {
        DebugLog.info(TAG, "stopMic");

        if (isOnMic()) {
            new Thread() {
                @Override
                public void run() {
                    synchronized (pushLock) {
                        if (pushController != null) {
                            pushController.release();
                            pushController = null;
                        }
                    }
                }
            }.start();

            // Listener and view callbacks and the camera close run on the handler's thread; the
            // mic-off message is sent right away on the calling thread.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (micListener != null) {
                        micListener.setMicEntryVisible(true);
                        micListener.onMicStopped();
                    }

                    if (cameraController != null) {
                        cameraController.close();
                        cameraController = null;
                    }

                    if (micViewManager != null) {
                        micViewManager.release();
                    }
                }
            });

            // The mic-off message goes out on the calling thread, before the posted UI work runs.
            if (micListManager != null) {
                micListManager.sendMicOff();
            }

            // Cleared last, after the teardown has been started.
            this.onMic = false;
        }
    }

    /**
     * If the connection is down only a toast shows; if already on mic the end dialog opens instead
     * of sending a new request.
     */
    public synchronized void requestMic() {
        DebugLog.info(TAG, "requestMic");
        if (micListManager == null) return;
        if (micListManager.isConnected()) {
            if (isOnMic()) {
                enableMicView(true);
            } else {
                micListManager.requestMic();
            }
        } else {
            CommonUtil.showShortToastById(context, R.string.onlive_mode_false);
        }
    }


    /**
     * Sends sendMicOn through the message handler; nothing is sent when no handler exists.
     */
    public synchronized void getMicList() {
        DebugLog.info(TAG, "getMicList");
        if (micListManager != null) {
            micListManager.sendMicOn();
        }
    }

    public synchronized boolean isOnMic() {
        return onMic;
    }

    public synchronized void enableMicView(boolean end) {
        if (micViewManager != null) {
            micViewManager.showEndMicDialog(end);
        }
    }

    public void setMicStatus(boolean end, int sortIndex) {
        if (micViewManager != null) {
            micViewManager.showEndMicDialogForSort(end, sortIndex);
        }
    }

    /**
     * Returns false when there is no message handler, otherwise whatever the handler returns.
     */
    public boolean handleMicMessage(int event, JSONObject jsonObject) {
        if (micListManager != null) {
            return micListManager.handleMessage(event, jsonObject);
        }
        return false;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        stopMic();
        if (micViewManager != null) {
            micViewManager.release();
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfoBundle) {
        if (micViewManager != null) {
            micViewManager.onAttach();
        }
    }

    @Override
    public void onBeforeShow() {
        stopMic();
        if (micViewManager != null) {
            micViewManager.release();
        }
    }

    /**
     * The volume value is passed on as the view's guide offset.
     */
    public void setMicVolume(int volume) {
        if (micViewManager != null) {
            micViewManager.setGuideOffset(volume);
        }
    }

    @Override
    public boolean onBackPressed2(boolean kill) {
        // When leaving while on mic, the end dialog for sort 1 is shown and the back press is
        // consumed.
        if (kill && isOnMic()) {
            setMicStatus(false, 1);
            return true;
        }
        return super.onBackPressed2(kill);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        // Keeps the mic entry hidden after the keyboard closes while the user is on mic.
        if (isOnMic()) {
            micListener.setMicEntryVisible(false);
        }
    }

    @Override
    public int getDefaultMode() {
        return -1;
    }
}
