/*
 * Declares the callbacks a room component receives through the room's lifecycle: being shown, a
 * new room, back presses, activity results, going online and being destroyed. It also inherits the
 * keyboard callback from BaseActivity.KeyboardListener. The nested interfaces are separate groups
 * that a component may also implement to receive particular events, such as gifts, users, chat,
 * mic, ranks, panels, host changes and visibility. The managers in this package implement the ones
 * they need, for example VisibilityListener or HostListener.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Intent;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.PkFansInfo;
import com.galmeto.kkcommon.room.parser.PkInfo;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.CropRegion;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.kkcommon.struct.CommonPkInfo;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.struct.ScheduleSlot;

import java.util.ArrayList;

public interface RoomEventListener extends BaseActivity.KeyboardListener {

    interface GiftListener {
        void onGiftSent(GiftMessageParser2 parser, int errCode);
        void onSlotSelected(ScheduleSlot slot, int position);

        void onGiftTabChanged(int position);
    }

    interface UserListener {
        void onUserClicked(long targetId);

        void onUserCardShown(long selfId, long ownerId, String targetId, String token);

        void onPkStateChanged(PkInfo info);
        void onPkFansChanged(PkFansInfo info);

        void onScheduleChanged(ScheduleEntry entry);
        void onCropChanged(CropRegion region);

        void onUserEntered(long userId);

        void onUserStateChanged(long userId, int state);

        void onUserLeft(long userId);
        void onUserRoleChanged(long userId, int role);

        void onUserMuteChanged(long userId, int mute);

        void onUserAdded(long userId);

        /**
         * An overload that also carries a role; implementers must provide both onUserAdded forms.
         */
        void onUserAdded(long userId, int role);

        void onUserRemoved(long userId);
    }

    interface ChatMessageListener {
        void onChatMessage(long targetId, String targetLabel);

        void onChatReply(long userId, String targetId, String text);

        void onChatEdited(long targetId, String targetLabel, String ownerId);

        void onLinksReceived(ArrayList<LinkTag> links);
    }

    interface MicListener {
        void onMicStateChanged(long targetId, int state);

        /**
         * The update carries two separate lists of user ids, one for users and one for requesters.
         */
        void onMicListUpdated(long targetId, ArrayList<Long> userList, ArrayList<Long> requesters);

        void onMicToggled(boolean enabled);

        void onMicReset();

        void onMicSeatChanged(long targetId, int seat);

        void onMicTextReceived(String text);

        void onMicIndexChanged(int index);

        void onMicMessage(String text);

        void onMicRoleChanged(int role);

        void onMicClosed();
    }

    interface RankListener {
        void onRankUpdated(long orderVal, String session, long contributeVal, long rank);

        void onSectionChanged(Section from, Section to);

        void onEntriesLoaded(ArrayList<SectionEntry> entryList);

        void onEntriesAppended(ArrayList<SectionEntry> entryList);

        void onRankRefresh();
    }

    interface UserActionListener {
        void onUserCaptured(long selfId, long ownerId);

        void onUserRemarkChanged(long selfId, String targetId, String newName);

        void onUserBlocked(long targetId, long duration);

        void onUserReport(long targetId, long reportType, String description, String filePath);

        void onUserKicked(long targetId);
    }

    interface ShowListener {
        void onShowChanged(UserInfo2 showInfo);
    }

    interface PageListener {
        void onPageChanged(int direction);

        void onPageShown();

        void onPageHidden();
    }

    interface ProgressListener {
        void onProgress();
    }

    /**
     * Extending RoomPanelListener means an implementer must also handle every panel callback.
     */
    interface RoomExtendedListener extends RoomPanelListener {
        void onActivityChanged(ActivityInfo oldActivity, ActivityInfo newActivity);
    }

    interface StateListener {
        void onStateChanged(boolean privateRoom, long ownerId);

        void onStateReset();

        void onStateCleared();
    }

    /**
     * H5GameManager implements this by storing the disabled flag and ignoring host ids.
     * H5ActionGameManager overrides the same two methods to track the host's game info and to show
     * or hide its game.
     */
    interface HostListener {
        void onHostIdChanged(long uid);
        void setGameDisabled(boolean disabled);
    }

    interface RoomPanelListener {
        void onPanelOpen();
        void onPanelTabChanged(int page, int id, int row);
        void onPanelInfoChanged(CommonPkInfo pkInfo);
        void onPanelPageChanged(int page);
        void onPanelHeightChanged(int height);
        void onPanelClosed();
    }

    /**
     * H5ActionGameManager passes these calls on to its game layout; PopupLayoutManager resumes its
     * popup on onShow and does nothing on onHide.
     */
    interface VisibilityListener {
        void onShow();

        void onHide();
    }

    void setHidden(boolean hidden);

    /**
     * The game managers here dismiss their dialogs and hide their games in this callback;
     * H5ActionGameManager also drops its room data.
     */
    void onBeforeShow();

    /**
     * The bundle describes the room just entered; H5ActionGameManager keeps it as the source of
     * channel, owner, family and room-source values.
     */
    void onNewRoom(GiftBundle roomInfo);

    /**
     * The game managers here hide their layouts and release views and context, so they are not
     * used after this call.
     */
    void onDestroy2();

    /**
     * An implementer returns true when it consumed the key; H5GameManager does so only when it
     * closes a visible game.
     */
    boolean onBackPressed2(boolean handled);

    void onBeforeNewRoom();

    void onKeyboardChange(int visibility, int height);

    void onActivityResult2(long requestCode, int resultCode, Intent data);

    void onPageEnter();

    /** The room is entered (its socket's entry answered). */
    void onOnline();

    int getDefaultMode();
}
