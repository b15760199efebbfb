/*
 * Controls the answer preview panel. It finds the panel's views, and a tap on the advance view
 * opens AnswerRoom, first sending the user to login when AppSettings says login is needed. A login
 * detour sets pendingAnswer, and the next resume call opens the room once and clears the flag,
 * while reset clears it without opening. When the ignore flag is set, an event is delivered to
 * BackPlayingMgr before the room opens. release stops the handler's messages, the countdown and
 * the refresh timer.
 */
package com.galmeto.meshow.main.homeFrag;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.answer.AnswerRoom;

import java.util.Timer;

/**
 * 答题预告视图控制器
 */

public class AnswerForeshowController {

    private CountDownTimer countDownTimer;
    private TextView nextText, timeText;
    private View titleView, gapView, answerAdvanceView;
    private Timer timer;
    private boolean paused;//是否已切到后台/锁屏
    private Context context;
    private boolean pendingAnswer;//是否等登录返回后打开答题页面

    public AnswerForeshowController(Context context, View self) {
        this.context = context;
        titleView = self.findViewById(R.id.title);
        nextText = (TextView) self.findViewById(R.id.next_text);
        timeText = (TextView) self.findViewById(R.id.time);
        gapView = self.findViewById(R.id.gap);
        answerAdvanceView = self.findViewById(R.id.answer_advance);
        answerAdvanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAnswerClicked();
            }
        });
        requestInfo();
    }

    private void onAnswerClicked() {
        // Login is not checked again on resume. The pending flag alone decides whether the room
        // opens after the user returns.
        if (AppSettings.getInstance().needLogin()) {
            pendingAnswer = true;
            CommonUtil.startLogin(context);
        } else {
            openAnswerRoom();
        }
    }

    private void openAnswerRoom() {
        if (AppSettings.getInstance().isIgnoreFlag()){
            TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest() {
                @Override
                public int getId() {
                    return -65463;
                }
            });
        }
        // The room starts only on uncompressed builds not running on x86. Otherwise a finish
        // dialog with the unsupported-x86 message is shown and no page stat is recorded.
        if (!AppConfig.isCompressed && !CommonSettings.getInstance().isX86()) {
            Intent Intent = new Intent(context, AnswerRoom.class);
            context.startActivity(Intent);
            StatRemark.insertPage(context, "42", "30916");
        } else {
            CommonUtil.showFinishDialog(context, R.string.kk_unsupported_x86_pull);
        }
    }

    /**
     * 取消定时刷新
     */
    private void cancelRefresh() {
        // The field is not cleared after cancel, so a later call cancels the same timer again.
        // Timer treats a repeated cancel as having no effect.
        if (timer != null) {
            timer.cancel();
        }
        DebugLog.info("AnswerForeshowManager", "cancelRefresh");
    }

    private void requestInfo() {
        DebugLog.info("AnswerForeshowManager", "requestInfo");
    }

    private void onRefreshTick() {

    }

    public void reset() {
        pendingAnswer = false;
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        // A null token removes every pending message and callback on this handler, so no refresh
        // tick runs after release.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) countDownTimer.cancel();
        cancelRefresh();
    }

    public void resume() {
        if (pendingAnswer) {
            pendingAnswer = false;
            openAnswerRoom();
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * controller. Only messages whose what is 10 are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    onRefreshTick();
                    break;
            }
        }
    };

    public void refresh() {
        requestInfo();
    }
}
