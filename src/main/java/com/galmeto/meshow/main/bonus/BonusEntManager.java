/*
 * Drives the bonus entry button inside a given root view. initView binds it and handles clicks:
 * when logged in it opens MyBonusActivity, otherwise it starts login and remembers the open in
 * pendingOpen. setHidden starts two daemon timers when the entry is shown and cancels them when
 * hidden; one resets the label every 5 seconds while login is required, the other calls
 * checkBonusState every 10 seconds while logged in with a token. release stops both and resets the
 * shown/hidden state. initView must run before any method or task that touches the views.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;

import java.util.Timer;
import java.util.TimerTask;

public class BonusEntManager{
    /**
     * bonus task
     */
    private BonusRefreshTask stateTask;
    private BonusTextTask refreshTask;
    private Timer stateTimer;
    private Timer refreshTimer;
    private RelativeLayout bonusLayout;
    private ImageView bonusIcon;
    private TextView bonusCountView;
    private Context context;
    /**
     * 0 after construction and release, 1 hidden, 2 shown; starting from 0 lets the first
     * setHidden call take effect either way.
     */
    private byte state=0;
    private View rootView;
    private boolean pendingOpen;

    public BonusEntManager(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void initView() {
        DebugLog.info("BonusEntManager", "initView");
        bonusLayout = (RelativeLayout)rootView.findViewById(R.id.rl_bonus_layout);
        bonusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "42", "4216");
                // Login is checked through AppSettings here; pendingOpen lets openBonusIfPending
                // open the page once login is done.
                if (AppSettings.getInstance().isLoggedOut() || AppSettings.getInstance().getUserToken() == null) {
                    CommonUtil.startLogin(context);
                    pendingOpen = true;
                } else {
                    StatRemark.insertPage(context, "42", "4218");
                    openBonusActivity();
                }
            }
        });
        bonusIcon = (ImageView) rootView.findViewById(R.id.iv_bonus_view);
        bonusCountView = (TextView) rootView.findViewById(R.id.tv_bonus_num_view);
        setCompactPadding(true);
        bonusCountView.setText(R.string.kk_take);
    }

    public void hide(){
        setHidden(true);
    }

    public void onVisibilityChanged(boolean visibility) {
        // Only a false argument acts: it drops any deferred open and shows the entry, which starts
        // the timers.
        if(!visibility) {
            DebugLog.info("BonusEntManager", "onResume");
            setPendingOpen(false);
            setHidden(false);
        }
    }

    public void release(){
        // Resetting state to 0 lets a later setHidden(false) start fresh timers even if the entry
        // was shown before.
        state=0;
        if( refreshTask != null) {
            refreshTask.cancel();
            refreshTask=null;
        }
        if(refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer=null;
        }
        if(stateTask != null) {
            stateTask.cancel();
            stateTask=null;
        }
        if(stateTimer != null) {
            stateTimer.cancel();
            stateTimer=null;
        }
    }

    // state: 1 = hidden, 2 = shown
    public void setHidden(boolean hidden) {
        // Repeated calls with the same value do nothing, so the timers are never scheduled twice.
        if(state != (hidden? 1:2)) {
            state = (byte) (hidden? 1:2);
            DebugLog.info("BonusEntManager", "onHiddenChanged =" + hidden);
            if(hidden) {
                // Tasks and timers are cancelled and nulled because a cancelled Timer or TimerTask
                // cannot be scheduled again; showing creates new ones.
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask=null;
                }
                if ( refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer=null;
                }
                if ( stateTask != null) {
                    stateTask.cancel();
                    stateTask=null;
                }
                if (stateTimer!= null) {
                    stateTimer.cancel();
                    stateTimer=null;
                }
            } else {
                if (refreshTimer == null) {
                    refreshTimer = new Timer(true);
                }
                if (refreshTask == null) {
                    refreshTask = new BonusTextTask();
                }
                if (stateTimer == null) {
                    stateTimer = new Timer(true);
                }
                if (stateTask == null) {
                    stateTask = new BonusRefreshTask();
                }
                // Both start at once: the label check every 5 s, the state check every 10 s.
                refreshTimer.schedule(refreshTask, 0, 5000L);
                stateTimer.schedule(stateTask, 0, 10000L);
                pendingOpen = false;
            }
        }
    }

    public void checkBonusState() {

    }

    private void setCompactPadding(boolean compact) {
        if (compact) {
            bonusCountView.setPadding(CommonUtil.dpToPx(2.0F), 0, CommonUtil.dpToPx(2.0F), 0);
        } else {
            bonusCountView.setPadding(0, 0, 0, 0);
        }
    }

    public void openBonusActivity() {
        // Does nothing when logged out or without a token, leaving pendingOpen as it was.
        if (!AppSettings.getInstance().isLoggedOut() && AppSettings.getInstance().getUserToken() != null) {
            Intent intent = new Intent(context, MyBonusActivity.class);
            context.startActivity(intent);
            pendingOpen = false;
        }
    }

    public void setPendingOpen(boolean pendingOpen) {
        this.pendingOpen = pendingOpen;
    }

    public boolean isPendingOpen() {
        return pendingOpen;
    }

    public class BonusRefreshTask extends TimerTask {
        @Override
        public void run() {
            // Login state here comes from CommonSettings, not from the AppSettings used by the
            // click handler.
            if(!CommonSettings.getInstance().isLoginRequired() && !TextUtils.isEmpty(CommonSettings.getInstance().getToken())) {
                checkBonusState();
            }
        }
    }


    public class BonusTextTask extends TimerTask {

        @Override
        public void run() {
            // run executes on the timer's thread, so the view change is posted to the root view's
            // UI thread.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if(CommonSettings.getInstance().isLoginRequired()){
                        bonusCountView.setText(R.string.kk_take);
                        setCompactPadding(true);
                    }
                }
            });
        }
    }

    public void resetText() {
        bonusCountView.setVisibility(View.VISIBLE);
        bonusCountView.setText(R.string.kk_take);
        setCompactPadding(true);
    }

    public void openBonusIfPending() {
        // Lets the caller finish an open that a click deferred to login, and records a stat page
        // first.
        if(isPendingOpen()){
            StatRemark.insertPage(context, "42", "4217");
            openBonusActivity();
        }
    }
}
