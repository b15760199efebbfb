/*
 * Sets up the gift combo display for one room: it loads fade animations and builds a
 * ComboDispatcher over the root view's two combo layouts. showGift forwards incoming gift items to
 * that dispatcher unless blocked is set. recordRecipient separately tracks which members the
 * current profile has sent gifts to, and updateProgress colours and fills an optional round
 * progress bar by level.
 */
package com.galmeto.game.room.vr.combo.controller;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galmeto.game.room.R;
import com.galmeto.game.room.vr.combo.model.GiftComboItem;
import com.galmeto.game.room.vr.combo.widget.ComboNumberLayout;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.RoundProgressBar;

import java.util.ArrayList;

public class GiftComboManager {
    private final static String TAG = GiftComboManager.class.getSimpleName();
    /**
     * Distinct recipients, keyed by user id, of gifts sent by the current profile; entries are
     * only added, never removed.
     */
    protected ArrayList<RoomMember> recipients = new ArrayList<RoomMember>();
    /**
     * Dedup list checked first in recordRecipient; a receiver is appended to recipients only when
     * newly added here.
     */
    protected ArrayList<RoomMember> sentRecipients = new ArrayList<>();
    private RoundProgressBar progressBar;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private boolean ready = false;
 
    private boolean blocked = false;
    private RoomEventListener roomCallback;
    private Context context;
    private int mode;
    private long roomId;
    ComboDispatcher dispatcher;
    private View rootView;

    /**
     * Gifts with a positive artistId are ignored, and only gifts whose sender id equals the
     * profile id from CommonSettings are recorded; duplicates are detected by user id, not by
     * object identity.
     */
    public void recordRecipient(GiftMessageParser2 gift) {
        RoomMember sender = gift.getSenderInfo();
        RoomMember receiver = gift.getReceiverInfo();
        if (gift.artistId > 0) {
            return;
        }
        if (sender.getUserId() == CommonSettings.getInstance().getProfileC()) {
            boolean flag = false;
            for (RoomMember r : sentRecipients) {
                if (r.getUserId() == receiver.getUserId()) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                sentRecipients.add(receiver);
                flag = false;
                for (RoomMember r : recipients) {
                    if (r.getUserId() == receiver.getUserId()) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    recipients.add(receiver);
                }
            }
        }
    }

    public GiftComboManager(Context context, View rootView, long roomId, int mode, RoomEventListener roomCallback) {
        // All setup runs in initialize, so the dispatcher and animations exist as soon as the
        // constructor returns.
        initialize(context,rootView,roomId, mode, roomCallback);
    }

    private void initialize(Context context, View rootView, long roomId, int mode, RoomEventListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.roomId = roomId;
        this.mode = mode;
        this.roomCallback = listener;
        // Load the animations
        this.fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.kk_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.kk_fade_out);
        // The dispatcher looks up gift_combo_1 and gift_combo_2 inside rootView, so rootView must
        // contain both layouts.
        dispatcher = new ComboDispatcher(context,rootView);
    }

    public void showGift(GiftComboItem item) {
        DebugLog.debug("hsw","Receive Gift hitTimes=" + item.hitTimes);
        // While blocked is true, incoming gifts are dropped rather than queued, so they are not
        // replayed later.
        if (!blocked) {
            dispatcher.enqueue(item);
        }
    }

    public void updateProgress(int level, int progress) {
        // Levels past the colour table use its last entry; for example, with three colours level 5
        // uses index 2.
        if(level>= ComboNumberLayout.fillColors.length) level = ComboNumberLayout.fillColors.length -1;
        // Without a progress bar this method changes nothing.
        if(progressBar != null) {
            progressBar.setCricleProgressColor(ComboNumberLayout.fillColors[level]);
            progressBar.setProgress(progress);
        }

    }

    private static RoomMember emptyGift = new RoomMember();

}
