/*
 * Drives the audio-room mic request button, an idle layout whose label and visibility follow an
 * integer mic status from 0 to 3. Clicking it at status 0 runs requestMic. requestMic checks
 * login, phone, profile name, stealth and audio permission, then sends a start message through the
 * room listener and moves to status 1. Clicking at status 1 runs cancelRequestMic, which sends a
 * stop message and returns to 0. Every status change goes through setMicStatus, which redraws the
 * layout and reports to the mic callback, and release drops the room listener so both request
 * paths stop doing anything.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class AudioReqManager extends BaseRoomPresenter implements View.OnClickListener {
    private static final String TAG = AudioReqManager.class.getSimpleName();
    private final View rootView;
    private Context context;

    private RoomEventListener roomListener;
    private AudioMicManager.AudioMicCallback reqListener;

    private View micIdleLayout;
    private TextView reqMicText;

    /**
     * Starts at 3, so the constructor's updateMicView call hides the idle layout until a caller
     * sets 0 or 1.
     */
    private int micStatus = 3;


    public AudioReqManager(Context context, View rootView, RoomEventListener listener, AudioMicManager.AudioMicCallback callback) {
        ImLogger.info(TAG, "AudioReqManager create");
        this.context = context;
        this.roomListener = listener;
        this.rootView = rootView;
        this.reqListener = callback;

        micIdleLayout = rootView.findViewById(R.id.mic_idle_layout);
        micIdleLayout.setOnClickListener(this);
        reqMicText = (TextView) micIdleLayout.findViewById(R.id.req_mic_tv);

        updateMicView(micStatus);
    }

    @Override
    public void onNewRoom(GiftBundle GiftBundle){

    }

    public int getMicStatus() {
        return micStatus;
    }

    /**
     * Values outside 0..3 are dropped silently, with no view change and no callback. A valid value
     * is stored, drawn, then passed to reqListener, so the callback sees the view already updated.
     */
    public void setMicStatus(int status) {
        if (status < 0 || status > 3)
            return;

        micStatus = status;
        updateMicView(micStatus);
        if (reqListener != null)
            reqListener.onMicLayoutChanged(status);

    }

    /**
     * 0 and 1 show the layout with request or cancel text; 2 and 3 hide it, and the visibility
     * checks skip redundant setVisibility calls.
     */
    private void updateMicView(int micStatus) {
        switch (micStatus) {
            case 0:
                if (micIdleLayout.getVisibility() != View.VISIBLE)
                    micIdleLayout.setVisibility(View.VISIBLE);

                reqMicText.setText(context.getResources().getString(R.string.kk_room_memlist_req_mic));
                break;

            case 1:
                if (micIdleLayout.getVisibility() != View.VISIBLE)
                    micIdleLayout.setVisibility(View.VISIBLE);

                reqMicText.setText(context.getResources().getString(R.string.kk_meshow_audio_cancel_request_mic));
                break;

            case 2:
                if (micIdleLayout.getVisibility() == View.VISIBLE)
                    micIdleLayout.setVisibility(View.GONE);
                break;

            case 3:
                if (micIdleLayout.getVisibility() == View.VISIBLE)
                    micIdleLayout.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    public void onMicChanged(int micStatus) {

    }

    /**
     * After this, requestMic and cancelRequestMic return at once, while context and the mic
     * callback stay referenced.
     */
    public void release() {
        if (roomListener != null) {
            roomListener = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Only statuses 0 and 1 act; at 2 or 3 the layout is hidden and a click does nothing.
        if (v.getId() == R.id.mic_idle_layout) {
            if (micStatus == 0) {
                //请求上麦
                requestMic(false);
            } else if (micStatus == 1) {
                //取消申请
                cancelRequestMic();
            }
        }
    }

    /**
     * These guards run first, on the calling thread. The method returns if there is no listener
     * after release, or if the status is not 0 (already 1, for example, which blocks a duplicate
     * request). It also returns for a guest or a user with no profile, in which case
     * checkCanRequest has already called onStarted.
     */
    public void requestMic(boolean fromFM) {
        if (roomListener == null)
            return;

        if (micStatus != 0)
            return;

        if (checkCanRequest(true))
            return;

        final boolean fromFloatingView = fromFM;
        // The remaining checks run on the main thread in a fixed order. The first one that fails
        // shows its own dialog or toast and leaves the status at 0, so the user can tap again.
        postToMain(new Runnable() {
            @Override
            public void run() {
                String phone = AppSettings.getInstance().getPhoneNumber();
                //未绑定手机
                if (TextUtils.isEmpty(phone)) {
                    RoomCommonUtils.showResetPasswordDialog(context, context.getResources()
                            .getString(R.string.kk_audio_verify_phone_dialog_msg));

                    //未添加昵称等信息
                } else if (TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
                    showVerifyDialog();

                    //神秘人
                } else if (CommonSettings.getInstance().isStealth()) {
                    CommonUtil.showShortToastById(context, R.string.kk_mystery_cant_date);

                    //录音权限
                } else if (!CommonUtil.canRecordAudio()) {
                    CommonUtil.showMessageDialog(context, R.string.kk_permission_microphone);

                    //检查权限结束
                } else {
                    // Reached only when every check passes; the start message goes out before the
                    // status becomes 1, and fromFM true suppresses the success toast.
                    roomListener.onTitleChanged(SnsMessages.buildStartLiveMsg());
                    setMicStatus(1);
                    if (!fromFloatingView) {
                        CommonUtil.showShortToastById(context, R.string.kk_meshow_audio_req_mic_success_tip);
                    }
                }
            }
        });

    }

    /**
     * Unlike requestMic this does not check micStatus. The stop message and status 0 are applied
     * at once on the calling thread, and only the toast is posted to the main thread.
     */
    public void cancelRequestMic() {
        if (roomListener == null)
            return;

        roomListener.onTitleChanged(SnsMessages.buildStopLiveMsg());
        setMicStatus(0);
        postToMain(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showShortToastById(context, R.string.kk_meshow_audio_cancel_req_mic_tip);
            }
        });
    }

    /**
     * Returns false only when the user is logged in and a profile exists. In every other case it
     * calls onStarted when overlay is set, and returns true.
     */
    private boolean checkCanRequest(boolean overlay) {
        if (!AppSettings.getInstance().isGuest() && AppSettings.getInstance().getUserProfile() != null) {
            return false;

        } else {
            if (overlay && roomListener != null)
                roomListener.onStarted();
            return true;
        }

    }

    protected void showVerifyDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setMessage(R.string.kk_cant_audio_mic)
                .setMessageGravity(Gravity.CENTER)
                .setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                }).setPositiveButton(R.string.kk_upload_immediately,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The edit activity is found by class name at run time; if the class
                            // cannot be loaded the trace is printed and the dialog stays open.
                            Intent intent = new Intent(context, Class.forName("com.galmeto.meshow.main.mynamecard.MyNameCardEdit"));
                            context.startActivity(intent);
                            dialog.cancel();

                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();

                        }
                    }
                });

        builder.create().show();
        // The page stat is recorded each time the dialog is shown, not when a button is pressed.
        StatRemark.insertPage("319", "31905");
    }
}
