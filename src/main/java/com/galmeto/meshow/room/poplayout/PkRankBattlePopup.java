package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.pkrank.PkRankBattlePage;

/**
 * PK战况弹窗: the record, reward and rule tabs of PkRankBattlePage for one user.
 */
public class PkRankBattlePopup extends BasePopupWindow {

    private final PkRankBattlePage battlePage;
    private SelectListener listener;

    public PkRankBattlePopup(Context context, long userId) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_battle_situation_pop, null));
        battlePage = new PkRankBattlePage(context, getContentView(), userId, new PkRankBattlePage.BattleListener() {
            @Override
            public void onBack() {
                dismiss();
            }

            @Override
            public void onUserSelected(long userId) {
                if (listener != null) {
                    listener.onSelected(userId);
                }
            }
        });
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the tabs of the given user, starting on the first tab.
     */
    public void showAt(View anchor, long userId) {
        battlePage.setUserId(userId);
        battlePage.onBegin();
        showAtBottom(anchor);
    }

    /**
     * Reloads the tabs for the given user while the popup stays open.
     */
    public void refreshRank(long userId) {
        battlePage.setUserId(userId);
    }

    public void onShow() {
        battlePage.onBegin();
    }

    public void onHide() {
        battlePage.onCancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        battlePage.onEnd();
    }

    public interface SelectListener {
        void onSelected(long roomId);
    }
}
