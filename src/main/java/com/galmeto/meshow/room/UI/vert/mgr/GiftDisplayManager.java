/*
 * Filters incoming gift events for one room and hands those that pass to a GiftPlayer for
 * animation. The constructor builds the player inside the can_clear container. Each of the three
 * onGift entry points checks visibility, background state, room id, SD card, the global
 * gift-effect setting and giftEnabled, then asks giftChecker.canManage() before playing. Lifecycle
 * callbacks set isInBackground and the presenter's hidden state, which stop, pause or destroy the
 * player engine. onNewRoom can replace roomId, and after that events tagged with the previous room
 * id are dropped.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import org.cocos2dx.lib.GiftAnimationType;
import org.cocos2dx.lib.GiftPlayCenter;

public class GiftDisplayManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {

    /**
     * Created once in the constructor, so the play methods use it without a null check; the other
     * methods still guard against null.
     */
    protected GiftPlayer giftPlayer;
    private long roomId;
    private boolean isVisible = true;
    private boolean isInBackground = false;
    private boolean isPaused;
    private View clearView;
    /**
     * Used twice: as the player's top margin at construction and as the pause threshold in
     * onScrollOffset.
     */
    private int thresholdScale = 0;
    private Context context;
    private boolean isFullScreen;
    private boolean giftEnabled = true;
    private Handler handler = new Handler();
    private RoomCallbacks.RoomMgrCallback giftChecker;
    private boolean isDisabled = false;

    public GiftDisplayManager(Context context, View clear, long roomId, int thresholdScale, RoomCallbacks.RoomMgrCallback giftChecker, boolean isFullScreen) {
        this.giftChecker = giftChecker;
        this.roomId = roomId;
        this.context = context;
        this.isFullScreen = isFullScreen;
        this.thresholdScale = thresholdScale;
        this.clearView = clear;
        // Height is computed with integer division before multiplying: a 1080-wide screen gives
        // 270 * 3 = 810, and 1081 also gives 810. isFullScreen becomes the sound flag.
        initGiftPlayer(toString(), (RelativeLayout) clear.findViewById(R.id.can_clear), AppConfig.screenWidth, AppConfig.screenWidth / 4 * 3, thresholdScale, isFullScreen);
    }


    public void setGiftsVisible(boolean visible) {
        this.isVisible = visible;
    }

    /**
     * The player is built only on the first call. The sound setting on GiftPlayCenter is static,
     * so it is applied on every call and affects all players.
     */
    private void initGiftPlayer(String queueTag, RelativeLayout container, int w, int h, int topMargin, boolean hasAudio) {
        if (giftPlayer == null) {
            giftPlayer = new GiftPlayer(context, container, w, h, topMargin, GiftPlayCenter.ViewModel.NORMAL);
        }
        GiftPlayCenter.hasSound(hasAudio);
    }

    public void setAnimationListener(GiftPlayer.PlayCallback listener) {
        if (giftPlayer != null) giftPlayer.setListener(listener);
    }

    public void clearGifts() {
        if (giftPlayer != null) giftPlayer.cancel();
    }

    public boolean isPlaying() {
        if (giftPlayer != null) {
            return giftPlayer.hasGLView();
        }
        return false;
    }

    /**
     * Skips null or empty URLs and always plays a count of 1 with flag as the third argument; it
     * ignores the visibility and enabled checks that the event handlers apply.
     */
    public void playGiftAnimation(GiftAnimationType type, String url, int flag) {

        if (!TextUtils.isEmpty(url))
            giftPlayer.playGift(type, 1, flag, url, null);
    }

    /**
     * actorTag is passed as the count and also scales priceScoreRatio. For example, actorTag 3 and
     * ratio 100 pass 3 and 300 to playGift. Gift id 40000404 and video-room events never animate.
     */
    public void onGiftMessage(int actorTag, long roomId, boolean isInVideo, int giftId, int giftActionType, String uri, long priceScoreRatio) {
        if (isVisible && !isInBackground && this.roomId == roomId && CommonUtil.isSdCardMounted() &&!isInVideo && giftId != 40000404 && AppSettings.getInstance().isGiftEffectEnabled() && giftEnabled) {
            final GiftAnimationType type = GiftPlayer.typeFromCode(giftActionType);
            // A null URI or an action code that typeFromCode maps to UNKNOWN means there is
            // nothing to play.
            if (uri != null && type != GiftAnimationType.UNKNOWN) {
                if (!isInBackground && giftChecker != null && giftChecker.canManage()) {
                    giftPlayer.playGift(type, actorTag, actorTag * priceScoreRatio, uri, null);
                }
            }
        }
    }

    public void onGiftBroadcast(GiftMessageParser2 parser) {
        if(isVisible&&!isInBackground){
            // The count is read before the room check, but it is used only if every check passes.
            final int amount = parser.getGiftCount();
            if (roomId == parser.getRoomId() && CommonUtil.isSdCardMounted() && !parser.isInVideo() && parser.getGiftId() != 40000404
                    && AppSettings.getInstance().isGiftEffectEnabled() && giftEnabled) {
                final GiftAnimationType type = GiftPlayer.typeFromCode(parser.getLuxury());
                String giftUrl = parser.getDisplayName();
                if (giftUrl != null && type != GiftAnimationType.UNKNOWN) {
                    if (!isInBackground && giftChecker != null && giftChecker.canManage()) {
                        // The value passed on is the count times the send price. For example, 5
                        // gifts at 20 pass 100.
                        giftPlayer.playGift(type, amount, amount * parser.getSendPrice(), giftUrl, null);
                    }
                }
            }
        }
    }

    public void onGiftNotify(GiftMessageParser notify) {
        if (isVisible && !isInBackground) {
            if (roomId == notify.getRoomId() && CommonUtil.isSdCardMounted() && notify.getGiftId() != 40000404 && AppSettings.getInstance().isGiftEffectEnabled() && giftEnabled) {
                // Unlike the broadcast path, the animation type comes from the gift price, and the
                // URL is looked up in GiftManager by id and price. A gift with no known URL is
                // skipped.
                final GiftAnimationType type = GiftPlayer.typeFromCode(notify.getGiftPrice());
                String giftUrl = GiftManager.getInstance().getGiftUrlByType(notify.getGiftId(), notify.getGiftPrice());
                if (giftUrl != null && type != GiftAnimationType.UNKNOWN) {
                    if (!isInBackground && giftChecker != null && giftChecker.canManage()) {
                        giftPlayer.playGift(type, 1, notify.getGiftCoinType(), giftUrl, null);
                    }
                }
            }
        }
    }

    /**
     * Disabling stops whatever is playing. Re-enabling only lets new events through and restarts
     * nothing.
     */
    public void setGiftEnabled(boolean enabled) {
        this.giftEnabled = enabled;
        if (!giftEnabled && giftPlayer != null) {
            giftPlayer.stop();
        }
    }

    /**
     * Pauses only when percent is positive and above thresholdScale. With a threshold of 0, any
     * positive offset pauses. Nothing here resumes playback; resumeGifts must be called for that.
     */
    public void onScrollOffset(float percent) {
        if (giftPlayer != null) {
            if (percent > 0 && (percent > thresholdScale)) {
                giftPlayer.pause();
            }
        }
    }


    public void resumeGifts() {
        if (giftPlayer != null) {
            giftPlayer.resume();
        }
    }


    /**
     * Read only by onHide, where it keeps the engine alive while the room is backgrounded.
     */
    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    @Override
    public void setHidden(boolean z) {
        super.setHidden(z);
        DebugLog.info("GiftLog", "onShow  ** isSHow = " + z + " ** this = " + this);
        if (giftPlayer != null) {
            // The hidden flag also drives the player's queue: false disables queueing and stops
            // current playback.
            giftPlayer.setQueueEnabled(z);
            if (!z) giftPlayer.stop();
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (giftPlayer != null) {
            // The listener is cleared before stop(), so the callback set through
            // setAnimationListener gets nothing from this teardown.
            giftPlayer.clearListener();
            giftPlayer.stop();
        }
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        // A null room info keeps the previous room id, so gift filtering continues against it.
        if (roomInfo != null) {
            roomId = roomInfo.getRoomId();
        }
    }

    @Override
    public void onShow() {
        isInBackground = false;
    }


    @Override
    public void onHide() {
        isInBackground = true;
        // The engine is destroyed only when isHidden() is true and setPaused(true) was not called.
        // Otherwise playback is only blocked through isInBackground, and the engine survives until
        // the room shows again.
        if (isHidden()&&!isPaused&&giftPlayer != null) {
            giftPlayer.destroyEngine();
        }
    }


}
