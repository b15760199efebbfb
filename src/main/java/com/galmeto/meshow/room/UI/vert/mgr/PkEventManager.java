package com.galmeto.meshow.room.UI.vert.mgr;

import com.galmeto.kkcommon.struct.PkInfo;

/**
 * Events of the matched (happy) PK and the three-way PK that a push room takes part in.
 */
public class PkEventManager {

    public interface UserActionListener {
        void onHappyPkMatchStart(long uid, int errorType);

        void onHappyPkMatchCancel(long uid);

        void onHappyPkMatchSuccess(long userId);

        void onPkStart(PkInfo info);

        void onPkEnd(long userId);

        void onHappyPkMatchFail(long userId, int errorType);

        void onPkUserLeave(long userId);

        void onPkError(long pkId, int errorCode);

        void onInvitePk(long pkId, long userId, String nickname, String portrait);

        void onThreePkInvite(long pkId, long userId, String nickname, String portrait);

        void onThreePkInviteCancel(long pkId, long userId);

        void onThreePkAcceptInvite(long userId);

        void onThreePkOpponentInfo(long userId, String nickname, String portrait);

        void onThreePkCancelAcceptedInvite(long pkId, long userId);
    }
}
