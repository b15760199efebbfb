/*
 * Drives the top strip of a vertical room screen: the runway marquee, breaking-news banners, the
 * rank text, the guard button, the represent badge and a timed "hot" popup. Runway visibility
 * depends on several pieces of shared state together: the base class's hidden flag, `enabled`,
 * `canShowRunway`, the `hideReasons` set and `suppressed`, and `pauseRunway`/`resumeRunway` keep
 * these consistent. Taps on runway items and breaking news both go through `breakingNewsListener`,
 * which either asks the user to switch rooms or opens a web view. `HotInfoHandler` runs a message
 * cycle: `requestHotInfo` schedules message 1 (show popup), the popup schedules message 2 (hide
 * it), and message 3 fetches the info again. `onNewRoom` supplies the room id, name and type that
 * later requests and dialogs use.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.breakingnews.BreakingNewsInfo;
import com.galmeto.meshow.room.breakingnews.BreakingNewsItem;
import com.galmeto.meshow.room.breakingnews.BreakingNewsTextView;
import com.galmeto.meshow.room.sns.httpparser.HotRoomInfoParser;
import com.galmeto.meshow.room.sns.request.CountRequest;
import com.galmeto.meshow.room.sns.request.RoomNameRequest;
import com.galmeto.meshow.room.struct.StatInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.room.flyway.MarqueeMessageItem;
import com.galmeto.kkcommon.room.flyway.MarqueeView;
import com.galmeto.kkcommon.room.flyway.NormalRunway;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class RunwayManager extends BaseRoomPresenter implements RoomEventListener.PageListener, RoomEventListener.VisibilityListener, BreakingNewsTextView.NewsStateListener {

    /**
     * Container of the marquee; the marquee's show/hide listener toggles its visibility, and taps
     * anywhere on it go to `runwayClickListener`.
     */
    private View runwayLayout;
    MarqueeView runwayView;

    /**
     * Translation Y of `runwayLayout` read once in the constructor; `slideIn` and `slideOut` use
     * it as the resting position for `topLayout`.
     */
    private final float runwayInitialY;

    private final View topLayout;

    private Context context;

    /**
     * When false, `addRunwayMessages`, `addBreakingNews` and `addRunwayItem` drop their input.
     */
    private boolean enabled = true;

    /**
     * Tap handler shared by breaking-news items and pinned runway items. A result with a studio
     * takes precedence over a result with a title and URL.
     */
    BreakingNewsItem.ItemCallback breakingNewsListener = new BreakingNewsItem.ItemCallback() {
        @Override
        public void onResult(final BreakingNewsItem.ItemCallback.ItemResult result) {
            // `readOnly` comes from the `hide` argument of the six-argument constructor; in that
            // mode taps lead nowhere.
            if (readOnly) {
                return;
            }

            if (result.hasStudio()) {
                // A target equal to the current room shows a toast instead of a switch dialog.
                if (result.studioId != roomId) {

                    final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                    builder.setTitle(ResUtil.getAppName());

                    // `roomName` is only assigned in `onNewRoom`, so before that call the dialog
                    // uses the message without a name.
                    if(!TextUtils.isEmpty(roomName))
                        builder.setMessage(ResUtil.getFormattedString(R.string.kk_room_horn_to_room, roomName));
                    else
                        builder.setMessage(ResUtil.getStringById(R.string.kk_room_horn_to_room_noname));
                    builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.loginCount = 19;
                            CommonUtil.enterRoomFresh(context, result.studioId, result.studioId, result.roomSource, result.screenType,
                                    CommonUtil.buildChannelPath(null, "Room.Break.News"));
                            // The second remark code is "30008" for pinned results, which
                            // `runwayClickListener` always sets, and "30009" for other results.
                            StatRemark.insertRoom2Remark(context, "300", result.pinned ? "30008" : "30009", result.studioId, null, null);
                        }
                    });
                    builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_room_current);
                }
            } else if (result.hasTitle()) {
                // `getWebViewIntent` may return null; in that case the tap does nothing.
                Intent intent = CommonUtil.getWebViewIntent(context);
                if (intent != null) {
                    intent.putExtra("ActionWebview.url", result.url);
                    intent.putExtra("ActionWebview.title", result.title);
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            }
        }
    };

    /**
     * Reads whichever item the marquee is currently showing. `NormalRunway` items are converted
     * and passed to `breakingNewsListener`; any other item is handled inline with the same
     * dialog-or-toast logic.
     */
    private View.OnClickListener runwayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (readOnly || runwayView == null) {
                return;
            }

            final MarqueeItem item = runwayView.getFlyWayMarqueeCurItem();
            if (item instanceof NormalRunway) {

                // Builds a `RoomMember` from the runway item's room id, item type and layer, then
                // wraps it with the item's label and tag4 into a pinned result.
                final NormalRunway runwayItem = ((NormalRunway) item);
                RoomMember member = new RoomMember(runwayItem.getRoomId(), "");
                member.setItemType(runwayItem.getItemType());
                member.setLayer(runwayItem.getLayer());
                final BreakingNewsItem.ItemCallback.ItemResult result = new BreakingNewsItem.ItemCallback.ItemResult(member, runwayItem.label, runwayItem.tag4);
                result.pinned = true;
                if (breakingNewsListener != null) {
                    breakingNewsListener.onResult(result);
                }

            } else if (item != null) {
                // A room id of zero or below means the item has no valid room, so a "room does not
                // exist" toast is shown.
                if (item.getRoomId() > 0) {
                    if (item.getRoomId() != roomId) {

                        final CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                        builder.setTitle(ResUtil.getAppName());

                        if(!TextUtils.isEmpty(roomName))
                            builder.setMessage(ResUtil.getFormattedString(R.string.kk_room_horn_to_room, roomName));
                        else
                            builder.setMessage(ResUtil.getStringById(R.string.kk_room_horn_to_room_noname));
                        builder.setPositiveButton(R.string.kk_in, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The runway path sets `loginCount` to 3, while the breaking-news
                                // path sets it to 19.
                                AppConfig.loginCount = 3;
                                CommonUtil.enterRoomFresh(context, item.getRoomId(), item.getRoomId(), item.getItemType(), item.getLayer(),
                                        CommonUtil.buildChannelPath(null, "Room.Runway"));
                                StatRemark.insertRoom2Remark(context, "300", "30008", item.getRoomId(), null, null);
                            }
                        });
                        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                        builder.create().show();

                    } else {
                        CommonUtil.showShortToastById(context, R.string.kk_room_current);
                    }
                } else {
                    CommonUtil.showShortToast(context, ResUtil.getStringById(R.string.kk_room_not_exists));
                }
            }
        }
    };
    public TextView runwayRankView;
    View rankLayout;
    private long roomId;
    private String roomName;
    private int roomType;
    private RoomCallbacks.RankListener callback;
    View representView;
    TextView guardButton;
    private BreakingNewsInfo breakingNewsController;
    /**
     * Weakly bound to this manager; see `HotInfoHandler`.
     */
    private HotInfoHandler handler;
    /**
     * Latest hot-room statistics. It stays null until the first successful `requestHotInfo`, and
     * popup message 1 is ignored while it is null.
     */
    private StatInfo hotInfo;
    private LinearLayout hotLayout;
    private TextView hotText;
    private boolean readOnly = false;
    /**
     * Set false by page hiding, `pauseRunway` and the hot popup; set true by page showing and
     * `resumeRunway`. `addRunwayMessages` uses it to decide whether a new item may show
     * immediately.
     */
    private boolean canShowRunway = true;
    private boolean isProgram = false;
    /**
     * Read by the marquee's visibility checker. In this code it is only ever reset to false, in
     * `onRunwayDismissed`.
     */
    private boolean suppressed;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Same as the five-argument constructor, but `hide` puts the manager into read-only mode,
     * which disables tap navigation and turns on hot-info polling in `onNewRoom`.
     */
    public RunwayManager(Context context, View rootView, Long roomId, int roomType, RoomCallbacks.RankListener callbacks, boolean hide) {
        this(context, rootView, roomId, roomType, callbacks);
        readOnly = hide;
    }

    /**
     * The views `runway_layout`, `runway`, `rank_layout` and `represent` are dereferenced without
     * checks, so the root view must contain them. `btn_guard` and `room_hot_rl` are optional and
     * null-checked.
     */
    public RunwayManager(Context context, View rootView, Long roomId, int roomType, RoomCallbacks.RankListener callbacks) {
        this.context = context;
        this.roomId = roomId;
        this.roomType = roomType;
        handler = new HotInfoHandler(this);
        topLayout = rootView.findViewById(R.id.top_2_layout);
        runwayLayout = rootView.findViewById(R.id.runway_layout);
        // Read before any slide animation runs, so it captures the layout's initial offset.
        runwayInitialY = runwayLayout.getTranslationY();
        runwayView = (MarqueeView) rootView.findViewById(R.id.runway);
        runwayView.setMarqueeType(1);
        runwayView.setLayout(runwayLayout);
        // The runway may show only when all three conditions hold. `breakingNewsController` is
        // read when the check runs, not here; the field is assigned further down in this
        // constructor.
        runwayView.setShowByHoriOrVert(new MarqueeView.VisibilityChecker() {
            @Override
            public boolean shouldShow() {
                return KKCommonApplication.getInstance().isNetworkDisabled()
                        && !breakingNewsController.hasPending()
                        && !suppressed;
            }
        });
        // INVISIBLE rather than GONE keeps the layout's space reserved while the marquee is
        // hidden.
        runwayView.setRunwayListener(new MarqueeView.RunwayListener() {
            @Override
            public void onRunwayShow() {
                runwayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRunwayHide() {
                runwayLayout.setVisibility(View.INVISIBLE);
            }
        });
        runwayView.setFlowView((ImageView) rootView.findViewById(R.id.runway_flow));


        runwayLayout.setOnClickListener(runwayClickListener);

        callback = callbacks;
        runwayRankView = (TextView) rootView.findViewById(R.id.runway_rank);
        rankLayout = rootView.findViewById(R.id.rank_layout);
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOpen();
                }
            }
        });

        // The guard button is optional; without it, `onNewRoom` and `refreshGuardTitle` skip all
        // guard work.
        if (rootView.findViewById(R.id.btn_guard) != null) {
            guardButton = (TextView) rootView.findViewById(R.id.btn_guard);
            guardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            });
        }

        representView = rootView.findViewById(R.id.represent);
        // Collapses the represent badge from the start, before any program or room state is known.
        hideRepresent();
        representView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        // This manager is registered as the state listener, so attaching or hiding news pauses or
        // resumes the runway through `onNewsAttached` and `onHidden`.
        breakingNewsController = new BreakingNewsInfo(rootView);
        breakingNewsController.setStateListener(this);

        hotLayout = (LinearLayout) rootView.findViewById(R.id.room_hot_rl);
        if (hotLayout != null) {
            hotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onOpen();
                    }
                }
            });
            hotText = (TextView) rootView.findViewById(R.id.room_hot_tv);
            // Starting GONE matters because popup message 1 only acts while the layout is GONE.
            hotLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The text is set inside a runnable passed to `postToMain`, formatted by `formatCoins`;
     * `onShow` calls this with 0 for kind-eight rooms.
     */
    public void showRankMoney(final long rank) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (String.valueOf(rank) != null) {
                    DebugLog.debug("rankmoney", rank + "rrr  MeshowUtil.getRankContributionStr(mContext, rank) = " + RoomCommonUtils.formatCoins(context, rank));
                    runwayRankView.setText(RoomCommonUtils.formatCoins(context, rank));
                } else {
                    runwayRankView.setText("");
                }
            }
        });
    }


    /**
     * A null text is ignored, so the previous rank text stays in place.
     */
    public void showRankText(final String text) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (text != null) {
                    runwayRankView.setText(text);
                }
            }
        });
    }

    /**
     * Stores the flag in the base class, then calls `updateRunway` on the main thread when
     * `hidden` is true and `hideRunway` when it is false.
     */
    @Override
    public void setHidden(final boolean hidden) {
        super.setHidden(hidden);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (hidden) runwayView.updateRunway(); else runwayView.hideRunway();
            }
        });
        DebugLog.debug("hsw", "onShown mgr isProgram " + isProgram + " isShow=" + hidden);
    }

    /**
     * Program mode collapses the represent badge and makes `requestHotInfo` return early.
     */
    public void setProgram(boolean isProgram) {
        this.isProgram = isProgram;
        if (isProgram)
            hideRepresent();
    }

    @Override
    public void onPageChanged(int page) {
    }

    /**
     * Items added while the page is hidden are queued without being shown.
     */
    @Override
    public void onPageHidden() {
        canShowRunway = false;
    }

    @Override
    public void onPageShown() {
        canShowRunway = true;
    }

    /**
     * Besides hiding the badge, zero width and zero margins make it take no space in its
     * `RelativeLayout`; the layout params must be `RelativeLayout.LayoutParams` for the cast to
     * succeed.
     */
    public void hideRepresent() {
        representView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) representView.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.setMargins(0, 0, 0, 0);

        representView.setLayoutParams(layoutParams);
    }

    public TextView getRunwayRankView() {
        return runwayRankView;
    }

    /**
     * Nothing is added while the manager is hidden or disabled. Each item is added with a show
     * flag that is true only when the page allows the runway and no hide reason is active.
     */
    public void addRunwayMessages(List<MarqueeItem> list) {
        DebugLog.debug("hsw", "add runway Message isProgram " + isProgram + " isShow=" + !isHidden() + " class;" + this);
        if (isHidden() || !enabled) {
            return;
        }

        for (MarqueeItem item : list) {
            // Items are marked visible and prepared only when the current room is not the user's
            // own and the item points to another valid room. Example: room 100, user 200, item
            // room 300 gets prepared; an item for room 100 is added unprepared.
            if (roomId != AppSettings.getInstance().getUserId() && item.getRoomId() > 0 && item.getRoomId() != roomId) {
                item.setVisible(true);
                item.prepare();
            }
            runwayView.addItem(item, canShowRunway && hideReasons.size() == 0);
        }
    }

    /**
     * Acts only while the marquee is on screen; clearing `canShowRunway` also stops later messages
     * from showing immediately.
     */
    public void pauseRunway() {
        if (runwayView.isShown()) {
            canShowRunway = false;
            runwayView.hideRunway();
        }
    }

    /**
     * Does nothing while any hide reason is registered. For example, while the hot popup holds
     * "isHotShow", calls from `onHidden` or `onRunwayDismissed` leave the runway hidden until that
     * reason is removed.
     */
    public void resumeRunway() {
        if (hideReasons.size() <= 0 && !runwayView.isShown()) {
            canShowRunway = true;
            runwayView.updateRunway();
        }
    }

    /**
     * Named reasons that block `resumeRunway`. Because it is a set, adding the same reason twice
     * still needs only one removal.
     */
    ArraySet<String> hideReasons = new ArraySet<String>();

    public void removeHideReason(String reason) {
        hideReasons.remove(reason);
    }

    public void addHideReason(String reason) {
        hideReasons.add(reason);
    }

    /**
     * When the app is paused, `topLayout` jumps straight to the resting offset. Otherwise it
     * animates from -500 to `runwayInitialY` over 300 ms.
     */
    public void slideIn() {
        if (KKCommonApplication.getInstance().isPaused()) {
            topLayout.setTranslationY(runwayInitialY);
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(-500, runwayInitialY);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    topLayout.setTranslationY(value);
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Animates `topLayout` from its resting offset to -500 over 300 ms; unlike `slideIn`, there is
     * no shortcut for a paused app.
     */
    public void slideOut() {

        ValueAnimator animator = ValueAnimator.ofFloat(runwayInitialY, -500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                topLayout.setTranslationY(value);
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Clears any queued breaking news and tears down the hot popup and its pending messages before
     * the room is shown.
     */
    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        breakingNewsController.clear();
        resetHotInfo();
    }

    /**
     * Nulling `guardButton` makes a late `CountRequest` response skip its update. The marquee is
     * released only if it exists.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        breakingNewsController.destroy();
        guardButton = null;
        if (runwayView != null) {
            runwayView.release();
        }
    }

    /**
     * Takes the new room's id, name and type, which later dialogs and requests use.
     */
    @Override
    public void onNewRoom(GiftBundle bp) {
        roomId = bp.getRoomId();
        roomName = bp.getRoomName();
        roomType = bp.getRoomType();
        if (runwayView != null) {
            runwayView.syncWidth();
        }
        // Only read-only managers poll hot info; the 30 s delay is how long the popup waits after
        // a successful response.
        if (readOnly) {
            resetHotInfo();
            requestHotInfo(30 * 1000);
        }


        if (guardButton != null) {
            // Room types 14 and 8 hide the guard button. Other types reset it to the zero title
            // before the asynchronous count arrives.
            if (roomType == 14 || roomType == 8) {
                guardButton.setVisibility(View.GONE);
            } else {
                guardButton.setVisibility(View.VISIBLE);
                guardButton.setText(R.string.kk_top_line_guard_title_0);
                refreshGuardTitle();
            }
        }
    }

    /**
     * Submits an asynchronous count request for the current room. A successful count of zero or
     * below shows the zero title; for example, a count of 5 is formatted into the counted title.
     */
    public void refreshGuardTitle() {
        TaskRegistry.getInstance().submit(new CountRequest(context, roomId, new ResultCallback<KeyedParser<Integer>>() {
            @Override
            public void onResult(KeyedParser<Integer> bb1) throws Exception {
                if (bb1.isSuccess() && guardButton != null) {
                    if (bb1.getData() <= 0) {
                        guardButton.setText(R.string.kk_top_line_guard_title_0);
                    } else {
                        guardButton.setText(context.getString(R.string.kk_top_line_guard_title, bb1.getData()));
                    }
                }
            }
        }));
    }

    /**
     * Skipped in program mode or before a valid room id exists. On success it stores the info,
     * notifies the callback and schedules popup message 1 after `delay`. Whether or not it
     * succeeds, it re-arms message 3 five minutes out, so polling continues after failures.
     */
    private void requestHotInfo(final long delay) {
        if (isProgram || roomId <= 0) {
            return;
        }
        TaskRegistry.getInstance().submit(new RoomNameRequest(new ResultCallback<HotRoomInfoParser>() {
            @Override
            public void onResult(HotRoomInfoParser hotRoomInfoParser) {
                if (hotRoomInfoParser.isSuccess()) {
                    hotInfo = hotRoomInfoParser.roomInfo;
                    if (callback != null) {
                        callback.onStatInfo(hotInfo);
                    }
                    scheduleHotInfo(delay);
                }
                // Removing the pending refresh first keeps at most one message 3 queued.
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                handler.sendEmptyMessageDelayed(3, 5 * 60 * 1000);
            }
        }, roomId));
    }

    /**
     * The guard protects against a null handler; the delay is relative to the response, not to the
     * original request.
     */
    private void scheduleHotInfo(long delay) {
        if(handler != null)
            handler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Attaches the shared tap handler before queueing, so taps on this news use the same
     * navigation as runway taps.
     */
    public void addBreakingNews(BreakingNewsInfo.BreakingNewsDetail item) {
        if (enabled) {
            item.callback = breakingNewsListener;
            breakingNewsController.addNews(item);
        }
    }

    /**
     * Wraps a gift message as breaking news. `buildResult` is evaluated later, from the item's
     * room id, type and layer.
     */
    public void addRunwayItem(final MarqueeMessageItem item) {
        if (enabled) {
            BreakingNewsInfo.GiftBreakingNews source = new BreakingNewsInfo.GiftBreakingNews() {
                @Override
                public BreakingNewsItem.ItemCallback.ItemResult buildResult() {
                    return new BreakingNewsItem.ItemCallback.ItemResult(item.getRoomId(), item.getItemType(), item.getLayer());
                }
            };
            source.sender = item.sender;
            DebugLog.debug("hsw", "823=====type=" + item.priority);
            source.order = item.priority;
            // Both `timestamp` and `amount` take the item's count.
            source.timestamp = item.count;
            source.receiver = item.receiver;
            // The fixed display time of 10000 ms is passed straight to the news source.
            source.index = 10000;
            source.groupCount = item.groupCount;
            source.amount = item.count;
            source.prefix = item.content.prefix;
            source.unit = item.content.suffix;
            source.avatarUrl = GiftManager.getInstance().getIconUrl(item.content.giftId);
            source.callback = breakingNewsListener;
            breakingNewsController.addNews(source);
        }
    }

    /**
     * Attaching a news banner pauses the runway; `onHidden` resumes it, subject to `hideReasons`.
     */
    @Override
    public void onNewsAttached(BreakingNewsItem newsItem) {
        pauseRunway();
    }

    @Override
    public void onHidden() {
        resumeRunway();
    }

    /**
     * Clearing `suppressed` lets the marquee's visibility checker pass again before the resume
     * attempt.
     */
    public void onRunwayDismissed() {
        suppressed = false;
        resumeRunway();
    }

    @Override
    protected void onKeyboardVisibility(final boolean visible) {
        // Swaps the runway background between a compact drawable while the keyboard is visible and
        // the normal one otherwise.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_top_avatar_backgound_small9);
                } else {
                    runwayLayout.setBackgroundResource(R.drawable.kk_meshow_vert_runway_bg);
                }
            }
        });
    }

    /**
     * Holds the manager weakly, so queued delayed messages do not keep it alive; messages arriving
     * after it is collected are ignored. Codes: 1 shows the hot popup, 2 hides it, 3 re-requests
     * hot info.
     */
    private static class HotInfoHandler extends Handler {

        private WeakReference<RunwayManager> runway;

        public HotInfoHandler(RunwayManager runway) {
            this.runway = new WeakReference<RunwayManager>(runway);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final RunwayManager runwayManager = this.runway.get();
            if (runwayManager != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        // Acts only if the layout exists, is currently GONE and info has arrived;
                        // a repeated message 1 while the popup is showing does nothing.
                        if (runwayManager.hotLayout != null && runwayManager.hotLayout.getVisibility() == View.GONE && runwayManager.hotInfo != null) {
                            if (runwayManager.hotText != null) {
                                // Rank 1 gets the "top" text. Otherwise the gap is the absolute
                                // difference between target and current value, with zero raised to
                                // 1. Example: target 12000 and hot 15000 give 3000, formatted by
                                // `formatCountWan` along with the target rank.
                                if (runwayManager.hotInfo.rank == 1) {
                                    runwayManager.hotText.setText(runwayManager.context.getResources().getString(R.string.kk_room_hot_info_top));
                                } else {
                                    long increment = runwayManager.hotInfo.targetValue - runwayManager.hotInfo.hotValue;
                                    if (increment < 0) {
                                        increment = -increment;
                                    }

                                    if (increment == 0)
                                        increment = 1;

                                    CharSequence hotInfo = Html.fromHtml(runwayManager
                                                    .context
                                                    .getResources()
                                                    .getString(R.string.kk_room_hot_info,
                                                            CommonUtil.formatCountWan(increment),
                                                            String.valueOf(runwayManager.hotInfo.targetRank)));

                                    runwayManager.hotText.setText(hotInfo);
                                }
                            }

                            // The reason is registered before pausing, so any `resumeRunway` call
                            // elsewhere keeps the runway hidden while the popup is up.
                            runwayManager.addHideReason("isHotShow");
                            runwayManager.hotLayout.setVisibility(View.VISIBLE);
                            runwayManager.canShowRunway = false;
                            runwayManager.pauseRunway();
                            // The popup grows from zero to full size from its top-left corner over
                            // 300 ms, then `scale3` wobbles its width for another 300 ms.
                            ObjectAnimator scale1 = ObjectAnimator.ofFloat(runwayManager.hotLayout, "scaleX", 0.0f, 1.0f);
                            ObjectAnimator scale2 = ObjectAnimator.ofFloat(runwayManager.hotLayout, "scaleY", 0.0f, 1.0f);
                            scale1.setDuration(300);
                            scale2.setDuration(300);
                            runwayManager.hotLayout.setPivotX(0.0f);
                            runwayManager.hotLayout.setPivotY(0.0f);

                            ObjectAnimator scale3 = ObjectAnimator.ofFloat(runwayManager.hotLayout, "scaleX", 0.96f, 1.0f, 1.03f, 1.0f, 0.98f, 1.0f);
                            scale3.setDuration(300);

                            AnimatorSet set = new AnimatorSet();
                            set.play(scale1).with(scale2).before(scale3);
                            set.start();

                            // The listener is added after `start`, but it still runs when the set
                            // ends; the popup then stays for 5 s before message 2.
                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    sendEmptyMessageDelayed(2, 5 * 1000);
                                }
                            });
                        }
                        break;
                    }
                    // Shrinks the popup back to its top-left corner over 300 ms. When done, it
                    // lifts the hide reason, tries to resume the runway and sets GONE, which lets
                    // message 1 show the popup again later.
                    case 2: {
                        if (runwayManager.hotLayout != null && runwayManager.hotLayout.getVisibility() == View.VISIBLE) {
                            ObjectAnimator scale1 = ObjectAnimator.ofFloat(runwayManager.hotLayout, "scaleX", 1.0f, 0.0f);
                            ObjectAnimator scale2 = ObjectAnimator.ofFloat(runwayManager.hotLayout, "scaleY", 1.0f, 0.0f);
                            scale1.setDuration(300);
                            scale2.setDuration(300);
                            runwayManager.hotLayout.setPivotX(0.0f);
                            runwayManager.hotLayout.setPivotY(0.0f);

                            AnimatorSet set = new AnimatorSet();
                            set.play(scale1).with(scale2);
                            set.start();

                            set.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    runwayManager.removeHideReason("isHotShow");
                                    runwayManager.resumeRunway();
                                    runwayManager.hotLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                    }
                    case 3: {
                        // A delay of zero means the next successful response shows the popup
                        // immediately.
                        runwayManager.requestHotInfo(0);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Kind-eight rooms start with a rank money of 0; any hot popup state is cleared on show.
     */
    @Override
    public void onShow() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (RoomConstants.RoomModes.isKindEight(roomType)) {
                    showRankMoney(0);
                }
            }
        });
        resetHotInfo();
    }

    /**
     * After clearing, schedules a hot-info refresh in 30 s.
     */
    @Override
    public void onHide() {
        resetHotInfo();
        handler.sendEmptyMessageDelayed(3, 30 * 1000);
    }

    /**
     * Drops all three pending message codes, so no popup, hide or refresh remains queued. When the
     * hot layout exists, it lifts its hide reason, tries to resume the runway and hides the popup
     * at once without animating.
     */
    private void resetHotInfo() {
        if (handler != null) {
            if (handler.hasMessages(1)) handler.removeMessages(1);
            if (handler.hasMessages(2)) handler.removeMessages(2);
            if (handler.hasMessages(3)) handler.removeMessages(3);
        }
        if (hotLayout != null) {
            removeHideReason("isHotShow");
            resumeRunway();
            hotLayout.setVisibility(View.GONE);
        }

    }

    static int counter = 0;
}
