/*
 * Drives the on-video panel for a host-versus-host match in a live room: names, score bars,
 * countdown, gift shortcuts, covers and the result and punishment display. Schedule entries from
 * onScheduleChanged are cached and, once room info from onNewRoom is present, refreshPkUi picks
 * the left, right and optional third user, registers their positions and runs one CountDownTimer
 * for either the match or the punishment phase. The AtomicInteger pendingCount works as a
 * visibility counter: showPkAnimation only shows the panel while it is above zero, and
 * resetPkViews only hides it at zero or below. Several DelayedTask fields hold work until its
 * precondition holds, such as room info, a 4:3 video layout, an existing cover or a cached
 * schedule entry. onBeforeNewRoom, onBeforeShow, onDestroy2 and endPk each tear the state down
 * again.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.room.parser.PkFansInfo;
import com.galmeto.kkcommon.room.parser.PkInfo;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.CropRegion;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomInfo2;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.StrokeTextView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PkStarUpAnimation;
import com.galmeto.meshow.room.poplayout.PkUserRankPopup;
import com.galmeto.meshow.room.poplayout.PunishmentSelectDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Many of the listener callbacks implemented here are left empty. The match work happens in the
 * schedule, PK-state, fans, crop, user added or removed, link, chat reply and page callbacks, and
 * all of them share the fields below.
 */
public class PkPanel extends BaseRoomPresenter implements BaseActivity.KeyboardListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.ChatMessageListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.UserListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.PageListener {

    private static final String TAG = PkPanel.class.getSimpleName();

    protected Context context;
    protected View rootView;
    protected Handler handler = null;

    /**
     * Room info of the room being watched. It stays null until onNewRoom. Its actor id decides
     * which user counts as this room's host in isLeftUser, isThirdUserSelf and the left/right swap
     * in refreshPkUi.
     */
    protected GiftBundle mRoomInfo;
    /**
     * Schedule entry of the current match. onScheduleChanged replaces it, and each teardown path
     * sets it back to null.
     */
    protected ScheduleEntry pkInfo;
    /**
     * Match mode from the schedule entry. 0 means no match. 1 and 2 are the two match modes, and
     * only mode 2 uses a third user. Finishing a match sets this field back to 0, and
     * placeUserCover and addPkPos then do nothing.
     */
    protected int pkType = 0;

    protected RoomEventListener roomCallback;

    /**
     * True while match time is left. showPkAnimation then plays the entrance animation instead of
     * placing the center icon directly.
     */
    private boolean pkRunning = false;
    /**
     * Counts reasons to keep the panel shown. refreshPkUi and onPageShown raise it. Timer ends,
     * onUserRemoved and onPageHidden lower it. Teardown sets it to 0.
     */
    private AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * countDownCallback holds a panel show that waits for a 4:3 video layout. pendingRoomCallback
     * holds a punishment text that waits for room and match info.
     */
    private DelayedTask countDownCallback, pendingRoomCallback;
    /**
     * Refresh that waits for room info. onNewRoom runs it, and only the most recent one is kept.
     */
    private DelayedTask pendingRefreshCallback;

    /**
     * Single timer shared by the match phase and the punishment phase. Each phase cancels the
     * previous timer before it creates its own.
     */
    private CountDownTimer countDownTimer;
    private PkUserRankPopup pkDetailPopup;
    /**
     * Built on the first onLinksReceived and reused afterwards. onDestroy2 dismisses it and drops
     * it.
     */
    private PunishmentSelectDialog.PunishmentSelectBuilder pkRankListPopup;

    /**
     * Users shown on the left and right side, chosen in refreshPkUi. onPkStateChanged raises their
     * scores in place, and onCropChanged updates their rank dan.
     */
    private Badge leftUser, rightUser;
    private long pkId;
    private long mRoomId;

    private LiveCountdownView countDownView;

    /**
     * LayoutParams objects of the two score bars, read once in bindViews. updateScoreBars changes
     * their widths in place and sets them back.
     */
    private RelativeLayout.LayoutParams leftBarParams, rightBarParams;
    /**
     * Time of the last counted hide, used to debounce onPageHidden.
     */
    private long lastDecrementTime = 0;

    /**
     * Gifts resolved from each user's giftId in refreshPkUi. The gift buttons send these.
     */
    private Gift leftGift, rightGift;

    /**
     * Set by setSoundOn. It only decides whether refreshPkUi shows a toast at the start of a
     * match.
     */
    private boolean soundOn = false;
    /**
     * Hides the countdown overlay once the last-seconds countdown has finished.
     */
    LiveCountdownView.OnCountdownFinishListener countDownEndListener = new LiveCountdownView.OnCountdownFinishListener() {
        @Override
        public void onCountdownFinished() {
            if (pkCountDownRoot != null)
                pkCountDownRoot.setVisibility(View.GONE);
        }
    };

    protected RoomCallbacks.OnUserClickListener mPkListener;

    private RelativeLayout pkRoot, topLayout, topLeftLayout, topRightLayout, topCenterLayout, pkCountDownRoot, pkLeftGiftLayout, pkRightGiftLayout,
            progressLine, pkRightLine, pkLeftLine, pkRankScoreLayout, pkResultRoot, leftResultWin, rightResultWin, leftResultMask, rightResultMask, pkLine;
    private View pkResultAnimRoot, blankView;
    private ImageView centerWindowImg, centerPkIconBg, pkLeftGiftImg, pkRightGiftImg, leftPkRankDanImg, rightPkRankDanImg;
    private TextView topLeftName, topLeftAttention, topCenterName, topCenterAttention, topRightName, topRightAttention, pkLeftName, pkLeftNum,
            pkRightName, pkRightNum, pkCenterLine, pkTime, rightResultName, leftPunishment, rightPunishment;
    private ImageView resultDrawImg, leftResultWinBg, leftResultWinImg, rightResultWinBg, rightResultWinImg;
    private View rightWinImg, leftWinImg;

    /**
     * Shows the floating score gains for each side, posted by addLeftPkStar and addRightPkStar.
     */
    private PkStarUpAnimation pkStarAnimView;

    /**
     * Cover placement built by showCover. It is held here when the video is not yet 4:3, and
     * onSurfaceViewChanged runs it later.
     */
    private DelayedTask coverCallback;
    /**
     * Top margin of both entrance avatars, measured from the video height. The constructor sets it
     * and onSurfaceViewChanged updates it.
     */
    private int userAvatarTopMargin;

    /**
     * Places, clears and resizes the per-user covers over the video. onDestroy2 sets it to null,
     * after which cover calls do nothing.
     */
    private PKCoverController pkCoverController;
    /**
     * Maps user ids to screen positions and regions. addPkPos fills it and clearPkPositions
     * empties it.
     */
    protected PKPosManager pkRegionManager;
    /**
     * Monitor held while addLeftPkStar, addRightPkStar and onPkFansChanged post their work to the
     * handler.
     */
    private Object lock = new Object();

    /**
     * Win animations started by showPkResult. The background drawable starts a second after the
     * image drawable.
     */
    private AnimationDrawable winAnimDrawable, resultAnimDrawable;

    /**
     * Online-state update for the third user. It waits until that user's cover exists and runs
     * after the next refresh.
     */
    private DelayedTask pendingHostCallback;

    /**
     * Layout for the match entrance. It is inflated lazily from a ViewStub by inflateHappyPkView.
     */
    protected View mHappyPkView;
    private View mHappyPkStartAnim, mHappyPkLeftUser, mHappyPkRightUser;
    private ImageView mCenterIcon, mLeftHead, mRightHead;
    private TextView mLeftName, mLeftPath, mRightName, mRightPath;
    /**
     * Slide-in animation sets for the left and right entrance avatars. They mirror each other.
     */
    private AnimationSet mAnimationSet1, mAnimationSet2;
    /**
     * Layout params of the center icon, cached on first use. The ValueAnimator listeners change
     * their top margin directly.
     */
    private ViewGroup.MarginLayoutParams mCenterIconParams;
    /**
     * Animator from 0 to 500 over 500 ms. It runs after the frame animation stops and moves the
     * center icon to its resting place.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Top margins of the center icon: full size at the start of the entrance, small for mode 2,
     * and the resting place for other modes.
     */
    private int mCenterIconTopMarginLarge, mCenterIconTopMarginSmall, mCenterIconTopMarginEnd;

    /**
     * Parsed from the config file: frame count and, for a two-entry config, a single frame
     * duration.
     */
    private int picCount = 0, defaultPicDuration = 0;
    /**
     * picUrls are the frame file paths, and configValues holds the raw comma-separated entries.
     * When configValues is null or empty, the config is read again.
     */
    private String[] picUrls, configValues;
    /**
     * Per-frame durations, used when the config has more than two entries.
     */
    private int[] mDurations;
    /**
     * Plays the center-icon frames. It exists only when the config gave a frame list.
     */
    private FrameAnimator<String> mFrameAnimator;

    /**
     * Dialog and content view are created once. Each showGiftPayDialog call rebinds the text and
     * buttons for the current gift.
     */
    private Dialog payDialog;
    private View payDialogView;

    /**
     * Size of the video area, used by layoutCenterWindow. The height starts at three quarters of
     * the screen width and onSurfaceViewChanged updates it.
     */
    private int mScreenWidth, mScreenHeight;
    /**
     * Smallest score-bar width in dp. Each further digit of a positive score adds 7 dp to it.
     */
    private static int scoreBarMinDp = 50;

    /**
     * Width shared by the two score bars, computed in updateScoreBars.
     */
    private int barTotalWidth;

    /**
     * Third user of a mode-2 match. refreshPkUi only assigns it in mode 2.
     */
    private Badge thirdUser;

    public Badge getLeftUser() {
        return leftUser;
    }

    public Badge getRightUser() {
        return rightUser;
    }

    /**
     * True once the room info is in, so PK info is shown at once rather than kept for later.
     */
    public boolean isInitialized() {
        return mRoomInfo != null;
    }

    public Badge getThirdUser() {
        return thirdUser;
    }

    public boolean isPkModeOne() {
        return pkType == 1;
    }

    public boolean isPkModeTwo() {
        return pkType == 2;
    }

    public boolean isThirdUserSelf() {
        // True when the third user is the host of the watched room. The side labels then read as
        // red and blue sides instead of this host and the opponent.
        return thirdUser != null && mRoomInfo != null && thirdUser.userId == mRoomInfo.getActorId();
    }

    /**
     * The audience panel is not a push room; the push room's subclass answers true.
     */
    public boolean isPushRoom() {
        return false;
    }

    /**
     * Match and invite events of the push room's PK (PkEventManager.UserActionListener). The
     * audience panel keeps no matching state, so these do nothing here; the push room's subclass
     * handles them.
     */
    public void onHappyPkMatchStart(long uid, int errorType) {
    }

    public void onHappyPkMatchCancel(long uid) {
    }

    public void onHappyPkMatchSuccess(long userId) {
    }

    public void onInvitePk(long pkId, long userId, String nickname, String portrait) {
    }

    public void onPkEnd(long userId) {
    }

    /**
     * A push-room PK started: its type and id are taken over. The PK views follow the schedule
     * entry of the PK (onScheduleChanged).
     */
    public void onPkStart(com.galmeto.kkcommon.struct.PkInfo info) {
        if (info != null) {
            pkType = info.pkType;
            pkId = info.pkId;
        }
    }

    /**
     * Called by endPk once the PK is over, after the PK state is cleared.
     */
    public void onPkFinished() {
    }

    /**
     * context must be set before bindViews, because bindViews builds the LiveCountdownView and the
     * click listeners from it. The no-argument Handler binds to the Looper of the constructing
     * thread, and every handler post in the class runs there.
     */
    public PkPanel(Context context, View view, long roomId, RoomCallbacks.OnUserClickListener listener, RoomEventListener roomCallback) {
        this.context = context;
        rootView = view;
        mRoomId = roomId;
        mPkListener = listener;
        this.roomCallback = roomCallback;
        handler = new Handler();

        bindViews(view);

        mScreenWidth = AppConfig.screenWidth;
        // Start values for a 4:3 video of screen width. For a width of 1080, the height is 810 and
        // the avatar margin is 810 minus 134 dp. The small icon margin is 1080*3/4*36/100 = 291
        // minus 41 dp, because the integer divisions run from left to right.
        mScreenHeight = AppConfig.screenWidth * 3 / 4;
        userAvatarTopMargin = AppConfig.screenWidth * 3 / 4 - CommonUtil.dpToPx(134);
        mCenterIconTopMarginLarge = AppConfig.screenWidth * 3 / 4 - CommonUtil.dpToPx(184);
        mCenterIconTopMarginSmall = AppConfig.screenWidth * 3 / 4 * 36 / 100 - CommonUtil.dpToPx(41);
        mCenterIconTopMarginEnd = AppConfig.screenWidth * 3 / 4 - CommonUtil.dpToPx(164);

        pkCoverController = new PKCoverController(view);
        pkRegionManager = new PKPosManager();
        // Reads the frame config when the panel is built. inflateHappyPkView reads it again if it
        // is still empty by then.
        if (configValues == null || configValues.length == 0) {
            loadPkConfig();
        }

    }

    /**
     * Finds every panel view, wires the click handlers and caches the score-bar params. It then
     * resets the counter and posts a reset, so the panel starts hidden.
     */
    private void bindViews(final View rootView) {
        countDownView = new LiveCountdownView(context, rootView.findViewById(R.id.pk_count_down_layout), (ImageView)
                rootView.findViewById(R.id.pk_start_live_anim_view), countDownEndListener, 10);
        pkRoot = (RelativeLayout) rootView.findViewById(R.id.pk_root);
        pkRankScoreLayout = (RelativeLayout) rootView.findViewById(R.id.pk_rank_score_rl);
        leftPkRankDanImg = (ImageView) rootView.findViewById(R.id.left_pk_rank_dan_img);
        rightPkRankDanImg = (ImageView) rootView.findViewById(R.id.right_pk_rank_dan_img);
        pkLine = (RelativeLayout) rootView.findViewById(R.id.pk_line);
        centerWindowImg = (ImageView) rootView.findViewById(R.id.center_window_img);
        centerPkIconBg = (ImageView) rootView.findViewById(R.id.center_pk_icon_bg);
        topLayout = (RelativeLayout) rootView.findViewById(R.id.top_rl);
        topLeftLayout = (RelativeLayout) rootView.findViewById(R.id.top_left_rl);
        topLeftName = (TextView) rootView.findViewById(R.id.top_left_name);
        topLeftAttention = (TextView) rootView.findViewById(R.id.top_left_attention);
        topCenterLayout = (RelativeLayout) rootView.findViewById(R.id.top_center_rl);
        topCenterName = (TextView) rootView.findViewById(R.id.top_center_name);
        topCenterAttention = (TextView) rootView.findViewById(R.id.top_center_attention);
        blankView = rootView.findViewById(R.id.blank_view);
        topRightLayout = (RelativeLayout) rootView.findViewById(R.id.top_right_rl);
        topRightName = (TextView) rootView.findViewById(R.id.top_right_name);
        topRightAttention = (TextView) rootView.findViewById(R.id.top_right_attention);
        pkCountDownRoot = (RelativeLayout) rootView.findViewById(R.id.pk_count_down_root);
        pkLeftGiftLayout = (RelativeLayout) rootView.findViewById(R.id.pk_left_gift_icon);
        pkLeftGiftImg = (ImageView) rootView.findViewById(R.id.pk_left_gift_img);
        pkRightGiftLayout = (RelativeLayout) rootView.findViewById(R.id.pk_right_gift_icon);
        pkRightGiftImg = (ImageView) rootView.findViewById(R.id.pk_right_gift_img);
        pkLeftLine = (RelativeLayout) rootView.findViewById(R.id.pk_left_line);
        progressLine = (RelativeLayout) rootView.findViewById(R.id.progress_line);
        pkLeftName = (TextView) rootView.findViewById(R.id.pk_left_name);
        pkLeftNum = (TextView) rootView.findViewById(R.id.pk_left_num);
        pkRightLine = (RelativeLayout) rootView.findViewById(R.id.pk_right_line);
        pkRightName = (TextView) rootView.findViewById(R.id.pk_right_name);
        pkRightNum = (TextView) rootView.findViewById(R.id.pk_right_num);
        pkCenterLine = (TextView) rootView.findViewById(R.id.pk_center_line);
        pkTime = (TextView) rootView.findViewById(R.id.pk_time);
        rightResultName = (TextView) rootView.findViewById(R.id.right_name);
        leftPunishment = (TextView) rootView.findViewById(R.id.left_punishment);
        rightPunishment = (TextView) rootView.findViewById(R.id.right_punishment);
        pkResultRoot = (RelativeLayout) rootView.findViewById(R.id.pk_result_root);
        pkResultAnimRoot = rootView.findViewById(R.id.pk_result_anim_root);
        leftResultMask = (RelativeLayout) rootView.findViewById(R.id.left_result_mask);
        leftResultWin = (RelativeLayout) rootView.findViewById(R.id.left_result_win);
        rightResultMask = (RelativeLayout) rootView.findViewById(R.id.right_result_mask);
        rightResultWin = (RelativeLayout) rootView.findViewById(R.id.right_result_win);
        resultDrawImg = (ImageView) rootView.findViewById(R.id.result_a_draw);
        leftWinImg = rootView.findViewById(R.id.left_win_img);
        rightWinImg = rootView.findViewById(R.id.right_win_img);
        leftResultWinBg = (ImageView) rootView.findViewById(R.id.left_result_win_bg);
        leftResultWinImg = (ImageView) rootView.findViewById(R.id.left_result_win_img);
        rightResultWinBg = (ImageView) rootView.findViewById(R.id.right_result_win_bg);
        rightResultWinImg = (ImageView) rootView.findViewById(R.id.right_result_win_img);

        pkStarAnimView = (PkStarUpAnimation) rootView.findViewById(R.id.pk_star_animation_view);

        // Rank dan badge taps call onUserSpeak with that side's user id. Before refreshPkUi has
        // chosen the users, taps do nothing.
        leftPkRankDanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftUser != null && null != mPkListener) {
                    mPkListener.onUserSpeak(leftUser.userId);
                }
            }
        });

        rightPkRankDanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightUser != null && null != mPkListener) {
                    mPkListener.onUserSpeak(rightUser.userId);
                }
            }
        });

        // Top-name taps call onUserClick and attention taps call onUserUpdated, each for the user
        // shown in that slot. The center slot uses the third user.
        topLeftName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftUser != null && null != mPkListener) {
                    mPkListener.onUserClick(leftUser.userId);

                }
            }
        });

        topCenterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thirdUser != null && null != mPkListener) {
                    mPkListener.onUserClick(thirdUser.userId);

                }
            }
        });

        topRightName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightUser != null && null != mPkListener) {
                    mPkListener.onUserClick(rightUser.userId);

                }
            }
        });

        topLeftAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (leftUser != null && null != mPkListener) {
                    mPkListener.onUserUpdated(leftUser.userId);
                }
            }
        });

        topCenterAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (thirdUser != null && null != mPkListener) {
                    mPkListener.onUserUpdated(thirdUser.userId);
                }
            }
        });

        topRightAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightUser != null && null != mPkListener) {
                    mPkListener.onUserUpdated(rightUser.userId);
                }
            }
        });

        // Tapping the score bar opens the detail popup. The popup is created once, and its avatar
        // prefix comes from the schedule entry at that moment. Later taps reuse it with the
        // current teams. The seat is locked while it shows and unlocked on dismiss, and the stat
        // entry is recorded only when a listener exists.
        progressLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pkDetailPopup == null) {
                    pkDetailPopup = new PkUserRankPopup(context, mRoomId, mPkListener);
                    if (pkInfo != null) {
                        pkDetailPopup.setAvatarPrefix(pkInfo.title);
                    }
                }
                pkDetailPopup.setLeftTeam(leftUser);
                pkDetailPopup.setRightTeam(rightUser);
                pkDetailPopup.bindTeams();
                pkDetailPopup.setupAdapter();
                pkDetailPopup.refresh();
                pkDetailPopup.setAnimationStyle(R.style.AnimationRightFade);
                pkDetailPopup.showAtBottom(rootView);
                pkDetailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (null != mPkListener)
                            mPkListener.onSeatUnlock();
                    }
                });

                if (null != mPkListener){
                    mPkListener.onSeatLock();
                    StatRemark.insertRoomPage("300", "30031", mRoomId, null);
                }
            }
        });

        // Gift shortcuts do nothing when the listener reports the viewer's own seat, and they need
        // a resolved gift and a positive user id. The pay-remind setting decides between the
        // confirm dialog and a direct send. The right button below follows the same rules.
        pkLeftGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPkListener == null || !mPkListener.isSelfSeat()) {
                    if (leftGift != null && leftGift.getId() > 0 && leftUser != null && leftUser.userId > 0) {
                        if (CommonSettings.getInstance().isKeyRoomPkPayRemind()) {
                            showGiftPayDialog(leftGift, leftUser);
                        } else {
                            sendGiftForUser(leftGift, leftUser);
                        }
                    }
                }
            }
        });

        pkRightGiftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPkListener == null || !mPkListener.isSelfSeat()) {
                    if (rightGift != null && rightGift.getId() > 0 && rightUser != null && rightUser.userId > 0) {
                        if (CommonSettings.getInstance().isKeyRoomPkPayRemind()) {
                            showGiftPayDialog(rightGift, rightUser);
                        } else {
                            sendGiftForUser(rightGift, rightUser);
                        }
                    }
                }
            }
        });

        leftBarParams = (RelativeLayout.LayoutParams) pkLeftLine.getLayoutParams();
        rightBarParams = (RelativeLayout.LayoutParams) pkRightLine.getLayoutParams();

        // When the posted reset runs with the counter still at 0, setHappyPkVisible inflates the
        // entrance layout. That creates mCenterIcon and the other entrance views that later
        // methods use without null checks.
        pendingCount.set(0);
        resetPkViews();
    }

    private void loadPkConfig() {
        String content = CommonUtil.readFileText(DownloadManager2.getInstance().getDanceDirectory() + "config").trim();
        // An empty file splits into a single empty entry, and Integer.valueOf("") throws, so
        // configValues becomes null again. With "4,80,120", four frames 1.png to 4.png get
        // durations 80, 120, 120 and 120, because the last entry fills in for missing ones. A
        // single entry allocates picUrls but fills none of them.
        configValues = content.split(",");
        if (configValues != null && configValues.length > 0) {
            try {
                // A non-numeric entry throws and stops parsing. The config is then cleared so
                // that it is read again later.
                picCount = Integer.valueOf(configValues[0]);
                if (picCount > 0) {
                    picUrls = new String[picCount];
                }
                if (configValues.length == 2) {
                    defaultPicDuration = Integer.valueOf(configValues[1]);
                    if (picCount > 0) {
                        for (int i = 0; i < picCount; i++) {
                            picUrls[i] = DownloadManager2.getInstance().getDanceDirectory() + String.valueOf(i + 1) + ".png";
                        }
                    }
                } else if (configValues.length > 2) {
                    if (picCount > 0) {
                        mDurations = new int[picCount];
                        for (int i = 0; i < picCount; i++) {
                            picUrls[i] = DownloadManager2.getInstance().getDanceDirectory() + String.valueOf(i + 1) + ".png";
                            if (i + 1 < configValues.length) {
                                mDurations[i] = Integer.valueOf(configValues[i + 1]);
                            } else {
                                mDurations[i] = Integer.valueOf(configValues[configValues.length - 1]);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                configValues = null;
            }
        }
    }

    public boolean isPkRootVisible() {
        return pkRoot != null && pkRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the last configured frame as a still image. If the config left the last path null or
     * gave no paths, the icon stays as it is.
     */
    private void loadCenterPic() {
        if (mCenterIcon != null && picUrls != null && picUrls.length > 0) {
            String url = picUrls[picUrls.length - 1];
            if (!TextUtils.isEmpty(url)) {
                mCenterIcon.setImageURI(Uri.parse(url));
            }
        }
    }

    /**
     * Posted. It shows nothing unless pendingCount is above zero when it runs. With a running
     * match and showAnimation set, the entrance animation plays. Otherwise the icon goes straight
     * to its resting place: shrunk over its background in mode 2, lowered in other modes. Outside
     * match time, only mode 2 shows the icon.
     */
    private void showPkAnimation(final boolean showAnimation) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pendingCount.get() > 0) {
                    // When the seat view is not laid out at 4:3, the same work is stored in
                    // countDownCallback. onSurfaceViewChanged runs it later through
                    // runPendingRoomCallback.
                    if (isPkLayoutAspect()) {
                        pkRoot.setVisibility(View.VISIBLE);
                        if (pkRunning) {
                            if (showAnimation) {
                                setHappyPkVisible(true);
                            } else {
                                if (pkType == 2) {
                                    centerPkIconBg.setVisibility(View.VISIBLE);
                                    shrinkCenterIcon();
                                } else {
                                    lowerCenterIcon();
                                }
                                mHappyPkStartAnim.setVisibility(View.VISIBLE);
                                loadCenterPic();
                                mCenterIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (pkType == 2) {
                            centerPkIconBg.setVisibility(View.VISIBLE);
                            shrinkCenterIcon();
                            mHappyPkStartAnim.setVisibility(View.VISIBLE);
                            loadCenterPic();
                            mCenterIcon.setVisibility(View.VISIBLE);
                        }
                        if (pkType == 2) {
                            layoutCenterWindow();
                        } else {
                            centerWindowImg.setVisibility(View.GONE);
                        }
                        if (mPkListener != null) {
                            mPkListener.onSeatRefresh();
                        }
                    } else {
                        // The deferred copy does not check pendingCount again when it runs.
                        // resetPkViews and the teardown paths clear countDownCallback instead, so
                        // a stale show is dropped.
                        countDownCallback = new DelayedTask() {
                            @Override
                            public void run() {
                                pkRoot.setVisibility(View.VISIBLE);
                                if (pkRunning) {
                                    if (showAnimation) {
                                        setHappyPkVisible(true);
                                    } else {
                                        if (pkType == 2) {
                                            centerPkIconBg.setVisibility(View.VISIBLE);
                                            shrinkCenterIcon();
                                        } else {
                                            lowerCenterIcon();
                                        }
                                        mHappyPkStartAnim.setVisibility(View.VISIBLE);
                                        loadCenterPic();
                                        mCenterIcon.setVisibility(View.VISIBLE);
                                    }
                                } else if (pkType == 2) {
                                    centerPkIconBg.setVisibility(View.VISIBLE);
                                    shrinkCenterIcon();
                                    mHappyPkStartAnim.setVisibility(View.VISIBLE);
                                    loadCenterPic();
                                    mCenterIcon.setVisibility(View.VISIBLE);
                                }
                                if (pkType == 2) {
                                    layoutCenterWindow();
                                } else {
                                    centerWindowImg.setVisibility(View.GONE);
                                }
                                if (mPkListener != null) {
                                    mPkListener.onSeatRefresh();
                                }
                            }
                        };
                    }
                }
            }
        });
    }

    /**
     * Hides the result, the result animation, the countdown overlay and both punishment texts.
     * Each new phase calls this before drawing its own state.
     */
    private void hideResultViews() {
        pkResultRoot.setVisibility(View.GONE);
        pkResultAnimRoot.setVisibility(View.GONE);
        pkCountDownRoot.setVisibility(View.GONE);
        leftPunishment.setVisibility(View.GONE);
        rightPunishment.setVisibility(View.GONE);
    }

    /**
     * Posted. The reset only acts if the counter is zero or below when it runs, so an increment
     * that lands before it keeps the panel visible. It also drops any deferred show, stops the
     * entrance, clears the seats and takes a RoomView out of PK mode.
     */
    private void resetPkViews() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pendingCount.get() <= 0) {
                    countDownCallback = null;

                    if (pkRoot != null) {
                        pkRoot.setVisibility(View.GONE);
                    }

                    setHappyPkVisible(false);
                    if (mPkListener != null) {
                        mPkListener.onSeatClear();
                    }

                    if (null != roomCallback) {
                        if (roomCallback instanceof RoomView) {
                            ((RoomView) roomCallback).setPkMode(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs the entrance layout to be inflated, since mCenterIcon and mHappyPkStartAnim are used
     * without null checks.
     */
    public void hideCenterViews() {
        centerPkIconBg.setVisibility(View.GONE);
        mCenterIcon.setVisibility(View.GONE);
        mHappyPkStartAnim.setVisibility(View.GONE);
        centerWindowImg.setVisibility(View.GONE);
    }

    /**
     * Notifies the listener once, for the current match type, then clears all timers, posts and
     * popups and calls onPkFinished. The final pkType = 0 also covers the case where no listener
     * is set.
     */
    public void endPk() {
        // Each mode is reported once: mode 1 as removed and mode 2 as expired, and mode 2 also
        // hides the center views. pkType is zeroed before each listener call.
        if (null != mPkListener) {
            if (pkType == 1) {
                pkType = 0;
                mPkListener.onScheduleRemoved(pkInfo);
            } else if (pkType == 2) {
                pkType = 0;
                mPkListener.onScheduleExpired(pkInfo);
                hideCenterViews();
            }
        }
        pkType = 0;
        // The cleanup is posted. removeCallbacksAndMessages(null) drops every queued handler post,
        // including the delayed result steps from showPkResult and any refresh still waiting in
        // the queue.
        postToMain(new Runnable() {
            @Override
            public void run() {
                pendingCount.set(0);
                resetPkViews();
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                pkInfo = null;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                if (pkDetailPopup != null) {
                    dismissPkPopup();
                    pkDetailPopup = null;
                }
                if (pendingRefreshCallback != null) {
                    pendingRefreshCallback = null;
                }
                onPkFinished();
            }
        });
    }

    /**
     * Fills the entrance views and then starts or stops them. Avatars load from pkInfo.title used
     * as a prefix joined to the avatar path. Labels say whether each user is this room's host, or
     * red and blue side when this room's host is the third user. Making it visible restarts both
     * slide sets, the full-size icon and the frame animator. Hiding cancels them.
     */
    public void setHappyPkVisible(boolean visible) {
        if (null == mHappyPkView) {
            inflateHappyPkView();
        }
        if (isThirdUserSelf()) {
            mLeftPath.setText(context.getString(R.string.kk_pk_red_side));
            mRightPath.setText(context.getString(R.string.kk_pk_blue_side));
        }
        if (leftUser != null && pkInfo != null) {
            if (!TextUtils.isEmpty(leftUser.avatar)) {
                Glide.with(context.getApplicationContext()).load(pkInfo.title + leftUser.avatar).asBitmap().into(mLeftHead);
            }
            if (!TextUtils.isEmpty(leftUser.nickname)) {
                mLeftName.setText(leftUser.nickname);
            }
            if (!isThirdUserSelf()) {
                if (isLeftUser(leftUser)) {
                    mLeftPath.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                } else {
                    mLeftPath.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                }
            }

        }
        if (rightUser != null && pkInfo != null) {
            if (!TextUtils.isEmpty(rightUser.avatar)) {
                Glide.with(context.getApplicationContext()).load(pkInfo.title + rightUser.avatar).asBitmap().into(mRightHead);
            }
            if (!TextUtils.isEmpty(rightUser.nickname)) {
                mRightName.setText(rightUser.nickname);
            }
            if (!isThirdUserSelf()) {
                if (isLeftUser(rightUser)) {
                    mRightPath.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                } else {
                    mRightPath.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                }
            }
        }
        mHappyPkStartAnim.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            // Margins are applied again before each start, because onSurfaceViewChanged may have
            // changed userAvatarTopMargin since the last entrance.
            resetUserMargins();
            mHappyPkLeftUser.startAnimation(mAnimationSet1);
            mHappyPkRightUser.startAnimation(mAnimationSet2);
            enlargeCenterIcon();
            mCenterIcon.setVisibility(View.VISIBLE);
            if (mFrameAnimator != null) {
                mFrameAnimator.start();
            }
        } else {
            mAnimationSet1.cancel();
            mAnimationSet2.cancel();
            if (mFrameAnimator != null) {
                mFrameAnimator.stop();
            }
        }
    }

    /**
     * Places both entrance avatars at userAvatarTopMargin, the start point of the slide
     * animations. Either avatar may still be missing before inflation.
     */
    private void resetUserMargins() {
        if (null != mHappyPkLeftUser) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHappyPkLeftUser.getLayoutParams();
            params.topMargin = userAvatarTopMargin;
            mHappyPkLeftUser.setLayoutParams(params);
        }
        if (null != mHappyPkRightUser) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mHappyPkRightUser.getLayoutParams();
            params.topMargin = userAvatarTopMargin;
            mHappyPkRightUser.setLayoutParams(params);
        }
    }

    /**
     * Full scale at the large margin. This is the start state of the entrance and of the
     * ValueAnimator shrink. showPkResult also uses it to restore the icon after a result.
     */
    private void enlargeCenterIcon() {
        if (mCenterIconParams == null) {
            mCenterIconParams = (ViewGroup.MarginLayoutParams) mCenterIcon.getLayoutParams();
        }

        if (null != mCenterIcon) {
            mCenterIconParams.topMargin = mCenterIconTopMarginLarge;
            mCenterIcon.setScaleX(1.0f);
            mCenterIcon.setScaleY(1.0f);
            mCenterIcon.setLayoutParams(mCenterIconParams);
        }
    }

    /**
     * Half scale at the small margin minus 20.5 dp. These are exactly the end values of the mode-2
     * ValueAnimator (scale 1.1 - 350*0.6/350 = 0.5, margin large + (small - large - 20.5 dp)), so
     * the direct placement matches where the animation stops.
     */
    private void shrinkCenterIcon() {
        if (mCenterIconParams == null) {
            mCenterIconParams = (ViewGroup.MarginLayoutParams) mCenterIcon.getLayoutParams();
        }
        if (null != mCenterIcon) {
            mCenterIcon.setScaleX(0.5f);
            mCenterIcon.setScaleY(0.5f);
            mCenterIconParams.topMargin = mCenterIconTopMarginSmall - CommonUtil.dpToPx(20.5f);
            mCenterIcon.setLayoutParams(mCenterIconParams);
        }
    }

    /**
     * Half scale at the end margin plus 20.5 dp. This matches the final values of the
     * ValueAnimator for modes other than 2, so a direct placement and an animated one end at the
     * same spot.
     */
    private void lowerCenterIcon() {
        if (mCenterIconParams == null) {
            mCenterIconParams = (ViewGroup.MarginLayoutParams) mCenterIcon.getLayoutParams();
        }
        if (null != mCenterIcon) {
            mCenterIcon.setScaleX(0.5f);
            mCenterIcon.setScaleY(0.5f);
            mCenterIconParams.topMargin = mCenterIconTopMarginEnd + CommonUtil.dpToPx(20.5f);
            mCenterIcon.setLayoutParams(mCenterIconParams);
        }
    }

    /**
     * Runs once, when the stub has not been inflated yet. It binds the entrance views, builds the
     * slide sets and the frame animator, and hooks the frame animator's stop to the ValueAnimator
     * shrink.
     */
    protected void inflateHappyPkView() {
        if (null == mHappyPkView) {
            mHappyPkView = ((ViewStub) rootView.findViewById(R.id.happy_pk_ly)).inflate();
            mHappyPkStartAnim = mHappyPkView.findViewById(R.id.happy_pk_start_anim_ly);
            mHappyPkLeftUser = mHappyPkView.findViewById(R.id.happy_pk_start_left_user);
            mHappyPkRightUser = mHappyPkView.findViewById(R.id.happy_pk_start_right_user);
            mCenterIcon = (ImageView) mHappyPkView.findViewById(R.id.center_icon);

            mLeftHead = (ImageView) mHappyPkView.findViewById(R.id.left_head);
            mRightHead = (ImageView) mHappyPkView.findViewById(R.id.right_head);
            mLeftName = (TextView) mHappyPkView.findViewById(R.id.left_name);
            mLeftPath = (TextView) mHappyPkView.findViewById(R.id.left_path);
            mRightName = (TextView) mHappyPkView.findViewById(R.id.right_name);
            mRightPath = (TextView) mHappyPkView.findViewById(R.id.right_path);

            // Left avatar offsets: +184 dp over the first 250 ms, -46 dp from 250 to 500 ms, and
            // -138 dp from 3000 ms. The net offset is 184 - 46 - 138 = 0, so with fill-after it
            // comes to rest where it started. The right avatar uses the same steps mirrored.
            TranslateAnimation animation1 = new TranslateAnimation(0, CommonUtil.dpToPxCtx(context, 184),
                    0, 0);
            animation1.setDuration(250);
            animation1.setInterpolator(new LinearInterpolator());

            TranslateAnimation animation2 = new TranslateAnimation(0, -CommonUtil.dpToPxCtx(context, 46),
                    0, 0);
            animation2.setDuration(250);
            animation2.setStartOffset(250);
            animation2.setInterpolator(new LinearInterpolator());

            TranslateAnimation animation3 = new TranslateAnimation(0, -CommonUtil.dpToPxCtx(context, 138),
                    0, 0);
            animation3.setDuration(250);
            animation3.setStartOffset(3000);

            mAnimationSet1 = new AnimationSet(true);
            mAnimationSet1.addAnimation(animation1);
            mAnimationSet1.addAnimation(animation2);
            mAnimationSet1.addAnimation(animation3);
            mAnimationSet1.setFillEnabled(true);
            mAnimationSet1.setFillAfter(true);


            TranslateAnimation animation11 = new TranslateAnimation(0, -CommonUtil.dpToPxCtx(context, 184),
                    0, 0);
            animation11.setDuration(250);
            animation11.setInterpolator(new LinearInterpolator());

            TranslateAnimation animation22 = new TranslateAnimation(0, CommonUtil.dpToPxCtx(context, 46),
                    0, 0);
            animation22.setDuration(250);
            animation22.setStartOffset(250);
            animation22.setInterpolator(new LinearInterpolator());

            TranslateAnimation animation33 = new TranslateAnimation(0, CommonUtil.dpToPxCtx(context, 138),
                    0, 0);
            animation33.setDuration(250);
            animation33.setStartOffset(3000);
            mAnimationSet2 = new AnimationSet(true);
            mAnimationSet2.addAnimation(animation11);
            mAnimationSet2.addAnimation(animation22);
            mAnimationSet2.addAnimation(animation33);
            mAnimationSet2.setFillEnabled(true);
            mAnimationSet2.setFillAfter(true);

            // The constructor may have run before the config file existed, and onDestroy2() clears
            // the config, so it is read again here.
            if (configValues == null || configValues.length == 0) {
                loadPkConfig();
            }
            // A two-entry config plays every frame for defaultPicDuration. A longer config uses
            // the per-frame array and needs at least one frame. Other configs build no frame
            // animator, and the icon is then only shown as a still.
            if (configValues != null && configValues.length > 0) {
                if (configValues.length == 2) {
                    mFrameAnimator = new FrameAnimator<String>(mCenterIcon, picUrls, defaultPicDuration);
                } else if (configValues.length > 2) {
                    if (picCount > 0) {
                        mFrameAnimator = new FrameAnimator<String>(mCenterIcon, picUrls, mDurations);
                    }
                }
            }

            // The ValueAnimator exists only together with the frame animator. The update listeners
            // below read mCenterIconParams, which enlargeCenterIcon has cached before the frames
            // start.
            if (mFrameAnimator != null) {
                mValueAnimator = ValueAnimator.ofFloat(0, 500);
                mValueAnimator.setDuration(500);
                mValueAnimator.setInterpolator(new LinearInterpolator());

                mFrameAnimator.setAnimationListener(new FrameAnimator.AnimationListener() {
                    @Override
                    public void onStart() {

                    }

                    // Listeners are removed before each add, so repeated stops do not stack
                    // updates. Over values 0 to 150 the icon grows from 1.0 to 1.1. From 150 to
                    // 500 it shrinks to 0.5 while its margin moves to the mode's resting place.
                    // For example, at 325 the scale is 1.1 - 175*0.6/350 = 0.8 and the margin is
                    // halfway.
                    @Override
                    public void onStop() {
                        if (pkType == 2) {
                            mValueAnimator.removeAllUpdateListeners();
                            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    if (value < 150) {
                                        mCenterIcon.setScaleX(1.0f + value * 0.1f / 150);
                                        mCenterIcon.setScaleY(1.0f + value * 0.1f / 150);
                                    } else {
                                        mCenterIcon.setScaleX(1.1f - (value - 150) * 0.6f / 350);
                                        mCenterIcon.setScaleY(1.1f - (value - 150) * 0.6f / 350);
                                        mCenterIconParams.topMargin = (int) (mCenterIconTopMarginLarge + (mCenterIconTopMarginSmall - mCenterIconTopMarginLarge - CommonUtil.dpToPx(20.5f)) * (value - 150) / 350);
                                        mCenterIcon.setLayoutParams(mCenterIconParams);

                                        // The last update of a 0 to 500 float animator reports
                                        // exactly 500. At that point the round icon background
                                        // appears under the now-small icon in mode 2.
                                        if (value == 500) {
                                            centerPkIconBg.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                            mValueAnimator.start();
                        } else {
                            mValueAnimator.removeAllUpdateListeners();
                            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    if (value < 150) {
                                        mCenterIcon.setScaleX(1.0f + value * 0.1f / 150);
                                        mCenterIcon.setScaleY(1.0f + value * 0.1f / 150);
                                    } else {
                                        mCenterIcon.setScaleX(1.1f - (value - 150) * 0.6f / 350);
                                        mCenterIcon.setScaleY(1.1f - (value - 150) * 0.6f / 350);
                                        mCenterIconParams.topMargin = (int) (mCenterIconTopMarginLarge + (mCenterIconTopMarginEnd - mCenterIconTopMarginLarge + CommonUtil.dpToPx(20.5f)) * (value - 150) / 350);
                                        mCenterIcon.setLayoutParams(mCenterIconParams);
                                    }
                                }
                            });
                            mValueAnimator.start();
                        }

                    }
                });
            }

            mAnimationSet1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    /**
     * Here "left" means this room's host, not the left side of the screen. It is false until room
     * info arrives and for a null badge.
     */
    private boolean isLeftUser(Badge badge) {
        return badge != null && mRoomInfo != null && badge.userId == mRoomInfo.getActorId();
    }

    /**
     * Posts the floating "+n" for the left side. The caller passes the gained amount, not the new
     * total.
     */
    private void addLeftPkStar(final long addStar) {
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pkStarAnimView != null)
                        pkStarAnimView.showScoreFloat(addStar, true);
                }
            });
        }
    }

    private void addRightPkStar(final long addStar) {
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pkStarAnimView != null)
                        pkStarAnimView.showScoreFloat(addStar, false);
                }
            });
        }
    }

    /**
     * Reuses one dialog and view, but binds new listeners for each call, so the buttons act on the
     * gift and receiver of the latest tap. The first button sends and turns the reminder off, the
     * second sends and keeps it, and the third only closes. The text shows the gift price.
     */
    private void showGiftPayDialog(final Gift gift, final Badge receiver) {
        if (gift != null && receiver != null) {

            if (payDialog == null) {
                payDialog = new Dialog(context, R.style.Theme_KKDialog);
            }

            payDialog.setCanceledOnTouchOutside(true);
            payDialog.setCancelable(true);

            if (payDialogView == null) {
                payDialogView = LayoutInflater.from(context).inflate(R.layout.kk_pk_pay_dialog, null);
            }

            TextView textView = (TextView) payDialogView.findViewById(R.id.text);
            Button button1 = (Button) payDialogView.findViewById(R.id.button_1);
            Button button2 = (Button) payDialogView.findViewById(R.id.button_2);
            Button button3 = (Button) payDialogView.findViewById(R.id.button_3);
            textView.setText(context.getResources().getString(R.string.kk_pk_pay_text, String.valueOf(gift.getPrice())));

            button1.setText(context.getResources().getString(R.string.kk_sure_no_remind));
            button2.setText(context.getResources().getString(R.string.kk_sure_remind));
            button3.setText(context.getResources().getString(R.string.kk_cancel));

            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftForUser(gift, receiver);
                    CommonSettings.getInstance().setKeyRoomPkPayRemind(false);
                    payDialog.dismiss();
                }
            });

            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftForUser(gift, receiver);
                    payDialog.dismiss();
                }
            });

            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payDialog.dismiss();
                }
            });
            payDialog.setContentView(payDialogView);

            payDialog.show();
        }
    }

    /**
     * Sends one unit of the gift to a RoomMember built from the badge, then records a
     * side-specific stat code. The receiver is matched with equals against leftUser first.
     */
    private void sendGiftForUser(Gift gift, Badge receiver) {

        if (null != mPkListener && null != receiver) {
            mPkListener.onGiftSent(gift, new RoomMember(receiver.userId, receiver.nickname, 0), 1);

            if (leftUser != null && leftUser.equals(receiver)) {
                StatRemark.insertRoomPage("300", "30029", mRoomId, null);
            } else if (rightUser != null && rightUser.equals(receiver)) {
                StatRemark.insertRoomPage("300", "30030", mRoomId, null);
            }
        }
    }

    /**
     * These user callbacks carry nothing the panel needs and are left empty.
     */
    @Override
    public void onUserCardShown(long roomId, long roomSrc, String ip, String roomCname) {
    }

    @Override
    public void onUserStateChanged(long roomId, int keyRule) {

    }

    @Override
    public void onUserRoleChanged(long roomId, int result) {

    }

    @Override
    public void onUserClicked(long roomId) {

    }

    @Override
    public void onUserMuteChanged(long roomId, int result) {

    }

    @Override
    public void onUserEntered(long pkId) {

    }

    @Override
    public void onUserLeft(long pkId) {

    }

    /**
     * Each entry resets the counter to 0. The refresh that follows raises it to 1, so hides and
     * shows counted for an earlier entry no longer apply. Without room info, the refresh is kept
     * as the single pending task, and a newer entry replaces it.
     */
    @Override
    public void onScheduleChanged(ScheduleEntry pkInfo) {
        DebugLog.info(TAG, "onPKInfo pkInfo = " + pkInfo);
        if (pkInfo != null) {
            this.pkInfo = pkInfo;
            this.pkType = pkInfo.pkType;
            this.pkId = pkInfo.pkId;

            pendingCount.set(0);
            if (this.pkInfo.punishTime <= 0) {
                this.pkInfo.punishTime = 5;
            }
            if (mRoomInfo == null) {
                pendingRefreshCallback = new DelayedTask() {
                    @Override
                    public void run() {
                        refreshPkUi();
                    }
                };
            } else {
                refreshPkUi();
            }
        }
    }

    /**
     * The height is the new video height and is stored at once. Margins are recomputed only during
     * a match, for example a height of 810 gives an avatar margin of 810 minus 134 dp. The small
     * icon margin is left to layoutCenterWindow. Covers and panel shows that waited for this
     * layout then run, each once.
     */
    public void onSurfaceViewChanged(final int width, final int height) {
        DebugLog.info(TAG, "onSurfaceViewChanged width = " + width + " height = " + height);
        mScreenHeight = height;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pkType == 1 || pkType == 2) {
                    userAvatarTopMargin = height - CommonUtil.dpToPx(134);
                    mCenterIconTopMarginLarge = height - CommonUtil.dpToPx(184);
                    mCenterIconTopMarginEnd = height - CommonUtil.dpToPx(164);
                    resetUserMargins();
                }
                if (coverCallback != null) {
                    coverCallback.run();
                    coverCallback = null;
                }
                runPendingRoomCallback();
            }
        });
    }

    /**
     * Runs the panel show that showPkAnimation deferred, then drops it so it cannot run twice.
     */
    protected void runPendingRoomCallback() {
        if (countDownCallback != null) {
            countDownCallback.run();
            countDownCallback = null;
        }
    }

    // true when the video view is laid out at 4:3
    public boolean isPkLayoutAspect() {
        if (mPkListener != null && null != mPkListener.getSeatView()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPkListener.getSeatView().getLayoutParams();
            // The 10-pixel tolerance absorbs rounding. For 1080x810, 3240 - 3240 = 0 and the check
            // passes. For 1080x812 the difference is 8 and it still passes. For 1080x813 it is 12
            // and it fails. Without a listener or seat view the result is false, so shows and
            // covers are deferred.
            if (layoutParams != null && Math.abs(layoutParams.width * 3 - layoutParams.height * 4) <= 10)
                return true;
        }
        return false;
    }

    /**
     * The body is posted to the handler. It expects the schedule entry to carry both first and
     * second users, because their ids are read without null checks.
     */
    private void refreshPkUi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pkInfo == null) {
                    return;
                }
                if (pkTime != null) {
                    pkTime.setText("");
                }
                // In mode 1, the users are swapped when this room's host is not the first user, so
                // the host watched here is always on the left. Mode 2 keeps the entry's order and
                // also takes the third user.
                if (pkType == 1 && mRoomInfo != null && mRoomInfo.getActorId() != pkInfo.firstUser.userId) {
                    leftUser = pkInfo.secondUser;
                    rightUser = pkInfo.firstUser;
                } else {
                    if (pkType == 2) {
                        thirdUser = pkInfo.thirdUser;
                    }
                    leftUser = pkInfo.firstUser;
                    rightUser = pkInfo.secondUser;
                }
                // Positions 0, 1 and 2 are left, right and third. addPkPos ignores them when
                // pkType is 0.
                addPkPos(leftUser.userId, 0);
                addPkPos(rightUser.userId, 1);
                if (pkType == 2 && thirdUser != null) {
                    addPkPos(thirdUser.userId, 2);
                }
                // The pending third-user online state runs right after the covers are placed,
                // since updateThreePkHostOnlineState changes that user's cover.
                showCover();
                runPendingHostCallback();
                // pendingCount is raised once per refresh that shows the panel. The later
                // decrements in onFinish, onUserRemoved and onPageHidden, and the resets to 0, decide
                // when resetPkViews actually hides it.
                if (pkInfo.pkTimeLeft > 0) {
                    pkRunning = true;
                    pendingCount.incrementAndGet();
                    showPkAnimation(true);
                    hideResultViews();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    // Remaining seconds become milliseconds with a one-second tick. For example,
                    // 300 seconds left gives a 300000 ms timer with 300 ticks of formatted time.
                    final long duration = pkInfo.pkTimeLeft * 1000;
                    countDownTimer = new CountDownTimer(duration, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            pkTime.setText(CommonUtil.formatDurationShort(millisUntilFinished / 1000));
                            // In the last ten seconds the countdown overlay starts once. Its
                            // visibility check stops later ticks from restarting it, and it only
                            // starts while the root view is on screen. For example, a tick at 9800
                            // ms starts it at 9.
                            if (millisUntilFinished / 1000 <= 10 && countDownView != null && pkCountDownRoot.getVisibility() != View.VISIBLE
                                    && rootView.isShown()) {
                                try {
                                    pkCountDownRoot.setVisibility(View.VISIBLE);
                                    countDownView.setCountdown((int) millisUntilFinished / 1000);
                                    countDownView.startLive();
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }

                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };

                    if (duration >= 1000) {
                        countDownTimer.start();
                    }
                    // The start toast shows only when the whole match time is left, that is on the
                    // first entry of a new match, and only with sound turned on.
                    if (pkInfo.pkTimeLeft == pkInfo.totalTime && soundOn) {
                        CommonUtil.showLongToast(context, context.getString(R.string.kk_pk_begin));
                    }

                    if (mPkListener != null) {
                        mPkListener.onScheduleAdded(pkInfo);
                    }
                } else if (pkInfo.pkTimeLeft != 0) {
                    pendingCount.set(0);
                    resetPkViews();
                    pkRunning = false;
                    return;
                } else {
                    // Zero remaining time is the punishment phase. The panel is shown without the
                    // entrance, and the result is drawn at the end of this branch.
                    pkRunning = false;
                    pendingCount.incrementAndGet();
                    showPkAnimation(false);
                    hideResultViews();

                    if (pkType == 0)
                        pkTime.setText(context.getString(R.string.kk_pk_end));
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }

                    // A server-supplied remaining punishment time wins over the full punishment
                    // time. onScheduleChanged forces punishTime to at least 5 seconds, so this is never 0.
                    final long duration = (pkInfo.punishTimeLeft > 0 ? pkInfo.punishTimeLeft : pkInfo.punishTime) * 1000;
                    countDownTimer = new CountDownTimer(duration, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Only modes 1 and 2 show the punishment time. An entry with mode 0
                            // keeps the end text set above.
                            if (pkType == 1 || pkType == 2) {

                                pkTime.setText(context.getString(R.string.kk_happy_pk_punishment) +  CommonUtil.formatDurationShort(millisUntilFinished / 1000));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (pkType == 1 || pkType == 2) {
                                if (mPkListener != null) {
                                    if (pkType == 1) {
                                        pkType = 0;
                                        mPkListener.onScheduleRemoved(pkInfo);
                                    } else if (pkType == 2) {
                                        pkType = 0;
                                        mPkListener.onScheduleExpired(pkInfo);
                                        hideCenterViews();
                                    }
                                }
                                pkType = 0;
                                pendingCount.decrementAndGet();
                                resetPkViews();
                            } else {
                                hideResultViews();
                            }
                        }
                    };

                    // The timer and the mute notice only start for at least one second. The
                    // listener receives the duration in milliseconds.
                    if (duration >= 1000) {
                        countDownTimer.start();
                        if ((pkType == 1 || pkType == 2) && mPkListener != null) {
                            mPkListener.onUserMuted(duration);
                        }
                    }

                    showPkResult();
                }
                // Every refresh reports the entry again: mode 1 through onScheduleUpdated and mode
                // 2 through onScheduleClicked.
                if (mPkListener != null) {
                    if (pkType == 1) {
                        mPkListener.onScheduleUpdated(pkInfo);
                    } else if (pkType == 2) {
                        mPkListener.onScheduleClicked(pkInfo);
                    }
                }

                if (roomCallback instanceof RoomView) {
                    if (pkType == 1 || pkType == 2) {
                        ((RoomView) roomCallback).setPkMode(true);
                    }
                }

                // All top slots are hidden first, so a slot from an earlier mode does not stay on
                // screen after the mode changes.
                topLayout.setVisibility(View.GONE);
                topLeftLayout.setVisibility(View.GONE);
                topRightLayout.setVisibility(View.GONE);
                topCenterLayout.setVisibility(View.GONE);

                if (topLayout != null && (pkType == 1 || pkType == 2)) {

                    topLayout.setVisibility(View.VISIBLE);
                    // The right slot's LayoutParams object persists between refreshes, so each
                    // mode sets its rules explicitly. Mode 1 places the opponent right of
                    // blankView with a 10 dp margin. Mode 2 clears that rule and aligns the slot
                    // to the parent's right edge. Passing 0 as the anchor clears a rule.
                    RelativeLayout.LayoutParams tpm = (RelativeLayout.LayoutParams) topRightLayout.getLayoutParams();
                    if (pkType == 1) {
                        if (rightUser != null) {
                            tpm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                            tpm.addRule(RelativeLayout.RIGHT_OF, blankView.getId());
                            tpm.leftMargin = CommonUtil.dpToPx(10);
                            topRightLayout.setLayoutParams(tpm);
                            topRightLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(rightUser.nickname)) {
                                topRightName.setText(ChatCallback.TextTruncator.truncate(rightUser.nickname, 3));
                            }
                            // The attention button is hidden when CommonSettings.isProfileMatched
                            // is true for that user id, and shown otherwise. onStateChanged later
                            // switches it the same way.
                            if (CommonSettings.getInstance().isProfileMatched(rightUser.userId)) {
                                topRightAttention.setVisibility(View.GONE);
                            } else {
                                topRightAttention.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (pkType == 2) {
                        // In mode 2 the center slot is hidden when the third user is this room's
                        // host. The left and right slots show only for users who are not this
                        // room's host.
                        if (thirdUser != null) {
                            if (!isThirdUserSelf()) {
                                topCenterLayout.setVisibility(View.VISIBLE);
                            }
                            if (!TextUtils.isEmpty(thirdUser.nickname)) {
                                topCenterName.setText(ChatCallback.TextTruncator.truncate(thirdUser.nickname, 3));
                            }
                            if (CommonSettings.getInstance().isProfileMatched(thirdUser.userId)) {
                                topCenterAttention.setVisibility(View.GONE);
                            } else {
                                topCenterAttention.setVisibility(View.VISIBLE);
                            }
                        }
                        if (leftUser != null) {
                            if (!TextUtils.isEmpty(leftUser.nickname)) {
                                topLeftName.setText(ChatCallback.TextTruncator.truncate(leftUser.nickname, 3));
                            }
                            if (CommonSettings.getInstance().isProfileMatched(leftUser.userId)) {
                                topLeftAttention.setVisibility(View.GONE);
                            } else {
                                topLeftAttention.setVisibility(View.VISIBLE);
                            }
                        }
                        if (rightUser != null) {
                            if (!TextUtils.isEmpty(rightUser.nickname)) {
                                topRightName.setText(ChatCallback.TextTruncator.truncate(rightUser.nickname, 3));
                            }
                            if (CommonSettings.getInstance().isProfileMatched(rightUser.userId)) {
                                topRightAttention.setVisibility(View.GONE);
                            } else {
                                topRightAttention.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!isLeftUser(leftUser)) {
                            topLeftLayout.setVisibility(View.VISIBLE);
                        }
                        if (!isLeftUser(rightUser)) {
                            tpm.addRule(RelativeLayout.RIGHT_OF, 0);
                            tpm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            tpm.leftMargin = 0;
                            topRightLayout.setLayoutParams(tpm);
                            topRightLayout.setVisibility(View.VISIBLE);
                        }

                    }

                }

                if (leftUser != null && rightUser != null) {

                    // Only the left badge reports its visibility to the listener through
                    // onSeatClick. onCropChanged repeats this when the rank dan changes.
                    if (leftUser.rankDan > 0) {
                        leftPkRankDanImg.setVisibility(View.VISIBLE);
                        leftPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(leftUser.rankDan, 1));
                        if (mPkListener != null) {
                            mPkListener.onSeatClick(View.VISIBLE);
                        }
                    } else {
                        leftPkRankDanImg.setVisibility(View.GONE);
                        if (mPkListener != null) {
                            mPkListener.onSeatClick(View.GONE);
                        }
                    }
                    if (rightUser.rankDan > 0) {
                        rightPkRankDanImg.setVisibility(View.VISIBLE);
                        rightPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(rightUser.rankDan, 1));
                    } else {
                        rightPkRankDanImg.setVisibility(View.GONE);
                    }
                    if (rightUser.nickname != null) {
                        rightResultName.setText(ChatCallback.TextTruncator.truncate(rightUser.nickname, 3));
                    }
                    if (isThirdUserSelf()) {
                        pkLeftName.setText(context.getString(R.string.kk_pk_red_side));
                        pkRightName.setText(context.getString(R.string.kk_pk_blue_side));
                    } else {
                        if (isLeftUser(leftUser)) {
                            pkLeftName.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                            pkRightName.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                        } else if (isLeftUser(rightUser)) {
                            pkLeftName.setText(context.getString(R.string.kk_happy_pk_right_user_tip));
                            pkRightName.setText(context.getString(R.string.kk_happy_pk_left_user_tip));
                        }
                    }

                    updateScoreBars();

                    // Both gift buttons show only when both users have a gift. A side whose giftId
                    // is not positive keeps its previously resolved gift and icon.
                    if (leftUser.giftId != 0 && rightUser.giftId != 0) {
                        pkLeftGiftLayout.setVisibility(View.VISIBLE);
                        pkRightGiftLayout.setVisibility(View.VISIBLE);

                    } else {
                        pkLeftGiftLayout.setVisibility(View.GONE);
                        pkRightGiftLayout.setVisibility(View.GONE);
                    }

                    if (leftUser.giftId > 0) {
                        leftGift = GiftManager.getInstance().getGiftById((int) leftUser.giftId);
                        if (leftGift != null && leftGift.getId() > 0) {
                            Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getIconUrl(leftGift.getId())).asBitmap().into(pkLeftGiftImg);
                        }
                    }

                    if (rightUser.giftId > 0) {
                        rightGift = GiftManager.getInstance().getGiftById((int) rightUser.giftId);
                        if (rightGift != null && rightGift.getId() > 0) {
                            Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getIconUrl(rightGift.getId())).asBitmap()
                                    .into(pkRightGiftImg);
                        }
                    }
                }
            }

        });

        // Runs synchronously, before the posted body above. showPunishmentText posts its own
        // runnable, which queues behind the refresh, so it sees the result layout that
        // showPkResult has just set.
        if (pendingRoomCallback != null) {
            pendingRoomCallback.run();
            pendingRoomCallback = null;
        }
    }

    /**
     * Places the center window over the third user's region from the position manager. Width and
     * top are the region's ratios times the video size. For example, 1080x810 with widthRatio 0.33
     * and topRatio 0.1 gives width 356 and top 81. The small icon margin becomes 81 minus 41 dp,
     * and callers that shrink the icon before calling this still use the previous value.
     */
    public void layoutCenterWindow() {
        if (pkRegionManager != null && thirdUser != null) {
            Region center = pkRegionManager.getPKPos(thirdUser.userId);
            // An unknown size, or a height equal to the screen width, falls back to a 4:3 video of
            // screen width.
            if (mScreenWidth <= 0 || mScreenHeight <= 0 || mScreenHeight == AppConfig.screenWidth) {
                mScreenWidth = AppConfig.screenWidth;
                mScreenHeight = AppConfig.screenWidth * 3 / 4;
            }

            if (center != null) {
                float width = mScreenWidth * center.widthRatio;
                float top = mScreenHeight * center.topRatio;

                mCenterIconTopMarginSmall = (int) top - CommonUtil.dpToPx(41);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) centerWindowImg.getLayoutParams();
                params1.width = (int) width;
                params1.topMargin = (int) top;
                centerWindowImg.setLayoutParams(params1);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerPkIconBg.getLayoutParams();
                params.topMargin = (int) top;
                centerPkIconBg.setLayoutParams(params);

                centerWindowImg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Total width is the screen width minus 87 dp, minus another 78 dp when both gift buttons
     * show. With both scores positive, left gets total*L/(L+R). For example, total 900, L 300 and
     * R 600 give bars of 300 and 600. A bar below its minimum is raised and the other side takes
     * the rest, with the left side checked first.
     */
    private void updateScoreBars() {
        pkLeftNum.setText(CommonUtil.formatNumber(leftUser.score));
        pkRightNum.setText(CommonUtil.formatNumber(rightUser.score));
        if (leftUser.giftId != 0 && rightUser.giftId != 0) {
            barTotalWidth = AppConfig.screenWidth - CommonUtil.dpToPxCtx(context, 78) -
                    CommonUtil.dpToPxCtx(context, 87);
        } else {
            barTotalWidth = AppConfig.screenWidth -
                    CommonUtil.dpToPxCtx(context, 87);
        }

        if (leftUser.score > 0 && rightUser.score > 0) {
            final float ratio = leftUser.score * 1.0f / (rightUser.score * 1.0f);
            leftBarParams.width = (int) (barTotalWidth * ratio / (ratio + 1));
            rightBarParams.width = barTotalWidth - leftBarParams.width;

            // The minimum grows with the score's digits: 50 dp plus 7 dp per digit after the
            // first. A score of 300 has (int)log10 = 2, so its minimum is 64 dp.
            int minLeftWidth = CommonUtil.dpToPxCtx(context, (float) (scoreBarMinDp + (int) Math.log10(leftUser.score) * 7));
            int minRightWidth = CommonUtil.dpToPxCtx(context, (float) (scoreBarMinDp + (int) Math.log10(rightUser.score) * 7));
            if (leftBarParams.width < minLeftWidth) {
                leftBarParams.width = minLeftWidth;
                rightBarParams.width = barTotalWidth - leftBarParams.width;
            } else {
                if (rightBarParams.width < minRightWidth) {
                    rightBarParams.width = minRightWidth;
                    leftBarParams.width = barTotalWidth - rightBarParams.width;
                }
            }
        } else if (leftUser.score == 0 && rightUser.score > 0) {
            leftBarParams.width = CommonUtil.dpToPxCtx(context, (float) scoreBarMinDp);
            rightBarParams.width = barTotalWidth - leftBarParams.width;
        } else if (leftUser.score > 0 && rightUser.score == 0) {
            rightBarParams.width = CommonUtil.dpToPxCtx(context, (float) scoreBarMinDp);
            leftBarParams.width = barTotalWidth - rightBarParams.width;
        } else {
            leftBarParams.width = barTotalWidth / 2;
            rightBarParams.width = barTotalWidth / 2;
        }
        pkLeftLine.setLayoutParams(leftBarParams);
        pkRightLine.setLayoutParams(rightBarParams);
    }

    /**
     * Compares the two scores. The winner's side plays its win animations, with the background a
     * second after the image, and the loser's side is masked with the kk_7f000000 colour. In modes
     * 1 and 2, after 2 s the large animation gives way to the small win badge. A draw masks both
     * sides and shows the draw image, and the countdown is hidden after 5 s. Outside mode 2 the
     * center icon is hidden and set back to full size.
     */
    private void showPkResult() {
        if (leftUser != null && rightUser != null) {
            pkResultRoot.setVisibility(View.VISIBLE);
            if (pkType != 2) {
                centerPkIconBg.setVisibility(View.GONE);
                mCenterIcon.setVisibility(View.GONE);
                enlargeCenterIcon();
            }
            // Both small win badges are cleared first, so a badge from an earlier result does not
            // stay next to a new one.
            leftWinImg.setVisibility(View.GONE);
            rightWinImg.setVisibility(View.GONE);
            if (leftUser.score > rightUser.score) {
                pkResultAnimRoot.setVisibility(View.VISIBLE);
                leftResultWin.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        winAnimDrawable = (AnimationDrawable) leftResultWinBg.getDrawable();
                        if (null != winAnimDrawable)
                            winAnimDrawable.start();
                    }
                }, 1000);

                resultAnimDrawable = (AnimationDrawable) leftResultWinImg.getDrawable();
                if (null != resultAnimDrawable)
                    resultAnimDrawable.start();
                rightResultWin.setVisibility(View.GONE);
                leftResultMask.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                rightResultMask.setBackgroundColor(context.getResources().getColor(
                        R.color.kk_7f000000));
                resultDrawImg.setVisibility(View.GONE);
                if (pkType == 1 || pkType == 2) {
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            pkCountDownRoot.setVisibility(View.GONE);
                            pkResultAnimRoot.setVisibility(View.GONE);
                            leftWinImg.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
            } else if (leftUser.score < rightUser.score) {
                pkResultAnimRoot.setVisibility(View.VISIBLE);
                leftResultWin.setVisibility(View.GONE);
                rightResultWin.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        winAnimDrawable = (AnimationDrawable) rightResultWinBg.getDrawable();
                        if (null != winAnimDrawable)
                            winAnimDrawable.start();
                    }
                }, 1000);

                resultAnimDrawable = (AnimationDrawable) rightResultWinImg.getDrawable();
                if (null != resultAnimDrawable)
                    resultAnimDrawable.start();
                leftResultMask.setBackgroundColor(context.getResources().getColor(
                        R.color.kk_7f000000));
                rightResultMask.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                resultDrawImg.setVisibility(View.GONE);

                if (pkType == 1 || pkType == 2) {
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            pkCountDownRoot.setVisibility(View.GONE);
                            pkResultAnimRoot.setVisibility(View.GONE);
                            rightWinImg.setVisibility(View.VISIBLE);
                        }
                    }, 2000);
                }
            } else {
                leftResultWin.setVisibility(View.GONE);
                rightResultWin.setVisibility(View.GONE);
                leftResultMask.setBackgroundColor(context.getResources().getColor(
                        R.color.kk_7f000000));
                rightResultMask.setBackgroundColor(context.getResources().getColor(
                        R.color.kk_7f000000));
                resultDrawImg.setVisibility(View.VISIBLE);

                if (pkType == 1 || pkType == 2) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            pkCountDownRoot.setVisibility(View.GONE);
                        }
                    }, 5000);
                }
            }
        }
    }

    /**
     * Ignored unless it belongs to the current match id. On the handler thread, the fan entry is
     * moved to the end of the matching user's list: an existing equal entry is removed and added
     * again, and a new one is appended. An open detail popup is then refreshed with the updated
     * teams.
     */
    @Override
    public void onPkFansChanged(final PkFansInfo pkFansInfo) {

        synchronized (lock) {
            if (pkFansInfo != null) {
                final long roomId = pkFansInfo.pkId;
                final long userId = pkFansInfo.pkUserId;
                final RoomInfo2 roomInfo2 = pkFansInfo.fansInfo;
                if (roomInfo2 != null) {
                    if (pkId == roomId) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (leftUser != null && leftUser.userId == userId) {
                                    if (leftUser.fansList == null)
                                        leftUser.fansList = new ArrayList<RoomInfo2>();
                                    if (leftUser.fansList.size() == 0) {
                                        leftUser.fansList.add(roomInfo2);
                                    } else {
                                        if (leftUser.fansList.contains(roomInfo2)) {
                                            leftUser.fansList.remove(roomInfo2);
                                            leftUser.fansList.add(roomInfo2);
                                        } else {
                                            leftUser.fansList.add(roomInfo2);
                                        }
                                    }
                                }
                                if (rightUser != null && rightUser.userId == userId) {
                                    if (rightUser.fansList == null)
                                        rightUser.fansList = new ArrayList<RoomInfo2>();
                                    if (rightUser.fansList.size() == 0) {
                                        rightUser.fansList.add(roomInfo2);
                                    } else {
                                        if (rightUser.fansList.contains(roomInfo2)) {
                                            rightUser.fansList.remove(roomInfo2);
                                            rightUser.fansList.add(roomInfo2);
                                        } else {
                                            rightUser.fansList.add(roomInfo2);
                                        }
                                    }
                                }
                                if (pkDetailPopup != null && pkDetailPopup.isShowing()) {
                                    pkDetailPopup.setLeftTeam(leftUser);
                                    pkDetailPopup.setRightTeam(rightUser);
                                    pkDetailPopup.refresh();
                                }
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * When the current match ends early, the punishment phase starts on the handler thread with
     * the full punishment time and a one-second tick. It has the same finish handling as the phase
     * started in refreshPkUi. A positive punishTime is required.
     */
    @Override
    public void onUserAdded(long pkId) {
        if (this.pkId == pkId && pkInfo != null && pkInfo.punishTime > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pkRunning = false;
                    if (mPkListener != null) {
                        mPkListener.onSeatEmpty();
                    }
                    hideResultViews();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    final long duration = pkInfo.punishTime * 1000;
                    countDownTimer = new CountDownTimer(duration, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (pkType == 1 || pkType == 2) {
                                pkTime.setText(context.getString(R.string.kk_happy_pk_punishment) + " " + CommonUtil.formatDurationShort(millisUntilFinished / 1000));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (pkType == 1 || pkType == 2) {
                                if (null != mPkListener) {
                                    if (pkType == 1) {
                                        pkType = 0;
                                        mPkListener.onScheduleRemoved(pkInfo);
                                    } else if (pkType == 2) {
                                        pkType = 0;
                                        mPkListener.onScheduleExpired(pkInfo);
                                        hideCenterViews();
                                    }
                                }
                                pkType = 0;
                                pendingCount.decrementAndGet();
                                resetPkViews();
                            } else {
                                hideResultViews();
                            }
                        }
                    };

                    if (duration >= 1000) {
                        countDownTimer.start();
                        if ((pkType == 1 || pkType == 2) && mPkListener != null) {
                            mPkListener.onUserMuted(duration);
                        }
                    }
                    if (pkType == 0)
                        pkTime.setText(context.getString(R.string.kk_pk_end));
                    showPkResult();
                }
            });
        }

    }

    /**
     * Only raises scores. For example, a score of 120 and a pkTotal of 150 float "+30" and store
     * 150, while a lower total is ignored. Scores are written on the calling thread, and the bars
     * are redrawn in a post.
     */
    @Override
    public void onPkStateChanged(final PkInfo pkInfo) {
        if (pkInfo != null && leftUser != null && rightUser != null) {
            if (pkInfo.userId == leftUser.userId) {
                if (pkInfo.pkTotal > leftUser.score) {
                    addLeftPkStar(pkInfo.pkTotal - leftUser.score);
                    leftUser.score = pkInfo.pkTotal;
                }
            }

            if (pkInfo.userId == rightUser.userId) {
                if (pkInfo.pkTotal > rightUser.score) {
                    addRightPkStar(pkInfo.pkTotal - rightUser.score);
                    rightUser.score = pkInfo.pkTotal;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateScoreBars();
                }
            });
        }
    }

    /**
     * Ends the current match: the mode is reported once by its type, the mode is zeroed and the
     * counter drops by one. The reset then hides the panel unless a page show still holds it.
     */
    @Override
    public void onUserRemoved(long pkId) {
        if (this.pkId == pkId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mPkListener) {
                        if (pkType == 1) {
                            pkType = 0;
                            mPkListener.onScheduleRemoved(pkInfo);
                        } else if (pkType == 2) {
                            pkType = 0;
                            mPkListener.onScheduleExpired(pkInfo);
                            hideCenterViews();
                        }
                    }
                    pkType = 0;
                    pendingCount.decrementAndGet();
                    resetPkViews();
                }
            });
        }
    }

    /**
     * Applies rank dan and score change from the region to whichever side holds each of the two
     * listed user ids. It matches by id, not by position, and only during a match. Each matched
     * change floats on that side, and the badges are redrawn as in refreshPkUi.
     */
    @Override
    public void onCropChanged(final CropRegion region) {
        if (region != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                if (pkType == 1 || pkType == 2) {
                    if (leftUser != null) {
                        if (leftUser.userId == region.firstUserId) {
                            leftUser.rankDan = region.firstRankDan;
                            showScoreFloat(true, region.firstScoreChange);
                        }
                        if (leftUser.userId == region.secondUserId) {
                            leftUser.rankDan = region.secondRankDan;
                            showScoreFloat(true, region.secondScoreChange);
                        }

                        if (leftUser.rankDan > 0) {
                            leftPkRankDanImg.setVisibility(View.VISIBLE);
                            leftPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(leftUser.rankDan, 1));
                            if (mPkListener != null) {
                                mPkListener.onSeatClick(View.VISIBLE);
                            }
                        } else {
                            leftPkRankDanImg.setVisibility(View.GONE);
                            if (mPkListener != null) {
                                mPkListener.onSeatClick(View.GONE);
                            }
                        }

                    }
                    if (rightUser != null) {
                        if (rightUser.userId == region.firstUserId) {
                            rightUser.rankDan = region.firstRankDan;
                            showScoreFloat(false, region.firstScoreChange);

                        }
                        if (rightUser.userId == region.secondUserId) {
                            rightUser.rankDan = region.secondRankDan;
                            showScoreFloat(false, region.secondScoreChange);
                        }
                        if (rightUser.rankDan > 0) {
                            rightPkRankDanImg.setVisibility(View.VISIBLE);
                            rightPkRankDanImg.setImageResource(CommonUtil.getRankIconRes(rightUser.rankDan, 1));
                        } else {
                            rightPkRankDanImg.setVisibility(View.GONE);
                        }
                    }
                }
                }
            });
        }
    }

    /**
     * Runs the deferred third-user online state once and then drops it.
     */
    private void runPendingHostCallback() {
        DebugLog.info(TAG, "checkThreePKHostOnlineState mRunAfterPkInfo = " + pendingHostCallback);
        if (pendingHostCallback != null) {
            pendingHostCallback.run();
            pendingHostCallback = null;
        }
    }

    /**
     * Only states 1 and 2 count, and only for a positive match id. It applies at once when the
     * third user's cover already exists. Otherwise the latest such state waits for the next
     * refreshPkUi.
     */
    @Override
    public void onUserAdded(final long pkId, final int state) {
        DebugLog.info(TAG, "onThreePKHostOnlineState pkId = " + pkId + " state = " + state + " pkInfo = " + pkInfo);
        if (pkId > 0 && (state == 1 || state == 2)) {
            if (pkInfo != null && pkInfo.thirdUser != null && pkCoverController != null && pkCoverController.hasCover(pkInfo.thirdUser.userId)) {
                updateThreePkHostOnlineState(pkId, state);
            } else {

                pendingHostCallback = new DelayedTask() {
                    @Override
                    public void run() {
                        updateThreePkHostOnlineState(pkId, state);
                    }
                };
            }
        }
    }

    /**
     * The match id must match the current entry in mode 2 with a third user. State 2 shows that
     * user's offline background and state 1 hides it.
     */
    private void updateThreePkHostOnlineState(final long pkId, final int state) {
        DebugLog.info(TAG, "updateThreePKHostOnlineState pkId = " + pkId + " state = " + state);
        if (isPkModeTwo() && pkId > 0 && pkInfo != null && pkInfo.pkId == pkId && pkInfo.thirdUser != null && (state == 1 || state == 2)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (pkCoverController != null) {
                        if (state == 2) {
                            pkCoverController.setOfflineBgVisible(pkInfo.thirdUser.userId, true);
                        } else if (state == 1) {
                            pkCoverController.setOfflineBgVisible(pkInfo.thirdUser.userId, false);
                        }

                    }
                }
            });
        }
    }


    /**
     * Adds a temporary 30 dp wide StrokeTextView to the rank score layout on the chosen side. For
     * example, a step of 3 shows "+3", 0 shows "0" and -2 shows "-2". Non-negative steps use the
     * kk_ff578d colour, sit at the bottom and rise. Negative steps use kk_71ffdf, sit at the top
     * and fall. The view is removed when the animation ends.
     */
    private void showScoreFloat(boolean isLeft, int step) {
        if (pkRankScoreLayout != null) {
            RelativeLayout.LayoutParams layoutParams;
            final StrokeTextView textView;
            int nTextColor = step >= 0 ? ContextCompat.getColor(context, R.color.kk_ff578d)
                    : ContextCompat.getColor(context, R.color.kk_71ffdf);
            textView = new StrokeTextView(context, nTextColor, ContextCompat.getColor(context, R.color.kk_ffffff));

            textView.setTextSize(20f);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            layoutParams = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(30),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = CommonUtil.dpToPx(25);
            if (isLeft) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.leftMargin = CommonUtil.dpToPx(5);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.rightMargin = CommonUtil.dpToPx(5);
            }

            if (step >= 0) {
                if (step == 0) {
                    textView.setText(String.valueOf(step));
                } else {
                    textView.setText("+" + String.valueOf(step));
                }
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                textView.setText(String.valueOf(step));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            final int stepInner = step;
            textView.setLayoutParams(layoutParams);
            pkRankScoreLayout.addView(textView);
            // Values 0 to 1 pulse the scale up to 1.5 and back to 1. Values 1 to 2 move the text
            // 30 dp. After 1.5 the alpha is 2*(2 - value), fading from 1 at 1.5 to 0 at 2. The
            // whole run takes 1 s.
            ValueAnimator scoreAnimator = ValueAnimator.ofFloat(0, 1, 2);
            scoreAnimator.setDuration(1000);
            scoreAnimator.start();
            scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (value < 1) {
                        if (value < 0.5f) {
                            textView.setScaleX(value + 1.0f);
                            textView.setScaleY(value + 1.0f);
                        } else {
                            textView.setScaleX(2.0f - value);
                            textView.setScaleY(2.0f - value);
                        }
                    } else {
                        if (stepInner >= 0) {
                            textView.setTranslationY(-(value - 1.0f) * CommonUtil.dpToPx(30));
                        } else {
                            textView.setTranslationY((value - 1.0f) * CommonUtil.dpToPx(30));
                        }
                        if (value - 1.0f > 0.5) {
                            textView.setAlpha(2.0f * (2.0f - value));
                        }
                    }
                }
            });

            scoreAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    pkRankScoreLayout.removeView(textView);
                }
            });
        }
    }

    public void dismissPkPopup() {
        if (pkDetailPopup != null && pkDetailPopup.isShowing()) {
            pkDetailPopup.dismiss();
        }
    }


    /**
     * pkType is already 0 when the timer's onFinish is called here, so a punishment timer only
     * hides the result views and a match timer does nothing. The frame config fields go back to
     * their defaults, so the next inflation parses the file again.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        pkRunning = false;
        if (countDownView != null)
            countDownView.release();
        if (pkStarAnimView != null) {
            pkStarAnimView.release();
        }
        if (pkRankListPopup != null) {
            pkRankListPopup.dismiss();
            pkRankListPopup = null;
        }
        if (pkCoverController != null) {
            pkCoverController.release();
            pkCoverController = null;
        }
        countDownView = null;

        pkType = 0;
        pendingCount.set(0);
        resetPkViews();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        pkInfo = null;
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pkDetailPopup != null) {
            dismissPkPopup();
            pkDetailPopup = null;
        }
        if (pendingRefreshCallback != null) {
            pendingRefreshCallback = null;
        }

        countDownCallback = null;
        pendingRoomCallback = null;

        if (mFrameAnimator != null) {
            mFrameAnimator.release();
        }

        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        picCount = 0;
        configValues = null;
        defaultPicDuration = 0;
        mDurations = null;
        picUrls = null;
    }

    /**
     * Room info is what refreshPkUi waits for; any refresh deferred in onScheduleChanged runs now.
     */
    @Override
    public void onNewRoom(GiftBundle info) {
        // The star view is reset and an open rank dialog is dismissed but kept for reuse. Any
        // refresh deferred until now runs directly.
        mRoomInfo = info;
        if (pkStarAnimView != null) {
            pkStarAnimView.reset();
        }
        if (pkRankListPopup != null) {
            pkRankListPopup.dismiss();
        }
        if (pendingRefreshCallback != null) {
            pendingRefreshCallback.run();
            pendingRefreshCallback = null;
        }
    }

    /**
     * Full reset before another room loads. It also clears positions, covers and the deferred
     * cover and host tasks, and stops the frame and value animators.
     */
    @Override
    public void onBeforeNewRoom() {
        DebugLog.info(TAG, "beforeNewRoom");
        pkRunning = false;
        pkType = 0;
        pendingCount.set(0);
        clearPkPositions();
        resetPkViews();
        pkInfo = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pkDetailPopup != null) {
            dismissPkPopup();
            pkDetailPopup = null;
        }
        if (pendingRefreshCallback != null) {
            pendingRefreshCallback = null;
        }
        countDownCallback = null;
        pendingRoomCallback = null;

        if (mFrameAnimator != null) {
            mFrameAnimator.release();
        }

        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    @Override
    public void onShow() {
    }

    /**
     * Refreshes an open detail popup so it lays out again for the new orientation.
     */
    public void onOrientationChanged() {
        if (pkDetailPopup != null && pkDetailPopup.isShowing()) {
            pkDetailPopup.refresh();
        }
    }

    @Override
    public void onHide() {
    }

    /**
     * Performs the same reset as onBeforeNewRoom: counter, positions, timers, popup, deferred
     * tasks and animators.
     */
    @Override
    public void onBeforeShow() {
        DebugLog.info(TAG, "onExitRoom");
        pkRunning = false;
        pkType = 0;
        pendingCount.set(0);
        clearPkPositions();
        resetPkViews();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        pkInfo = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pkDetailPopup != null) {
            dismissPkPopup();
            pkDetailPopup = null;
        }
        if (pendingRefreshCallback != null) {
            pendingRefreshCallback = null;
        }
        countDownCallback = null;
        pendingRoomCallback = null;

        if (mFrameAnimator != null) {
            mFrameAnimator.release();
        }

        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
    }

    public void onRoomStop() {
    }

    @Override
    public void onPageChanged(int mode) {
    }

    /**
     * Only affects the start-of-match toast in refreshPkUi.
     */
    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
    }

    @Override
    public void onKeyboardHidden() {
    }

    /**
     * Login and logout change nothing here: the panel follows the room's PK messages only.
     */
    @Override
    public void onStateReset() {
    }

    @Override
    public void onStateCleared() {
    }

    /**
     * Updates the open popup, then the attention button of the first slot whose user id matches,
     * checked left, then third, then right. Following hides the button and unfollowing shows it.
     */
    @Override
    public void onStateChanged(boolean isFollow, long tagId) {
        if (pkDetailPopup != null && pkDetailPopup.isShowing()) {
            pkDetailPopup.onTeamsUpdated(isFollow, tagId);
        }

        if (leftUser != null && leftUser.userId == tagId && topLeftAttention != null) {
            if (isFollow) {
                topLeftAttention.setVisibility(View.GONE);
            } else {
                topLeftAttention.setVisibility(View.VISIBLE);
            }
        } else if (thirdUser != null && thirdUser.userId == tagId && topCenterAttention != null) {
            if (isFollow) {
                topCenterAttention.setVisibility(View.GONE);
            } else {
                topCenterAttention.setVisibility(View.VISIBLE);
            }
        } else if (rightUser != null && rightUser.userId == tagId && topRightAttention != null) {
            if (isFollow) {
                topRightAttention.setVisibility(View.GONE);
            } else {
                topRightAttention.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageHidden() {
        // Hides closer than one second apart count once. For example, two hides 400 ms apart lower
        // the counter by only one. onPageShown clears the time, so the first hide after a show
        // always counts.
        if (System.currentTimeMillis() - lastDecrementTime > 1000) {
            lastDecrementTime = System.currentTimeMillis();
            pendingCount.decrementAndGet();
            resetPkViews();
        }
    }

    @Override
    public void onPageShown() {
        // Each show raises the counter and places the panel without the entrance animation. A
        // following hide can then lower the counter again.
        lastDecrementTime = 0;
        pendingCount.incrementAndGet();
        showPkAnimation(false);
    }

    @Override
    public void onChatMessage(long roomId, String msg) {

    }

    /**
     * The dialog is built once with the room callback and handler. A list that arrives while it is
     * open is dropped, because only a closed dialog takes new items.
     */
    @Override
    public void onLinksReceived(final ArrayList<LinkTag> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == pkRankListPopup) {
                    pkRankListPopup = new PunishmentSelectDialog.PunishmentSelectBuilder(context, roomCallback, handler);
                    pkRankListPopup.create();
                }

                if (!pkRankListPopup.isShowing()) {
                    pkRankListPopup.setItems(list).show();
                }
            }
        });
    }

    /**
     * Shows the punishment text now when room and match info exist. Otherwise it is kept as the
     * single pending task that runs after the next refreshPkUi. onChatEdited below works the same
     * way.
     */
    @Override
    public void onChatReply(long linkId, String type, final String reason) {
        if (mRoomInfo != null && pkInfo != null) {
            showPunishmentText(reason);
        } else {
            pendingRoomCallback = new DelayedTask() {

                @Override
                public void run() {
                    showPunishmentText(reason);
                }
            };
        }
    }

    @Override
    public void onChatEdited(long linkId, String type, final String reason) {
        if (mRoomInfo != null && pkInfo != null) {
            showPunishmentText(reason);
        } else {
            pendingRoomCallback = new DelayedTask() {

                @Override
                public void run() {
                    showPunishmentText(reason);
                }
            };
        }
    }

    /**
     * The text goes under the losing side. When the left win layout is visible, the right side
     * lost. In a draw or a right win it goes to the left. A null reason is ignored.
     */
    private void showPunishmentText(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    if (leftResultWin.getVisibility() == View.VISIBLE) {
                        rightPunishment.setText(reason);
                        rightPunishment.setVisibility(View.VISIBLE);
                    } else {
                        leftPunishment.setText(reason);
                        leftPunishment.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The cover task is rebuilt on each refresh. It places left, right and, in mode 2, top covers.
     * Without a 4:3 layout it waits for onSurfaceViewChanged.
     */
    private void showCover() {
        DebugLog.info(TAG, "showCover ");
        coverCallback = new DelayedTask() {
            @Override
            public void run() {
                if (leftUser != null) {
                    placeUserCover(leftUser.userId, PKCoverController.RegionType.left);
                }
                if (rightUser != null) {
                    placeUserCover(rightUser.userId, PKCoverController.RegionType.right);
                }
                if (pkType == 2 && thirdUser != null) {
                    placeUserCover(thirdUser.userId, PKCoverController.RegionType.top);
                }
            }
        };
        if (isPkLayoutAspect()) {
            coverCallback.run();
            coverCallback = null;
        }
    }

    /**
     * Does nothing outside a match (pkType 0) or after onDestroy2() has cleared the cover controller.
     */
    public void placeUserCover(long userId, PKCoverController.RegionType regionType) {
        if (pkType != 0 && userId >= 0 && pkCoverController != null && pkRegionManager != null) {
            pkCoverController.showPKCover(Long.valueOf(userId), pkRegionManager.getRegionByUid(userId), regionType);
        }
    }

    /**
     * refreshPkUi passes 0 for left, 1 for right and 2 for the third user. Positions are only
     * stored during a match.
     */
    public void addPkPos(long userId, int pos) {
        DebugLog.info(TAG, "addPKPos userId = " + userId + " pos = " + pos + " pkType = " + pkType + " mRoomPKRegionManager = " +
                pkRegionManager);
        if (pkRegionManager != null && pkType != 0) {
            pkRegionManager.addPKPos(userId, pos);
        }
    }

    /**
     * Cover removal is posted, while the position map is cleared immediately. Deferred cover and
     * host tasks are dropped, because they refer to the cleared positions.
     */
    public void clearPkPositions() {
        DebugLog.info(TAG, "clearPKPos");
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pkCoverController != null) {
                    pkCoverController.clearAll();
                }
            }
        });
        if (pkRegionManager != null) {
            pkRegionManager.clearPKPos();
        }
        pendingHostCallback = null;
        coverCallback = null;
    }

    /**
     * Returns null when the position manager is missing or holds no region for the id.
     */
    public Region getUserPkRegion(long userId){
        return pkRegionManager == null ? null : pkRegionManager.getPKPos(userId);
    }

    /**
     * Passes the new video container size to the cover controller, so covers follow the resized
     * video.
     */
    public void applyPkLayoutParams(RelativeLayout.LayoutParams params) {

        if (pkCoverController != null) {
            pkCoverController.updateContainerSize(params);
        }
    }


}
