/*
 * Places each mic user's SurfaceView in the inherited micLayout, sized and positioned as
 * percentages of the mic area according to a template region, and keeps the inherited userIds list
 * in step with room and mic events. Most entry points return at once while disabled. The current
 * user is kept at index 0, and refreshLayout skips that index when it re-adds views. Showing the
 * mic sends a template query message, and hiding it resets the state.
 */
package com.galmeto.meshow.push.bottombar;

import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.UI.vert.mgr.MicInfoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.MicLayoutPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import java.util.ArrayList;

public class MicSurfaceManager extends MicLayoutPresenter {


    public MicSurfaceManager(View rootView, RoomEventListener listener, int currentAnchorId, RoomCallbacks.MicCallback micCallback) {
        super(rootView, listener, currentAnchorId, micCallback);

    }

    @Override
    protected MicInfoPanel createOverlayManager(View rootView) {
        return new MicInfoPanel(rootView, true);
    }

    @Override
    public void addUserId(long userId) {
        // The contains check keeps each id from appearing twice in the list.
        if (!disabled && !userIds.contains(userId)) {
            userIds.add(userId);
        }
    }

    @Override
    public ArrayList<Long> getUserIds() {
        // Puts the current user at index 0 if missing and returns the field itself, not a copy.
        if (!userIds.contains(AppSettings.getInstance().getCurrentUserId()))
            userIds.add(0, AppSettings.getInstance().getCurrentUserId());
        return userIds;
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        if (disabled)
            return;
        if (!userIds.contains(bundle.getUserId())) {
            userIds.add(bundle.getUserId());
        }
        super.onNewRoom(bundle);
    }

    /**
     * The id is recorded even when the view is null. The region is requested asynchronously, and
     * the view is added on the main thread.
     */
    @Override
    public void showUserView(final long userId, final View view) {
        if (disabled)
            return;
        if (!userIds.contains(userId)) {
            userIds.add(userId);
        }
        if (view == null)
            return;

        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(final MicTemplateManager.Region region) {
                if (region != null) {

                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The indexOfChild check stops the same view from being added twice;
                            // the view must be a SurfaceView for the cast.
                            if (view != null && micLayout.indexOfChild(view) < 0) {
                                ((SurfaceView) view).setZOrderMediaOverlay(true);
                                micLayout.addView(view);
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                // Multiplying before dividing keeps integer precision. For
                                // example, micWidth 300 with region.w 33 gives 99, and region.x 20
                                // gives a leftMargin of 60.
                                params.width = micWidth * region.w / 100;
                                params.height = micHeight * region.h / 100;
                                params.topMargin = region.y * micHeight / 100;
                                params.leftMargin = region.x * micWidth / 100;
                                // A waiting user's left margin equals micWidth, so the view starts
                                // at the right edge of the mic area.
                                if (waitingIds.contains(userId)) {
                                    params.leftMargin = micWidth;
                                }
                                // Only the first view registered for a user is kept.
                                if (viewsByUser.get(userId) == null) {
                                    viewsByUser.put(userId, view);
                                }
                            }
                        }
                    });

                }
            }
        });


    }

    @Override
    protected void onUserClick(Long userId) {
        // Clicking the current user does nothing; a click on any other user reports that user as
        // removed.
        if (userId != AppSettings.getInstance().getCurrentUserId()) {
            micCallback.onMicUserRemoved(userId);
        }
    }


    @Override
    public void refreshLayout() {
        if (disabled)
            return;
        // Starts at 1 to skip the current user at index 0. Each view is removed and passed back
        // through showUserView, which requests the region again and recomputes the layout params.
        for (int i = 1; userIds != null && i < userIds.size(); i++) {
            final Long userId = userIds.get(i);
            final SurfaceView view = (SurfaceView) viewsByUser.get(userId);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    micLayout.removeView(view);
                    showUserView(userId, view);
                }
            });
        }
    }

    @Override
    public void onMicListUpdated(long sid, ArrayList<Long> addList, ArrayList<Long> removeList) {
        if (disabled)
            return;
        super.onMicListUpdated(sid, addList, removeList);
    }

    @Override
    public void onMicToggled(boolean shown) {
        // The flag is stored before the disabled check, so it is updated even while disabled.
        this.shown = shown;
        if (disabled)
            return;
        if (shown) {
            if (!userIds.contains(AppSettings.getInstance().getCurrentUserId()))
                userIds.add(0, AppSettings.getInstance().getCurrentUserId());
            listener.sendMessage(SnsMessages.buildTemplateQueryMsg());
        } else {
            resetState();
        }
    }
}
