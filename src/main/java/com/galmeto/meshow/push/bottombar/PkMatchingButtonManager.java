/*
 * Controls one matching button found under the anchor view. Its label follows the three-way
 * MatchingState, and clicks go to the listener with the state last stored. setMatchingState stores
 * the state even when it is null, but the label changes only for a non-null state.
 * setButtonVisible changes only visibility and keeps the stored state.
 */
package com.galmeto.meshow.push.bottombar;

import android.view.View;
import android.widget.Button;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.push.R;

public class PkMatchingButtonManager {
    private MatchingStateListener listener;
    private Button matchingButton;
    private HappyPkManager.MatchingState matchingState;

    public PkMatchingButtonManager(View btnAnchor, MatchingStateListener stateListener) {
        matchingButton = (Button) btnAnchor.findViewById(R.id.happy_pk_matching_btn);
        listener = stateListener;

        matchingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state passed here is null until setMatchingState stores one, and it can be
                // null again after that.
                if (listener != null) listener.onMatchingClick(matchingState);
            }
        });
    }

    public void setMatchingState(boolean visible, HappyPkManager.MatchingState matchingState) {
        DebugLog.info("PKMatchingBtnManager", "setVisible visible = " + visible + " matchingState = " + matchingState);
        if (matchingButton != null) {
            matchingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.matchingState = matchingState;

            // A null state leaves the previous label on the button.
            if (matchingState != null) {
                if (matchingState == HappyPkManager.MatchingState.waiting_opponent) {
                    matchingButton.setText(com.galmeto.kkcommon.util.CommonUtil.getStringRes(R.string.kk_meshow_three_pk_waiting_opponent));
                } else if (matchingState == HappyPkManager.MatchingState.waiting_pk_start) {
                    matchingButton.setText(com.galmeto.kkcommon.util.CommonUtil.getStringRes(R.string.kk_meshow_three_pk_waiting_start));
                }
            }
        }
    }

    public void setButtonVisible(boolean visible) {
        if (matchingButton != null) {
            matchingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface MatchingStateListener {
        void onMatchingClick(HappyPkManager.MatchingState matchingState);
    }
}
