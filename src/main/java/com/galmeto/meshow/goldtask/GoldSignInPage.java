/*
 * Sign-in page that lazily builds its model and its controller, a GoldTaskPageBase made by the
 * subclass through createSignInView. Sign-in state that arrives before the controller exists is
 * cached and bound when the controller is created. Task-list updates that arrive before then are
 * dropped. Day taps flow from the controller's listener to the SignInListener set on this page,
 * and a stat is recorded with each one. The page registers with MessageCenter on construction and
 * unregisters in onEnd.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

import java.util.List;

public abstract class GoldSignInPage extends BaseGoldTaskView implements MessageCenter.MessageListener{
    private String msgKey;

    public GoldSignInPage(Context mContext) {
        super(mContext);
        // onEnd needs the returned key to unregister; an empty key skips that step.
        msgKey = MessageCenter.getInstance().registerListener(this);
    }

    @Override
    public void onMsg(AppMessage msg) {
        msg.getMessageType();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_sign_in_layout, null);
    }

    protected GoldTaskModel getSignInModel() {
        if (model == null) {
            model = new GoldTaskModel();
        }
        return (GoldTaskModel) model;
    }

    /**
     * Creates the controller once; later calls return the same instance whatever parent they pass.
     */
    protected GoldTaskPageBase getOrCreateView(View parent) {
        if (controller == null) {
            controller = createSignInView(parent);
            ((GoldTaskPageBase)controller).setListener(new GoldTaskPageBase.SignInListener() {
                @Override
                public void onTake(long signTaskId, int day) {
                    // Without a page listener the tap is dropped and no stat is recorded.
                    if(listener2 != null) {
                        listener2.onSignInDay(signTaskId, day);
                        StatRemark.insertRemarkArgs("631", "63201", "taskId",String.valueOf(signTaskId),"indexDay",String.valueOf(day));
                    }
                }
            });
            ((GoldTaskPageBase)controller).bindData(lastSignBox);
        }
        return ((GoldTaskPageBase)controller);
    }

    public void updateSignIn(List<RankedItem> list) {
        // The list is not cached, so calls made before the controller exists have no effect.
        if (controller != null) {
            ((GoldTaskPageBase)controller).updateStatus(list);
        }
    }

    // the last sign-in state given, which the page binds once its controller is made
    private LiveStats lastSignBox;

    /**
     * Kept until the controller exists, which binds it when it is made.
     */
    public void updateSignInState(LiveStats signBox) {
        // Cached first so that a later getOrCreateView can bind the newest state.
        lastSignBox = signBox;
        if (controller != null) {
            ((GoldTaskPageBase)controller).bindData(signBox);
        }
    }

    public interface SignInListener {
        void onSignInDay(long signTaskId, int day);
    }

    private SignInListener listener2;

    public void setListener(SignInListener listener) {
        this.listener2 = listener;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public void onBegin() {
        super.onBegin();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (!TextUtils.isEmpty(msgKey)) {
            MessageCenter.getInstance().unregisterListener(msgKey);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public abstract GoldTaskPageBase createSignInView(View parent) ;

    @Override
    protected GoldTaskViewBase createController(View parent) {
        return getOrCreateView(parent);
    }

    @Override
    protected GoldTaskBase createModel() {
        return getSignInModel();
    }

}
