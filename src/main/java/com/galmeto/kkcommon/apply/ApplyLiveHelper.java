/*
 * Tracks the current user's live-streaming application state and sends the user to the matching
 * screen or dialog. fetchApplyState submits a GlobalConfigRequest and copies the parsed status,
 * reason, verify type and family fields into this singleton. It then re-broadcasts the status
 * through reportApplyState. While the status is 0 or 5, it queues another fetch on the handler 60
 * seconds later, so polling goes on until the state leaves those values or stopRefresh runs.
 * checkAndApply fetches fresh state behind a progress dialog and branches on it on the UI thread,
 * while tryApply branches at once on the cached fields. The phone number read before each fetch
 * decides whether the phone-binding dialog comes first.
 */
package com.galmeto.kkcommon.apply;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.GlobalConfigRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FamilyApplyParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;

public class ApplyLiveHelper {
    private static ApplyLiveHelper instance;
    /**
     * Delay between polls while the state is 0 or 5; 60000 ms is one minute.
     */
    private final int refreshIntervalMs = 60000;
    /**
     * Being final and set from a constant expression, this is a compile-time constant, which is
     * what lets it serve as a case label in the handler's switch; refreshNow uses the literal 1,
     * which must stay equal to it.
     */
    private final int refreshMessage = 1;

    private ApplyLiveHelper() {
        // Seeds the user id so that refreshIfChanged treats only a later change of profile id as a
        // new user.
        lastUserId = CommonSettings.getInstance().getProfileC();
    }

    public static ApplyLiveHelper getInstance() {
        if (instance == null) {
            synchronized (ApplyLiveHelper.class) {
                if (instance == null) {
                    // Building the instance also builds the handler, which binds to the calling
                    // thread's Looper, so the first call must come from a thread that has one;
                    // queued polls then run on that thread.
                    instance = new ApplyLiveHelper();
                }
            }
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Pending polls are dropped before the singleton is discarded so a queued message
            // cannot start a fetch on the old instance; the next getInstance builds a fresh one
            // and re-reads the user id.
            instance.handler.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    /**
     * -100 is both the value before any response and a state the branches handle as applying from
     * scratch, so tryApply before the first response opens the pre-apply screen or the phone
     * dialog.
     */
    public int applyState = -100; // 申请状态.
    public boolean loaded = false;
    /**
     * Despite its name this holds the bound phone number copied at each fetch; an empty value
     * sends the user to the bind-phone dialog.
     */
    private String applyMessage;
    private int verifyType; // 审核类型
    private String checkReason; // 黑名单原因
    private int familyId; //获取经纪人id
    private String familyName; //获取经纪人名称
    /**
     * Id of the user the cached fields belong to; a mismatch with the current profile id forces a
     * fetch.
     */
    private long lastUserId = 0;

    public void refresh() {
        refreshIfChanged();
    }

    /**
     * 用户变化时接口重连
     */
    public void refreshIfChanged() {
        if (!CommonSettings.getInstance().isLoginRequired()) {
            long currentId = CommonSettings.getInstance().getProfileC();
            // No fetch happens while login is required. For the same user, states 1, -1 and 6 are
            // treated as settled and skip the request, while any other state refetches; for
            // example, state -1 skips, but after a user switch a request runs even with state -1.
            if (lastUserId != currentId) {
                fetchApplyState();
            } else if (applyState != 1
                    && applyState != -1
                    && applyState != 6) {
                fetchApplyState();
            }
        }
    }

    public void stopRefresh() {
        // Only the queued poll is removed; a request already submitted still completes and, if it
        // returns 0 or 5, queues a new poll.
        cancelScheduledRefresh();
    }

    private void fetchApplyState() {
        // Without a token nothing is sent and lastUserId stays unchanged, so a later refresh still
        // sees the user as changed.
        if (CommonSettings.getInstance().isLoginRequired() || CommonSettings.getInstance().getToken() == null) {
            return;
        }
        // The id is recorded before the request so the response is attributed to this user.
        if (lastUserId != CommonSettings.getInstance().getProfileC()) {
            lastUserId = CommonSettings.getInstance().getProfileC();
        }
        // The bound phone is read here and later tested for emptiness to decide whether the
        // phone-binding dialog is needed.
        applyMessage = CommonSettings.getInstance().getPhoneNum();
        TaskRegistry.getInstance().submit(new GlobalConfigRequest(new ResultCallback<FamilyApplyParser>() {

            @Override
            public void onResult(FamilyApplyParser result) {
                // applyState and checkReason are overwritten for every response code, while
                // verifyType and the family fields change only on code 0 and otherwise keep their
                // earlier values.
                applyState = result.status2;
                checkReason = result.checkReason;
                if (result.getCode() == 0L) {
                    verifyType = result.verifyType;
                    familyId = result.applyFamily.familyId;
                    familyName = result.applyFamily.familyName;
                    if (applyState == 0 || applyState == 5) {
                        // Each response queues at most one further poll, and only a successful one
                        // in state 0 or 5 does.
                        scheduleRefresh();
                    }
                }else if(result.getCode() == 30001005L
                        || result.getCode() == 30001007L){
                    // These two codes are forwarded to MessageCenter as a ROOM_ENTER_CODE message
                    // and the state is not re-broadcast.
                    MessageCenter.getInstance().dispatch(new AppMessage(ServerCode.ROOM_ENTER_CODE,result.getCode(),0,null,null,null));
                    return;
                }
                // Reached for code 0 and for every other code except the two above.
                reportApplyState(applyState);

            }

        }));
    }

    /**
     * Publishes the state through TaskManager as a silent request with id -65529 whose parse
     * result carries the state as its code, so whatever handles that id receives the state from
     * getCode().
     */
    public void reportApplyState(final int state) {
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
            @Override
            public BaseParser createResult() {
                return createParseResult();
            }

            @Override
            public boolean isSilent() {
                return true;
            }

            @Override
            public int getId() {
                return -65529;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult result = new ParseResult();
                result.setCode(state);
                return result;
            }
        });
    }

    private void cancelScheduledRefresh() {
        handler.removeMessages(refreshMessage);
    }

    private void scheduleRefresh() {
        // This does not remove an earlier queued message, so two fetches that both see 0 or 5
        // leave two polls queued.
        handler.sendEmptyMessageDelayed(refreshMessage, refreshIntervalMs);
    }

    public void refreshNow() {
        // Replaces any pending poll with an immediate one; the fetch runs when the handler's
        // Looper processes it, not inside this call.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    /**
     * 申请成功后的回调
     */
    public interface ApplyCallback {
        /**
         * onAccepted fires just before the pre-apply screen opens for state -100 with a phone
         * bound; onPending fires for a positive state when profile flag H is 1 and a phone is
         * bound.
         */
        void onAccepted();
        void onPending();
        // 如果需要弹窗绑定手机号时回调，此时应该使页面处于等待状态
        void onPrepare();
    }

    /**
     * context must be an Activity, since it is cast for runOnUiThread and finish. finishAfter
     * closes the current activity after opening pre-apply, and fromTask selects the dialog text.
     * Unlike fetchApplyState, no login or token check is made.
     */
    public void checkAndApply(Context context, ApplyCallback callback, boolean finishAfter, boolean fromTask)
    {
        CustomProgressDialog dialog = new CustomProgressDialog(context);

        // The loading dialog cannot be dismissed by touching outside, so it stays up until the
        // response or the network check closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(context.getString(R.string.kk_loading));
        dialog.show();

        //是否有网
        if (CommonUtil.getNetworkType(context) == 0) {
            // Network type 0 means no connection: the dialog closes, a toast is shown and no
            // request is sent.
            dialog.dismiss();
            CommonUtil.showToastSafely(context.getString(R.string.kk_error_no_network));
            return;
        }

        if (lastUserId != CommonSettings.getInstance().getProfileC()) {
            lastUserId = CommonSettings.getInstance().getProfileC();
        }
        applyMessage = CommonSettings.getInstance().getPhoneNum();
        TaskRegistry.getInstance().submit(new GlobalConfigRequest(new ResultCallback<FamilyApplyParser>() {
            @Override
            public void onResult(FamilyApplyParser result) {
                applyState = result.status2;
                checkReason = result.checkReason;
                if (result.getCode() == 0L) {
                    familyId = result.applyFamily.familyId;
                    familyName = result.applyFamily.familyName;
                    verifyType = result.verifyType;
                    if(applyState == 0 || applyState == 5) {
                        scheduleRefresh();
                    }
                }else if(result.getCode() == 30001005L
                        || result.getCode() == 30001007L){
                    // For these two codes only the loading dialog is closed, on the UI thread; no
                    // screen is opened.
                    MessageCenter.getInstance().dispatch(new AppMessage(ServerCode.ROOM_ENTER_CODE,result.getCode(),0,null,null,null));
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                // The state is re-broadcast first, then the dialog is closed and the branch below
                // runs on the UI thread.
                reportApplyState(applyState);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        if (applyState == -4) {
                            // State -4 shows a message built from the checkReason of this
                            // response.
                            CommonUtil.showMessage(context, context.getString(R.string.kk_apply_can_not, checkReason));
                        }
                        else if (applyState == -100) {
                            //未绑定手机
                            if (TextUtils.isEmpty(applyMessage)) {
                                showBindPhoneDialog(context, applyState, fromTask, callback);
                            } else {
                                // The callback fires before the pre-apply screen starts.
                                if (callback != null) {
                                    callback.onAccepted();
                                }
                                if (finishAfter) {
                                    // With finishAfter, pre-apply is opened and the calling
                                    // activity is then finished.
                                    openPreApplyAgain(context);
                                    ((Activity) context).finish();
                                } else {
                                    openPreApplyLive(context);
                                }
                            }
                        }
                        else if (applyState == 0
                                || applyState == 7
                                || applyState == 5) {
                            openApplyStateActivity(context, applyState,familyId,familyName);
                        }
                        else if (applyState == -1
                                || applyState == 6) {
                            openApplyStateWithReason(context);
                        }
                        else if (applyState == -3) {
                            CommonUtil.showMessageDialog(context, R.string.main_apply_live_for_other);
                        }
                        else {
                            // Order matters here: state 1 with profile flag H at 1 and a phone
                            // bound ends in onPending, never startApplyPass; only when the flag is
                            // not 1 does state 1 reach the pass branch.
                            if (applyState > 0 && CommonSettings.getInstance().getProfileH()==1) {
                                if (TextUtils.isEmpty(applyMessage)) {
                                    showBindPhoneDialog(context, applyState,fromTask, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onPending();
                                    }
                                }
                            } else if (applyState == 1) { // 所有情况都已通过
                                if (TextUtils.isEmpty(applyMessage)) {
                                    showBindPhoneDialog(context, applyState, fromTask, callback);
                                } else {
                                    CommonUtil.startApplyPass(context);
                                }
                            }else {
                                // Any state not handled above, apart from -6, shows nothing beyond
                                // closing the dialog.
                                if(applyState == -6){
                                	CommonUtil.showMessageDialog(context,R.string.apply_in_identify_black_list);
                                }
                            }
                        }
                    }
                });
            }
        }));
    }

    private void openApplyStateActivity(Context context, int state,int familyId, String familyName) {
        try {
            // The screen is looked up by class name; if it is absent, the stack trace is printed
            // and nothing opens. verifyType comes from the last successful response.
            Class clazz = Class.forName("com.galmeto.meshow.push.apply.ApplyStateActivity");
            Intent intent = new Intent(context, clazz);
            intent.putExtra("applystate", state);
            intent.putExtra("familyId",familyId);
            intent.putExtra("familyName",familyName);
            intent.putExtra("verifyType", verifyType);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请状态判断
     */
    public boolean tryApply(Context context) {
        // refreshNow only queues a fetch, so the branches below use the state from the previous
        // response, or -100 before any.
        refreshNow();

        boolean showBindPhone = false;
        if (applyState == -4) {
            CommonUtil.showMessage(context, context.getString(R.string.kk_apply_can_not, checkReason));
        } else if (applyState == -100) {
            //未绑定手机
            if (TextUtils.isEmpty(applyMessage)) {
                showBindPhoneDialog(context, applyState, false, null);
            } else {
                openPreApplyLive(context);
            }
        } else if (applyState == 0
                || applyState == 7
                || applyState == 5) {
            openApplyStateActivity(context,applyState,familyId,familyName);
        }
        else if (applyState == -1
                || applyState == 6) {
            openApplyStateWithReason(context);
        }
        else if (applyState == -3) {
            CommonUtil.showMessageDialog(context, R.string.main_apply_live_for_other);
        }
        else {
            if (applyState > 0 && CommonSettings.getInstance().getProfileH()==1) {
                // The only path that returns true; it shows nothing and leaves the next step to
                // the caller.
                showBindPhone = true;
            } else if (applyState == 1) { // 所有情况都已通过
                // Unlike checkAndApply, this path opens the pass screen without looking at the
                // phone number.
                CommonUtil.startApplyPass(context);
            }
            else {
                if(applyState == -6){
                    CommonUtil.showMessageDialog(context,R.string.apply_in_identify_black_list);
                }
            }
        }
        return showBindPhone;
    }

    /**
     * 绑定手机号弹窗
     */
    private void showBindPhoneDialog(final Context context, final int state, boolean fromTask, final ApplyCallback callback) {
        if (callback != null) {
            callback.onPrepare();
        }
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        // From a task the dialog gets only the task message and no title.
        if (!fromTask) {
            builder.setTitle(context.getString(R.string.kk_bindphone_apply_title));
            builder.setMessage(context.getString(R.string.kk_bindphone_apply_info));
        } else {
            builder.setMessage(context.getString(R.string.kk_bindphone_apply_info_from_task));
        }

        builder.setPositiveButton(context.getString(R.string.kk_bindphone_apply_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    // Opens the phone verification screen by class name, passing a fixed SMS type,
                    // this class's name as backclass and the current state; a missing class just
                    // prints the stack trace.
                    Class clazz = Class.forName("com.galmeto.meshow.retrievepw.ForgotPassWordActivity");
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("phoneSmsType", 40000025);
                    intent.putExtra("backclass", "ApplyLiveHelper");
                    intent.putExtra("applyStatus", state);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.kk_next_time), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back and outside touches do nothing; only the two buttons close it.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void openPreApplyLive(Context context) {
        try {
            // A missing class is ignored silently and no screen opens.
            context.startActivity(new Intent(context, Class.forName("com.galmeto.meshow.push.apply.PreApplyLiveActivity")));
        } catch (ClassNotFoundException e) {
        }
    }

    private void openApplyStateWithReason(Context context) {
        try {
            Class<?> clazz = Class.forName("com.galmeto.meshow.push.apply.ApplyStateActivity");
            Intent intent = new Intent(context, clazz);
            // Uses the current fields rather than parameters and sends no family extras.
            intent.putExtra("checkReason", checkReason);
            intent.putExtra("applystate", applyState);
            intent.putExtra("verifyType",verifyType);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
        }
    }

    private void openPreApplyAgain(Context context) {
        try {
            // Starts the same activity as openPreApplyLive.
            context.startActivity(new Intent(context, Class.forName("com.galmeto.meshow.push.apply.PreApplyLiveActivity")));
        } catch (ClassNotFoundException e) {
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 1 is acted on; it runs fetchApplyState on the handler's thread.
            switch (msg.what) {
                case refreshMessage:
                    fetchApplyState();
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which this
            // anonymous handler does not override.
            return false;
        }
    });

}
