/*
 * Positions users' video views inside a mic container, using percentage regions from
 * MicTemplateManager in which a user's index in userIds selects the template position. Views
 * arrive through showUserView, are stored in viewsByUser, and are laid out again by refreshLayout
 * and refreshViews, which remove each view and add it back at its region. A nonzero topUserId
 * instead stretches that user across the whole container and pushes the other views off to the
 * right. Mic list, template and lifecycle events replace the lists, rebuild the container size in
 * initLayout and redraw the info overlays in MicInfoPanel. Most entry points return early while
 * disabled is set, and many changes are queued through postToMain rather than applied inline.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import java.util.ArrayList;
import java.util.HashMap;

public class MicLayoutPresenter extends BaseRoomPresenter
        implements LifecycleDispatcher.LifecycleListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener,
        com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.MicListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.PageListener {

    /**
     * Ordered users on the mic; a user's index here is the position passed to
     * MicTemplateManager.requestRegion, so reordering the list moves views between regions.
     */
    protected ArrayList<Long> userIds = new ArrayList<>();

    /**
     * Users whose views are placed at leftMargin micWidth, just past the container's right edge;
     * showUserView and addUserId append to it alongside userIds.
     */
    protected ArrayList<Long> waitingIds = new ArrayList<>();

    /**
     * Each user's current view; showUserView calls refreshLayout only on the first view stored for
     * a user, so a later re-add does not trigger another refresh.
     */
    protected HashMap<Long, View> viewsByUser = new HashMap<>();

    /**
     * Zero means no top user; otherwise that user's view fills the whole container and overlays
     * are hidden.
     */
    protected long topUserId = 0;
    /**
     * Set by refreshLayout while a top user is shown; read by isSpeakingWithOthers.
     */
    private boolean topPinned = false;
    /**
     * Pixel size of the mic area, set by initLayout; every percent region is scaled against
     * micWidth and micHeight.
     */
    protected int micWidth;
    protected int micHeight;
    /**
     * Room owner data from onNewRoom; its user id picks the full-size view in special templates
     * and masks overlay flags.
     */
    protected GiftBundle micUser;
    protected boolean shown;
    protected final View rootView;
    protected final RelativeLayout micLayout;
    protected final RoomEventListener listener;
    protected final RoomCallbacks.MicCallback micCallback;
    private int topMargin;
    private boolean isLandscape = AppConfig.isLargeScreen();
    /**
     * While true (setReleased with 3), most public methods return at once without touching views
     * or lists.
     */
    protected boolean disabled = false;
    /**
     * When true, onResume4 and onPause4 still resize the container but skip refreshLayout and
     * refreshOverlays.
     */
    private boolean keepLayout = false;
    /**
     * Compared against the current list in isSameMicList; while null the overlays are rebuilt on
     * every refreshOverlays.
     */
    MicListKey lastMicKey;
    private final MicInfoPanel overlayManager;
    /**
     * Last pixel rectangle from onViewLocationChange, used by applyRegion and applyLastRegion when
     * no template region exists.
     */
    private MicTemplateManager.Region viewRegion;
    /**
     * Records that the local user was in waitingIds at the last refreshLayout, so
     * onMicUserStateChanged fires once when the user leaves it.
     */
    private boolean selfOnTop;

    public MicLayoutPresenter(View rootView, RoomEventListener listener,
                              int topMargin, RoomCallbacks.MicCallback micCallback) {
        this.rootView = rootView;
        // The container must be a RelativeLayout with RelativeLayout.LayoutParams, since all later
        // code casts these params to set margins.
        this.micLayout = (RelativeLayout) rootView.findViewById(R.id.mic_video_layout);
        this.listener = listener;
        this.micCallback = micCallback;
        this.topMargin = topMargin;
        // The overlay panel comes from an overridable factory and gets the same mic callback.
        this.overlayManager = createOverlayManager(rootView);
        this.overlayManager.setMicListener(micCallback);
        // Registration is undone in onDestroy2; the default templates are loaded so regions can be
        // resolved before the first template event.
        LifecycleDispatcher.register(this);
        MicTemplateManager.getInstance().loadDefault();
    }

    @NonNull
    protected MicInfoPanel createOverlayManager(View rootView) {
        return new MicInfoPanel(rootView);
    }

    public ArrayList<Long> getUserIds() {
        return userIds;
    }

    /**
     * Adds a user to both userIds and waitingIds without a view; duplicates are ignored, so the
     * first call fixes the user's position.
     */
    public void addUserId(long id) {
        if (disabled) {
            return;
        }
        if (userIds.contains(id)) {
            return;
        }
        userIds.add(id);
        waitingIds.add(id);
    }

    /**
     * Registers the user if needed and, when a view is given, adds it to the container at the
     * user's template region once the region arrives. The region is in percent: with micWidth 1080
     * and region.w 50 the width is 540 px. Later rules override earlier ones in order: the room
     * owner fills the container in special templates, waiting users are moved off to the right,
     * and the top user fills the whole mic area at 0,0.
     */
    public void showUserView(final long userId, final View view) {
        if (disabled) {
            return;
        }
        if (!userIds.contains(userId)) {
            userIds.add(userId);
            waitingIds.add(userId);
        }
        // A null view only records the user in the lists.
        if (view == null) {
            return;
        }
        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(final MicTemplateManager.Region region) {
                // A null region, or a user missing from userIds, leaves the view unadded.
                if (region != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // A view that is already a child is left where it is, so repeated
                            // calls do not stack copies.
                            if (micLayout.indexOfChild(view) < 0) {
                                // Flags the GL surface before it changes parent, since adding and
                                // removing views is what KkGLSurfaceView is told about.
                                prepareViewMove(view);
                                micLayout.addView(view);
                                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                                layoutParams.height = micHeight * region.h / 100;
                                layoutParams.topMargin = region.y * micHeight / 100;
                                layoutParams.width = micWidth * region.w / 100;
                                layoutParams.leftMargin = region.x * micWidth / 100;
                                if (MicTemplateManager.getInstance().isCurrentSpecial()
                                        && userId == micUser.getUserId()) {
                                    layoutParams.height = LayoutParams.MATCH_PARENT;
                                    layoutParams.width = LayoutParams.MATCH_PARENT;
                                    layoutParams.topMargin = 0;
                                    layoutParams.bottomMargin = 0;
                                }
                                // waiting users are placed just outside the visible area
                                if (waitingIds.contains(userId)) {
                                    layoutParams.leftMargin = micWidth;
                                }
                                if (topUserId == userId) {
                                    layoutParams.width = micWidth;
                                    layoutParams.height = micHeight;
                                    layoutParams.topMargin = 0;
                                    layoutParams.leftMargin = 0;
                                }
                                ImLogger.info("TEST","addView *** call freshMicLayout"
                                        + " userId=" + userId);
                                // refreshLayout itself calls detachView, which comes back here;
                                // storing the view first means that re-entry finds it and does not
                                // refresh again.
                                if (viewsByUser.get(userId) == null) {
                                    viewsByUser.put(userId, view);
                                    ImLogger.info("TEST", "addView *** call freshMicLayout");
                                    refreshLayout();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Only KkGLSurfaceView instances are flagged; other views pass through unchanged.
     */
    private void prepareViewMove(View view) {
        if (view != null && view instanceof KkGLSurfaceView) {
            ((KkGLSurfaceView) view).setIsRemoveOrAdd(true);
        }
    }


    /**
     * Re-places every listed user's view at its current region, skipping only the user in skip[0].
     * For the local user with no view yet, it reports state 0 to the callback. Views at positions
     * at or past the template's layout type are set as media overlays so they draw above the
     * earlier ones.
     */
    private synchronized void refreshViews(Long... skip) {
        for (int pos = 0; userIds != null && pos < userIds.size(); pos++) {
            Long userId = userIds.get(pos);
            // Only the first skip argument is checked.
            if (skip.length > 0 && skip[0].equals(userId)) {
                continue;
            }

            // Views are cast to SurfaceView, so every stored view must be one for this loop and
            // the ones below.
            SurfaceView view = (SurfaceView) viewsByUser.get(userId);
            if (view == null) {
                if (userId == AppSettings.getInstance().getSelfId()) {
                    if (micCallback != null) {
                        micCallback.onMicUserStateChanged(0);
                    }
                }
                continue;
            }
            int layoutType = MicTemplateManager.getInstance().getLayoutType();
            // Removes and re-adds through showUserView; the re-add waits for the region callback
            // and the posted run, so the overlay flag set below is applied before the view is back
            // in the container.
            detachView(userId, view);
            if (pos >= layoutType && view != null) {
                view.setZOrderMediaOverlay(true);
            }
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.requestLayout();
            }
        }
    }

    // removes the view and adds it again at its template position
    private void detachView(Long userId, SurfaceView view) {
        // Resets both z-order flags before re-adding, so refreshViews can set the overlay flag
        // fresh for positions past the layout type.
        if (view != null) {
            prepareViewMove(view);
            micLayout.removeView(view);
            view.setZOrderOnTop(false);
            view.setZOrderMediaOverlay(false);
            showUserView(userId, view);
        }
    }

    /**
     * Re-places every user's view at its region; users without a view pass null to detachView and
     * are skipped there.
     */
    public void detachAllViews() {
        if (disabled) {
            return;
        }
        for (int pos = 0; userIds != null && pos < userIds.size(); pos++) {
            Long userId = userIds.get(pos);
            SurfaceView view = (SurfaceView) viewsByUser.get(userId);
            detachView(userId, view);
        }
    }

    /**
     * Pushes each listed user's view one screen width to the right, except users named in skip;
     * null entries in skip never match. The params are changed in place without setLayoutParams,
     * so the move shows on the view's next layout.
     */
    public void resetLeftMargins(Long... skip) {
        if (disabled) {
            return;
        }
        for (int pos = 0; userIds != null && pos < userIds.size(); pos++) {
            Long userId = userIds.get(pos);
            boolean set = true;
            if (skip != null && skip.length > 0) {
                for (int i = 0; i < skip.length; i++) {
                    if (userId.equals(skip[i])) {
                        set = false;
                        break;
                    }
                }
            }
            if (!set) {
                continue;
            }
            SurfaceView view = (SurfaceView) viewsByUser.get(userId);
            if (view != null) {
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                layoutParams.leftMargin = AppConfig.screenWidth;
            }
        }
    }

    /**
     * The map lookup and removal run in the posted task, so a view added before that task runs is
     * still removed.
     */
    public void removeUserView(final long userId) {
        if (disabled || micLayout == null || viewsByUser == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (viewsByUser.containsKey(userId)) {
                    View remove = viewsByUser.remove(userId);
                    if (remove != null && micLayout.indexOfChild(remove) >= 0) {
                        prepareViewMove(remove);
                        micLayout.removeView(remove);
                    }
                }
            }
        });
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    /**
     * Shows or hides the follow control for the given user on the overlay panel.
     */
    @Override
    public void onStateChanged(final boolean follow, final long userId) {
        if (disabled) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                overlayManager.setFollowVisible(follow, userId);
            }
        });
    }

    /**
     * Stores a pixel rectangle, not percentages, reusing one Region object; applyRegion later
     * passes its fields straight through as pixel sizes and margins.
     */
    public void onViewLocationChange(int left, int top, int w, int h) {
        ImLogger.info("TEST", "onViewLocationChange **  left = " + left
                + " ** top = " + top + " *** w = " + w + " *** h = " + h);
        if (viewRegion == null) {
            viewRegion = new MicTemplateManager.Region();
        }
        viewRegion.w = w;
        viewRegion.h = h;
        viewRegion.x = left;
        viewRegion.y = top;
    }

    @Override
    public void onStateCleared() {
        if (disabled) {
            return;
        }
        // Clears all lists and views, as for a new room.
        resetState();
    }

    @Override
    public void onStateReset() {
        if (disabled) {
            return;
        }
        // Asks the room for the template again; the answer arrives as onMicIndexChanged.
        listener.sendMessage(SnsMessages.buildTemplateQueryMsg());
    }

    @Override
    public void onPageChanged(int micCount) {
    }

    /**
     * Empties the container, the view map and the overlays in a single posted task.
     */
    public void clearAllViews() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (micLayout != null) micLayout.removeAllViews();
                if (viewsByUser != null) viewsByUser.clear();
                clearOverlays();
            }
        });
    }

    /**
     * Lays the view out over the full screen (or the full mic area in special templates) at margin
     * 0,0. The region-derived size and margins are only the start values; since
     * animateLayoutParams applies the end values at once, they do not change the result.
     */
    public void showUserWithAnimation(final long userId, final View view,
                                      final Animator.AnimatorListener listener) {
        if (disabled) {
            return;
        }
        clearOverlays();
        // The region is dereferenced without a null check here, unlike showUserView.
        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
                // In a special template the end size is the mic area; otherwise it is the
                // screen, with the fallback difference used when the screen height is reported as
                // 0.
                int screenWidth = MicTemplateManager.getInstance().isCurrentSpecial()
                        ? micWidth : AppConfig.screenWidth;
                int screenHeight = MicTemplateManager.getInstance().isCurrentSpecial()
                        ? micHeight : (LifecycleDispatcher.getScreenHeight()) == 0 ?
                        AppConfig.fallbackWidth - AppConfig.gridWidth :
                        LifecycleDispatcher.getScreenHeight();
                // Percent to pixels: region.w 50 with micWidth 1080 gives 540.
                int toWidth = region.w * micWidth / 100;
                int toHeight = region.h * micHeight / 100;
                // Outside special templates the start top margin includes this presenter's
                // topMargin; in special templates it uses the container's current top margin.
                int toTopMargin = topMargin + region.y * micHeight / 100;
                int toLeftMargin = region.x * micWidth / 100;
                LayoutParams micLayoutParams = (LayoutParams) micLayout.getLayoutParams();
                int top = micLayoutParams.topMargin;
                if (MicTemplateManager.getInstance().isCurrentSpecial()) {
                    toTopMargin = top + region.y * micHeight / 100;
                    toHeight = micHeight * region.h / 100;
                }
                animateLayoutParams(view, layoutParams, toWidth, toHeight,
                        screenWidth, screenHeight, toTopMargin, toLeftMargin,
                        0, 0, listener);
            }
        });
    }

    /**
     * Lays the view back at its region without animation and then rearranges the other views. For
     * the top user, overlays are cleared first and the views are refreshed at once. For other
     * users, overlays are rebuilt and the refresh waits 200 ms, skipping the hidden user in both
     * cases, before the caller's listener is told.
     */
    public void hideUserWithAnimation(final long userId, final View view,
                                      final Animator.AnimatorListener listener) {
        if (disabled) {
            return;
        }
        if (userId == topUserId) {
            clearOverlays();
        }
        moveUserView(userId, view, false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (userId == topUserId) {
                    refreshViews(userId);
                } else {
                    refreshOverlays();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshViews(userId);
                        }
                    }, 200);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animator);
                }
            }
        });
    }

    /**
     * Places the view at the user's template region, optionally through animateLayoutParams. When
     * no region exists it falls back to the last reported location, except in room type 9, where
     * the same callback asks once more and gives up if the second answer is also null.
     */
    public void moveUserView(final long userId, final View view, final boolean animate,
                             final Animator.AnimatorListener listener) {
        if (disabled) {
            return;
        }
        requestRegion(userId, new MicTemplateManager.RegionCallback() {
            // Per-callback flag, so the room type 9 retry happens at most once for each
            // moveUserView call.
            private boolean retried;

            @Override
            public void onRegion(MicTemplateManager.Region region) {
                if (region == null) {
                    // without a template region, fall back to the last reported location unless the room type is 9
                    if (micUser.getRoomType() != 9) {
                        // Uses viewRegion from onViewLocationChange; nothing happens if no
                        // location was reported yet.
                        applyRegion(view, listener);
                        return;
                    }
                    if (!userIds.contains(userId)) {
                        userIds.add(userId);
                    }
                    // For room type 9 the region is requested again for the same position with
                    // this same callback. If that request also yields null, nothing is laid out.
                    if (retried) {
                        return;
                    }
                    retried = true;
                    requestRegion(userId, this);
                    return;
                }
                layoutUserView(userId, view, region, listener, animate);
            }
        });
    }

    /**
     * Computes pixel bounds from the container's current params rather than micWidth and
     * micHeight. Despite the names, toWidth is the left margin, toHeight the top margin, toRight
     * the width and toBottom the height: with a container width of 1080 and region.x 50, the left
     * margin is 540. The local user's margins also include the container's own margins. The top
     * user gets the full mic size at left 0, and at the container's top margin outside special
     * templates.
     */
    protected void layoutUserView(long userId, View view, MicTemplateManager.Region region,
                                  Animator.AnimatorListener listener, boolean animate) {
        if (disabled) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        // A view not yet measured reports 0, so the screen width and a fallback height stand in as
        // start size.
        int viewWidth = (view.getWidth() <= 0) ? AppConfig.screenWidth : view.getWidth();
        int viewHeight = (view.getHeight() <= 0) ?
                AppConfig.fallbackWidth - AppConfig.gridWidth : view.getHeight();
        int topMargin = layoutParams.topMargin;
        int leftMargin = layoutParams.leftMargin;

        LayoutParams micLayoutParams = (LayoutParams) micLayout.getLayoutParams();
        boolean isSelf = (AppSettings.getInstance().getSelfId() == userId);
        ImLogger.debug("hsw", "112hsw h=" + micLayoutParams.height + ",w=" + micLayoutParams.width);
        int toWidth = micLayoutParams.width * region.x / 100 +
                (isSelf ? micLayoutParams.leftMargin : 0);
        int toHeight = micLayoutParams.height * region.y / 100 +
                (isSelf ? micLayoutParams.topMargin : 0);
        int toRight = micLayoutParams.width * region.w / 100;
        int toBottom = micLayoutParams.height * region.h / 100;
        if (topUserId == userId) {
            toHeight = MicTemplateManager.getInstance().isCurrentSpecial() ? toHeight
                    : micLayoutParams.topMargin;
            toRight = micWidth;
            toBottom = micHeight;
            toWidth = 0;
        }
        if (animate) {
            animateLayoutParams(view, layoutParams, viewWidth, viewHeight,
                    toRight, toBottom, topMargin, leftMargin, toHeight, toWidth, listener);
        } else {
            layoutParams.width = toRight;
            layoutParams.height = toBottom;
            layoutParams.topMargin = toHeight;
            layoutParams.leftMargin = toWidth;
            view.setLayoutParams(layoutParams);
            // The listener is called directly and must not be null; it receives a null animator.
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Lays the view from its last reported rectangle out to micWidth wide and the screen height
     * tall (the mic height in special templates) at 0,0, after first re-placing all users' views.
     * The local names h and w hold that width and height.
     */
    public void applyLastRegion(View view, Animator.AnimatorListener listener) {
        if (disabled || viewRegion == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        int h = micWidth;
        int w = MicTemplateManager.getInstance().isCurrentSpecial()
                ? micHeight : (LifecycleDispatcher.getScreenHeight()) == 0 ?
                AppConfig.fallbackWidth - AppConfig.gridWidth :
                LifecycleDispatcher.getScreenHeight();
        int right = viewRegion.w;
        int bottom = viewRegion.h;
        int toTop = viewRegion.y;
        int toBottom = viewRegion.x;
        detachAllViews();
        animateLayoutParams(view, layoutParams, right, bottom, h, w,
                toTop, toBottom, 0, 0, listener);
    }

    public void applyRegion(View view, Animator.AnimatorListener listener) {
        if (disabled || viewRegion == null) {
            return;
        }
        // Nothing happens until onViewLocationChange has reported a rectangle.
        animateToRegion(view, viewRegion, listener);
    }

    /**
     * Region fields are used directly as pixel sizes and margins, without percent scaling, which
     * matches the pixel values onViewLocationChange stores.
     */
    protected void animateToRegion(View view, MicTemplateManager.Region region,
                                   Animator.AnimatorListener listener) {
        if (disabled) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        int viewWidth = (view.getWidth() <= 0) ? AppConfig.screenWidth : view.getWidth();
        int viewHeight = (view.getHeight() <= 0) ?
                AppConfig.fallbackWidth - AppConfig.gridWidth : view.getHeight();
        animateLayoutParams(view, layoutParams, viewWidth, viewHeight,
                region.w, region.h, layoutParams.topMargin, layoutParams.leftMargin,
                region.y, region.x, listener);
    }

    /**
     * The params object is changed at once but only handed back to the view in the posted task.
     */
    public void setViewBounds(final View view, final int left, int top, int width, int height) {
        if (disabled || view == null) {
            return;
        }
        final LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.width = width;
        params.height = height;
        postToMain(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(params);
            }
        });
    }

    // applies the final values at once; the listener is notified of start and end
    protected void animateLayoutParams(final View view, final LayoutParams params,
                                    final int fromWidth, final int fromHeight,
                                    final int toWidth, final int toHeight,
                                    final int fromTopMargin, final int fromLeftMargin,
                                    final int toTopMargin, final int toLeftMargin,
                                    final Animator.AnimatorListener listener) {
        // The factor 100 / 100 takes the full step, so each value equals its target: from 200 to
        // 540 gives 200 + 340 = 540. Start, layout and end happen in this call, and the listener
        // must not be null.
        int width = fromWidth + (toWidth - fromWidth) * 100 / 100;
        int height = fromHeight + (toHeight - fromHeight) * 100 / 100;
        int left = fromLeftMargin + (toLeftMargin - fromLeftMargin) * 100 / 100;
        int top = fromTopMargin + (toTopMargin - fromTopMargin) * 100 / 100;
        params.width = width;
        params.height = height;
        params.topMargin = top;
        params.leftMargin = left;
        listener.onAnimationStart(null);
        view.setLayoutParams(params);
        listener.onAnimationEnd(null);
    }

    /**
     * Resolves the user's index in userIds and asks MicTemplateManager for that position's region;
     * for an unknown user the callback is never invoked.
     */
    public void requestRegion(long userId, MicTemplateManager.RegionCallback callback) {
        if (disabled || userIds == null) {
            return;
        }
        int pos = userIds.indexOf(userId);
        if (pos == -1) {
            return;
        }
        MicTemplateManager.getInstance().requestRegion(pos, callback);
    }

    /**
     * Same lookup as requestRegion but converts the percent region to pixels against micWidth and
     * micHeight: region.x 25 with micWidth 1080 gives x 270. It does not check disabled, and the
     * region is scaled without a null check.
     */
    public void requestScaledRegion(long userId, final MicTemplateManager.RegionCallback callback) {
        if (userIds == null) {
            return;
        }
        int pos = userIds.indexOf(userId);
        if (pos == -1) {
            return;
        }
        MicTemplateManager.getInstance().requestRegion(pos, new MicTemplateManager.RegionCallback() {
            @Override
            public void onRegion(MicTemplateManager.Region region) {
                MicTemplateManager.Region scaledRegion = new MicTemplateManager.Region();
                scaledRegion.w = micWidth * region.w / 100;
                scaledRegion.h = micHeight * region.h / 100;
                scaledRegion.y = region.y * micHeight / 100;
                scaledRegion.x = region.x * micWidth / 100;
                callback.onRegion(scaledRegion);
            }
        });
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        if (disabled) {
            return;
        }
        // Clears all state before the next room's data arrives.
        resetState();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Resets the shared template manager and drops the lifecycle registration made in the
        // constructor.
        MicTemplateManager.getInstance().reset();
        LifecycleDispatcher.unregister(this);
        overlayManager.release();
    }

    @Override
    public void onNewRoom(GiftBundle user) {
        // The owner must be stored before showUserView or refreshOverlays compare user ids with
        // it.
        this.micUser = user;
        listener.sendMessage(SnsMessages.buildTemplateQueryMsg());
    }

    /**
     * clear() empties the list objects in place; after onMicListUpdated these are the lists the
     * caller passed in. The view removal itself is queued via clearAllViews.
     */
    public void resetState() {
        if (userIds != null) {
            userIds.clear();
        }
        if (waitingIds != null) {
            waitingIds.clear();
        }
        topUserId = 0;
        if (viewsByUser != null) {
            viewsByUser.clear();
        }
        clearAllViews();
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        resetState();
        // resetState already queues clearAllViews, so two clear tasks are posted.
        clearAllViews();
    }

    /**
     * In special templates, recomputes the 9:16 area (the zero arguments are ignored on that
     * path), optionally refreshes, and stops the local mic if the local user is listed; the stop
     * is posted here but called inline in onPause4.
     */
    @Override
    public void onResume4() {
        isLandscape = true;
        if (MicTemplateManager.getInstance().isCurrentSpecial()) {
            initLayout(0, 0);
            if (!keepLayout) {
                refreshLayout();
                refreshOverlays();
            }
            if (micCallback != null && userIds.contains(AppSettings.getInstance().getSelfId())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (micCallback != null) {
                            micCallback.onMicStop();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause4() {
        isLandscape = false;
        if (MicTemplateManager.getInstance().isCurrentSpecial()) {
            initLayout(0, 0);
            if (!keepLayout) {
                refreshLayout();
                refreshOverlays();
            }
            if (micCallback != null && userIds.contains(AppSettings.getInstance().getSelfId())) {
                micCallback.onMicStop();
            }
        }
    }

    /**
     * Sizes the container and tells the overlay panel the new scale and params. In special
     * templates the area is 9:16 and at least screen width, centered with negative margins when it
     * overflows. For example, screen 1080 x 2400 gives height 2400 and width 1350, so the left
     * margin is (1080 - 1350) / 2 = -135. A 1200 x 1920 screen gives width 1080, raised to 1200
     * and height 2133, so the top margin is (1920 - 2133) / 2 = -106.
     */
    protected void initLayout(int micWidth, int micHeight) {
        LayoutParams layoutParams = (LayoutParams) micLayout.getLayoutParams();
        // Outside special templates the container keeps the presenter's topMargin; the special
        // branch replaces it below.
        layoutParams.topMargin = topMargin;
        ImLogger.debug("hsw", "511=== init " + MicTemplateManager.getInstance().isCurrentSpecial() + ",w=" + micWidth + ",h=" + micHeight);
        if (MicTemplateManager.getInstance().isCurrentSpecial()) {
            // 9:16 area, at least as wide as the screen and centered
            this.micHeight = (LifecycleDispatcher.getScreenHeight());
            this.micWidth = this.micHeight * 9 / 16;
            if (this.micWidth < AppConfig.screenWidth) {
                this.micWidth = AppConfig.screenWidth;
                this.micHeight = this.micWidth * 16 / 9;
            }
            int marginLeft = this.micWidth > AppConfig.screenWidth ?
                    (AppConfig.screenWidth - this.micWidth) / 2 : 0;
            int marginTop = this.micHeight > (LifecycleDispatcher.getScreenHeight()) ?
                    0 + ((LifecycleDispatcher.getScreenHeight()) - this.micHeight) / 2 : 0;
            layoutParams.width = this.micWidth;
            layoutParams.height = this.micHeight;
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
        } else {
            // Outside special templates the given sizes are used as they are; onMicIndexChanged
            // derives them from the screen width and the template ratio.
            this.micWidth = micWidth;
            this.micHeight = micHeight;
            layoutParams.width = micWidth;
            layoutParams.height = micHeight;
        }
        overlayManager.setScale(this.micWidth, this.micHeight);
        micLayout.setLayoutParams(layoutParams);
        overlayManager.setContainerLayout(layoutParams);
    }

    /**
     * Maps a tap to a user and forwards it to onUserClick. The tap is ignored while the callback
     * reports the mic enabled or the mic area is hidden. y is shifted by the grid height (plus an
     * offset in special templates) before conversion to percent. With a top user, any tap strictly
     * inside 0..100 on both axes selects that user. Otherwise the first region at the point whose
     * position has a listed user wins.
     */
    public void onMicClick(float x, float y) {
        if (isInteractionLocked() || !shown) {
            return;
        }
        y -= AppConfig.gridWidth;
        if (MicTemplateManager.getInstance().isCurrentSpecial()) {
            if (isLandscape) {
                y += (AppConfig.gridWidth + AppConfig.widthOffset) / 2;
            } else {
                y += AppConfig.gridWidth / 2;
            }
        }
        int px = toPercentX(x);
        int py = toPercentY(y);
        ImLogger.debug("hsw", "click region x=" + x + ",py=" + y + ", topMargin =" + topMargin);
        ImLogger.debug("hsw", "click region px=" + px + ",py=" + py);
        if (topUserId != 0 && px < 100 && py < 100 && px > 0 && py > 0) {
            onUserClick(topUserId);
        } else if (py <= 100 && py >= 0) {
            ArrayList<MicTemplateManager.Region> userRegions = MicTemplateManager.getInstance().
                    findRegionsAt(px, py);
            if (userRegions != null && userIds != null) {
                for (int i = 0; i < userRegions.size(); i++) {
                    MicTemplateManager.Region region = userRegions.get(i);
                    // Regions whose position has no user in the list are skipped.
                    if (userIds.size() > region.pos) {
                        Long userId = userIds.get(region.pos);
                        if (userId != null) {
                            onUserClick(userId);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the callback reports the mic enabled; taps are ignored then.
     */
    private boolean isInteractionLocked() {
        return micCallback != null && micCallback.isMicEnabled();
    }

    /**
     * A tap on the local user pushes other views off to the right and calls onMicStart; a tap on
     * anyone else goes to onMicUserClick. micCallback is used without a null check in both
     * branches.
     */
    protected void onUserClick(Long userId) {
        if (userId == AppSettings.getInstance().getSelfId()) {
            for (int pos = 0; userIds != null && pos < userIds.size(); pos++) {
                Long id = userIds.get(pos);
                SurfaceView view = (SurfaceView) viewsByUser.get(id);
                // Only the first slot is ever filled, with the current id when it is not the local
                // user; the other slots stay null and match nothing.
                Long[] skip = new Long[userIds.size() - 1];
                if (view != null) {
                    if (!id.equals(userId)) {
                        skip[0] = id;
                    }
                    resetLeftMargins(skip);
                }
            }
            micCallback.onMicStart();
        } else {
            micCallback.onMicUserClick(userId);
        }
    }

    /**
     * Integer percent of micHeight, truncated; outside special templates topMargin is taken off
     * first, so y 700 with topMargin 100 and micHeight 1200 gives 50.
     */
    private int toPercentY(float y) {
        return MicTemplateManager.getInstance().isCurrentSpecial() ?
                (int) (y / micHeight * 100) : (int) ((y - topMargin) / micHeight * 100);
    }

    private int toPercentX(float x) {
        // x 540 with micWidth 1080 gives 50.
        return (int) (x / micWidth * 100);
    }

    @Override
    public void onMicListUpdated(long topUserId, ArrayList<Long> userIds, ArrayList<Long> listeners) {
        if (disabled) {
            return;
        }
        this.userIds = userIds;
        this.topUserId = topUserId;
        this.waitingIds = listeners;
        ImLogger.info("TEST", "onMicPositionChange *** call freshMicLayout");
        refreshLayout();
        refreshOverlays();
    }

    /**
     * Does nothing unless the local user is listed. Without a top user it reports state 0 and
     * re-places all views; with one it re-places them, then pushes every view except the top
     * user's and the local user's off to the right, and reports the top user. The waiting-list
     * check then reports the top user while the local user waits, and reports a state change once
     * after the local user leaves it.
     */
    public void refreshLayout() {
        if (disabled) {
            return;
        }
        if (!userIds.contains(AppSettings.getInstance().getSelfId())) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (topUserId == 0) {
                    topPinned = false;
                    if (micCallback != null) {
                        micCallback.onMicUserStateChanged(topUserId);
                    }
                    refreshViews();
                } else {
                    detachAllViews();
                    if (viewsByUser.size() > 0) {
                        resetLeftMargins(topUserId, AppSettings.getInstance().getSelfId());
                    }
                    topPinned = true;
                    if (micCallback != null) {
                        micCallback.onMicUserUpdate(topUserId);
                    }
                }
                if (waitingIds.contains(AppSettings.getInstance().getSelfId())) {
                    if (micCallback != null) {
                        micCallback.onMicUserUpdate(topUserId);
                        selfOnTop = true;
                    }
                } else if (selfOnTop && micCallback != null) {
                    micCallback.onMicUserStateChanged(topUserId);
                    selfOnTop = false;
                }
            }
        });
    }

    /**
     * True only while a top user is pinned, more than one user is listed and the top user is not
     * the local user.
     */
    public boolean isSpeakingWithOthers() {
        return topPinned && userIds.size() > 1 && topUserId != AppSettings.getInstance().getSelfId();
    }

    /**
     * True while this viewer sits in the waiting list, whose own view stays in full view.
     */
    public boolean hasPendingSeat() {
        return waitingIds != null && waitingIds.contains(AppSettings.getInstance().getSelfId());
    }

    public boolean containsUser(long userId) {
        // The size check is redundant with contains but makes an empty list return false early.
        return userIds != null && userIds.size() != 0 && userIds.contains(userId);
    }

    public void clearOverlays() {
        overlayManager.clear();
    }

    /**
     * Rebuilds the per-position info overlays in a posted task. With a top user, all overlays are
     * cleared instead. Flags start as both parts; the room owner and the local user lose the first
     * part, and positions below the template's layout type lose the second. Regions with
     * showInfoState 0 get no overlay.
     */
    public void refreshOverlays() {
        if (disabled) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (topUserId > 0) {
                    // hide overlay for top user
                    overlayManager.clear();
                    return;
                }
                // Overlays are kept only when the panel is not empty and the list matches
                // lastMicKey.
                if (overlayManager.isEmpty() || !isSameMicList(userIds)) {
                    overlayManager.clear();
                    for (int pos = 0; pos < userIds.size(); pos++) {
                        final Long userId = userIds.get(pos);
                        int flags = MicInfoPanel.MicFlags.flagBoth;
                        if (micUser != null && micUser.getUserId() == userId ||
                                userId == AppSettings.getInstance().getSelfId()) {
                            flags = MicInfoPanel.MicFlags.maskFirst(flags);
                        }
                        if (pos < MicTemplateManager.getInstance().getLayoutType()) {
                            flags = MicInfoPanel.MicFlags.maskSecond(flags);
                        }
                        final int regionFlags = flags;
                        MicTemplateManager.getInstance().requestRegion(pos, new MicTemplateManager.RegionCallback() {
                            @Override
                            public void onRegion(final MicTemplateManager.Region region) {
                                if (region != null && region.showInfoState != 0) {
                                    overlayManager.addMic(userId, region, regionFlags,
                                            userIds.contains(AppSettings.getInstance().getSelfId()));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * False while lastMicKey is null, so refreshOverlays then always rebuilds.
     */
    private boolean isSameMicList(ArrayList<Long> userIds) {
        return lastMicKey != null && MicListKey.fromUserIds(userIds).equals(lastMicKey);
    }

    @Override
    public void onMicTextReceived(String text) {
    }

    @Override
    public void onMicReset() {
    }

    @Override
    public void onMicRoleChanged(int userIndex) {
        if (disabled) {
            return;
        }
        if (userIds != null && userIds.contains(AppSettings.getInstance().getSelfId())) {
            userIds.remove(Long.valueOf(AppSettings.getInstance().getSelfId()));
        }
    }

    @Override
    public void onMicClosed() {
    }

    @Override
    public void onMicMessage(String text) {
    }

    @Override
    public void onMicStateChanged(final long userId, int userIndex) {
        if (disabled) {
            return;
        }
        userIds.remove(Long.valueOf(userId));
        postToMain(new Runnable() {
            @Override
            public void run() {
                removeUserView(userId);
                overlayManager.removeMic(userId);
            }
        });
    }

    @Override
    public void onMicSeatChanged(long userId, int seat) {
    }

    @Override
    public void onMicIndexChanged(final int templateId) {
        ImLogger.debug("hsw", "===mic templateId=" + templateId);
        if (disabled) {
            return;
        }
        if (MicTemplateManager.getInstance().getCurrentTemplate() != null &&
                MicTemplateManager.getInstance().getCurrentTemplate().id == templateId){
            return;
        }
        if (MicTemplateManager.getInstance() != null) {
            MicTemplateManager.getInstance().setCurrentTemplateId(templateId);
        }
        overlayManager.setCurrentIndex(templateId);
        DelayedTask task = new DelayedTask() {
            @Override
            public void run() {
                MicTemplateManager.Template template =  MicTemplateManager.getInstance().
                        getCurrentTemplate();
                final int width = AppConfig.screenWidth;
                final int height = AppConfig.screenWidth * template.ph / template.pw;
                refreshOverlays();
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        initLayout(width, height);
                        refreshViews();
                    }
                });
            }
        };
        // While templates are loading the task waits in the manager's queue; with none loaded, it
        // is queued and a load is started; when loading is done it runs now. Any other state drops
        // the task.
        if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.requesting){
            MicTemplateManager.getInstance().addPendingCallback(task);
        } else if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.done) {
            task.run();
        } else if (MicTemplateManager.getInstance().getState() == MicTemplateManager.LoadState.none) {
            MicTemplateManager.getInstance().addPendingCallback(task);
            MicTemplateManager.getInstance().loadDefault();
        }
    }

    public boolean isVisible() {
        return shown;
    }

    @Override
    public void onMicToggled(boolean visible) {
        this.shown = visible;
        if (disabled) {
            return;
        }
        if (shown) {
            listener.sendMessage(SnsMessages.buildLiveModeQueryMsg());
            listener.sendMessage(SnsMessages.buildRoomListQueryMsg());
        } else {
            resetState();
        }
    }

    public void setReleased(int released) {
        // Only the value 3 sets disabled; any other value clears it.
        disabled = released == 3;
    }

    public void setKeepLayout(boolean keep) {
        keepLayout = keep;
    }


    /**
     * Compact identity of an ordered mic list, the ids joined with no separator plus the count;
     * [12, 3] gives key "123" and count 2.
     */
    static class MicListKey {
        String key;
        int count;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MicListKey micListKey = (MicListKey) o;

            // Equal only when count and key both match; a null key equals only another null key.
            if (count != micListKey.count) {
                return false;
            }
            return key != null ? key.equals(micListKey.key) : micListKey.key == null;

        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + count;
            return result;
        }

        public static MicListKey fromUserIds(ArrayList<Long> userIds) {
            MicListKey micListKey = new MicListKey();
            micListKey.count = userIds.size();
            // The size given is only the builder's starting capacity; it grows as ids are
            // appended.
            StringBuilder builder = new StringBuilder(userIds.size());
            for (int i = 0; i < userIds.size(); i++) {
                Long anId = userIds.get(i);
                builder.append(anId);
            }
            micListKey.key = builder.toString();
            return micListKey;
        }
    }


}
