/*
 * Shows one feed item in a KeyboardDialog whose content fills the dialog: a list built by
 * VideoDetailAdapter with the item's comments, a header with the owner's name and avatar, and a
 * comment input. Horizontal swipes step through a cached list of feed items and fetch more items
 * as the end nears. show3 (or showAt) builds the dialog and views, showDialog binds the current
 * item, registers this object with TaskManager and requests detail and comments, and the dismiss
 * listener tears it all down. Results arrive either in per-request callbacks or in onResult, which
 * branches on the parser status, and shared fields such as currentIndex, cursor and the paging
 * flags tie navigation, comment paging and header styling together.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.dialog.KeyboardDialog;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.kkcommon.widget.SwipeBackLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.dynamic.adapter.DynamicDetailAdapter;
import com.galmeto.meshow.dynamic.adapter.VideoDetailAdapter;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;
import com.galmeto.meshow.room.sns.httpparser.HotListParser;
import com.galmeto.meshow.room.sns.httpparser.NewsItemParser;
import com.galmeto.meshow.room.sns.request.AnchorInfoRequest;
import com.galmeto.meshow.room.sns.request.AnchorStatusRequest;
import com.galmeto.meshow.room.sns.request.FollowRequest3;
import com.galmeto.meshow.room.sns.request.LongKeyRequest;
import com.galmeto.meshow.room.sns.request.SnsTypeRequest;
import com.galmeto.meshow.room.sns.request.SnsTripleIdRequest;
import com.galmeto.meshow.room.sns.request.SnsUserIdRequest;
import com.galmeto.meshow.room.sns.request.UserCountRequest;
import com.galmeto.meshow.room.sns.request.UserInfoRequest;
import com.galmeto.meshow.widget.AddCommentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The same instance is both the keyboard listener handed to dialog.show(view, this) and the
 * ResultCallback registered with TaskManager in showDialog, so keyboard events and dispatched
 * results both land on the methods below.
 */
public class DynamicVideoDetailDialog
        implements BaseActivity.KeyboardListener, ResultCallback {

    public static final String TAG = DynamicVideoDetailDialog.class.getSimpleName();

    // UI组件
    private SwipeBackLayout swipeLayout;

    private Context context;
    /**
     * Passed to the adapter. Its isAttached() gates loading more feed items in onSwipeNavigate,
     * and its getVideoPlayer() is checked when the dialog is dismissed.
     */
    private VideoPlayerHolder dataProvider;

    // 数据相关
    private Handler handler;
    /**
     * Copy of the caller's list that swipe navigation indexes into. loadNews appends to it, and
     * dismissal clears it and sets it to null. Pull-to-back is only enabled while it holds at
     * least one item.
     */
    private List<FeedInfo> newsList;
    /**
     * Offset sent with the next loadNews page. It grows by both the news and topic counts of each
     * page, so after 18 news and 2 topics it advances by 20.
     */
    private int listOffset;
    /**
     * Passed to adapter.bindData. It takes baseCursor in show3 and is zeroed whenever the user
     * swipes to another item or the dialog is reset.
     */
    private long cursor;
    /**
     * Index of currentItem in newsList, found by indexOf. It starts at -1, and onSwipeNavigate
     * keeps it between 0 and newsList.size() - 1.
     */
    private int currentIndex = -1;
    /**
     * Chooses between the transparent header with white text and the opaque white header with dark
     * text. refreshHeader derives it from the item's detail size, and the scroll listener only
     * fades the header while it is true.
     */
    private boolean isDarkHeader = true;

    // UI组件
    private KeyboardDialog dialog;
    private RecyclerView recyclerView;
    private VideoDetailAdapter adapter;
    private RelativeLayout topLayout;
    private LinearLayout userInfoLayout;
    private TextView nameView;
    private TextView locationView;
    private ImageView avatarView;
    private TextView followButton;
    private ImageView zanAnimImage;
    private ImageView closeButton;

    // 评论相关
    private AddCommentView commentView;
    private View keyboardView;
    private LinearLayoutManager layoutManager;
    /**
     * Number of comments already shown for the current item, used as the offset of the next
     * comment page. bindItem resets it to 0.
     */
    private int commentOffset = 0;
    private int pageSize = 20;
    /**
     * Passed to nothing that clears it; tryLoadMoreComments requests a page only while it is true.
     */
    private boolean hasMore = true;
    /**
     * Set by tryLoadMoreComments before a comment request and cleared in that request's callback,
     * so scrolling onto the footer row does not send overlapping page requests.
     */
    private boolean loading = false;
    /**
     * Guards loadNews so only one feed page request is in flight; its callback clears it.
     */
    private boolean loadingNews = false;

    // 当前数据
    private FeedInfo currentItem;
    private RoomPopper popupMenu;
    /**
     * Tag returned by TaskManager.register in showDialog. The emptiness check there prevents a
     * second registration, and the dismiss listener is the single place that unregisters and
     * clears it.
     */
    private String requestTag;

    // 状态
    private boolean keyboardShown = false;

    /**
     * Layout params of keyboardView, fetched lazily and reused so the keyboard handlers only
     * change the height and set them back.
     */
    private RelativeLayout.LayoutParams detailLayoutParams;
    /**
     * Set when scrollToItem targets a row below the visible range; the next onScrolled call
     * finishes the alignment and clears it.
     */
    private boolean pendingScroll = false;
    private DismissCallback dismissCallback;
    /**
     * Set by the minimize menu action just before dismissing, so the dismiss listener starts the
     * player instead of pausing it; cleared there and in releaseResources.
     */
    private boolean minimized;
    /**
     * True between onPause6 and onResume6. While true, both keyboard handlers ignore their events.
     */
    private boolean hidden;

    /**
     * Called as the last step of the dismiss listener, after every view and field has been
     * released.
     */
    public interface DismissCallback {
        void onDetailDismissed();
    }

    /**
     * 构造函数
     */
    public DynamicVideoDetailDialog(Context context, VideoPlayerHolder dataProvider) {
        // Only stores the two references; the handler, list, dialog and views are all created
        // later by show3.
        this.context = context;
        this.dataProvider = dataProvider;
    }

    // ==================== 键盘监听器 ====================

    @Override
    public void onKeyboardShown(final int keyboardHeight) {
        // The work is posted to the handler so view changes run on the handler's thread. The
        // keyboardShown check makes repeated notifications resize the spacer only once.
        if (!hidden) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!keyboardShown) {
                        keyboardShown = true;
                        // 禁用滑动
                        if (swipeLayout != null) {
                            swipeLayout.setEnablePullToBack(false);
                        }
                        if (keyboardView != null) {
                            // keyboardView acts as a spacer whose height follows the keyboard;
                            // setting it to keyboardHeight raises the content above the keyboard,
                            // and onKeyboardHidden sets it back to 0.
                            if (detailLayoutParams == null) detailLayoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                            detailLayoutParams.height = keyboardHeight;
                            keyboardView.setLayoutParams(detailLayoutParams);
                        }
                        // comment布局动画
                        if (commentView != null) {
                            commentView.onKeyboardStateChanged(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onKeyboardHidden() {
        // Mirror of onKeyboardShown: it acts only when keyboardShown is still true, so a hide
        // without a prior show changes nothing.
        if (!hidden) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (keyboardShown) {
                        keyboardShown = false;
                        // 启用滑动（有缓存数据时）
                        if (swipeLayout != null && newsList != null && newsList.size() > 0) {
                            swipeLayout.setEnablePullToBack(true);
                        }
                        if (keyboardView != null) {
                            if (detailLayoutParams == null) detailLayoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                            // A height of 0 collapses the spacer so the comment bar returns to the
                            // bottom.
                            detailLayoutParams.height = 0;
                            keyboardView.setLayoutParams(detailLayoutParams);
                        }
                        // comment布局动画
                        if (commentView != null) {
                            commentView.onKeyboardStateChanged(false);
                        }
                    }
                }
            });
        }
    }

    // ==================== 公共方法 ====================

    /**
     * 设置对话框关闭回调
     */
    public void setDismissCallback(DismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Stores the feed offset used by later loadNews calls, then shows with a zero cursor.
     */
    public DynamicVideoDetailDialog showAt(ArrayList<FeedInfo> newsInfoList, FeedInfo currentItem, int listOffset) {
        this.listOffset = listOffset;
        return show3(newsInfoList, currentItem, 0L);
    }

    /**
     * 显示动态详情（三参数版本）
     */
    public DynamicVideoDetailDialog show3(ArrayList<FeedInfo> newsInfoList, FeedInfo currentItem, long baseCursor) {
        // 初始化數據
        if (handler == null) {
            // Created lazily because releaseResources sets the handler to null on every dismissal,
            // so each new show needs a fresh one.
            handler = new Handler();
        }
        if (newsList == null) {
            newsList = new ArrayList<>();
        }

        // 更新列表
        newsList.clear();
        if (newsInfoList != null && newsInfoList.size() > 0) {
            // Collections.copy needs the destination to be at least as long as the source, so the
            // list is first padded with nulls from an empty array of the same size; for 3 items it
            // becomes [null, null, null] and copy then overwrites each slot.
            Collections.addAll(newsList, new FeedInfo[newsInfoList.size()]);
            Collections.copy(newsList, newsInfoList);
        }

        // 克隆当前项
        try {
            // Works on a clone so changes such as like counts and follow state do not touch the
            // caller's object. If cloning throws, currentItem keeps whatever value it had before.
            this.currentItem = (FeedInfo) currentItem.clone();
        } catch (CloneNotSupportedException ignored) {
        }

        // 创建对话框
        if (dialog == null) {
            // Reused while this object lives; releaseResources sets it to null, so the next show3
            // after a dismissal builds a new dialog.
            dialog = new KeyboardDialog(context, R.style.Theme_VideoDialog);
        }

        dialog.setCanceledOnTouchOutside(false);
        // The cast requires the context given to the constructor to be an Activity; any other
        // Context throws ClassCastException here.
        dialog.setOwnerActivity((Activity) context);

        // Teardown runs in a fixed order: unregister from TaskManager, settle the player and audio
        // focus, pause the controller, reset the list, detach the keyboard listener, release every
        // field, and finally tell the DismissCallback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DeviceUtils.clearTextLineCache();

                // 唯一反注册（生命周期终点）
                if (requestTag != null) {
                    TaskManager.getInstance().unregister(requestTag);
                    requestTag = null;
                }
                // When the item passes CommonUtil.isStatusOk, a minimized dismissal keeps playback
                // by calling startPlayer; otherwise the player is paused. When it does not pass
                // and dataProvider has no video player, the adapter's player is paused as well.
                // Every branch except the minimized one calls notifyVideoLiveResumed, which pairs
                // with notifyVideoLivePaused in showDialog.
                if (CommonUtil.isStatusOk(DynamicVideoDetailDialog.this.currentItem)) {
                    if (minimized) {
                        adapter.startPlayer();
                        minimized = false;
                    } else {
                        AudioFocusManager.getInstance().notifyVideoLiveResumed();
                        adapter.pausePlayer();
                    }
                } else if (dataProvider != null && dataProvider.getVideoPlayer() == null
                        && DynamicVideoDetailDialog.this.adapter != null) {
                    if (!CommonUtil.isStatusOk(DynamicVideoDetailDialog.this.currentItem)) {
                        AudioFocusManager.getInstance().notifyVideoLiveResumed();
                        adapter.pausePlayer();
                    }
                } else {
                    AudioFocusManager.getInstance().notifyVideoLiveResumed();
                }

                if (adapter != null) {
                    adapter.pauseController();
                }

                // resetState must run while swipeLayout still exists so pull-to-back is switched
                // off; releaseResources later sets that field to null.
                resetState();

                if (DynamicVideoDetailDialog.this.dialog != null) {
                    DynamicVideoDetailDialog.this.dialog.removeListener(DynamicVideoDetailDialog.this);
                }

                releaseResources();

                if (dismissCallback != null) {
                    dismissCallback.onDetailDismissed();
                }
            }
        });

        // A new view tree is inflated on every show3 call and bindViews rebinds every field to it,
        // so views from an earlier show are never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_detail, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        swipeLayout = (SwipeBackLayout) view.findViewById(R.id.swipe_layout);

        // With no cached items there is nothing to swipe to, so pull-to-back starts disabled;
        // bindItem and loadNews enable it once the list has items.
        if (newsList.size() == 0) {
            swipeLayout.setEnablePullToBack(false);
        }

        swipeLayout.setDragDirectMode(SwipeBackLayout.DragDirectMode.HORIZONTAL);
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeProgress(float fractionAnchor, float fractionSecondary, final SwipeBackLayout.SwipeDirection direction) {
                // Swiping is re-allowed on each progress event and then vetoed below only at the
                // ends, so the veto never sticks after the user turns around.
                swipeLayout.setSwipeAllowed(true);
                // 有缓存數據再启用滑动
                if (newsList == null || newsList.size() == 0) {
                    return;
                }

                // 限制滑动范围
                if ((currentIndex <= 0 && direction == SwipeBackLayout.SwipeDirection.LEFT) ||
                        (currentIndex >= newsList.size() - 1 && direction == SwipeBackLayout.SwipeDirection.RIGHT)) {
                    // At index 0 a LEFT swipe and at the last index a RIGHT swipe are blocked,
                    // matching the directions onSwipeNavigate uses to decrement and increment
                    // currentIndex.
                    swipeLayout.setSwipeAllowed(false);
                }
                if (adapter != null) {
                    // While the two fractions differ the drag is in progress and resumeController
                    // is called; when they are equal, startController is called.
                    if (fractionAnchor != fractionSecondary) {
                        adapter.resumeController();
                    } else {
                        adapter.startController();
                    }
                }
            }

            @Override
            public void onSwipeFinished(final SwipeBackLayout.SwipeDirection direction) {
                // Navigation is posted so it runs after the swipe layout finishes its own handling
                // of the gesture.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSwipeNavigate(direction);
                    }
                });
            }
        });

        bindViews(view);

        // The content view is set before dialog.show(view, this), which also registers this object
        // as the keyboard listener that the dismiss listener later removes.
        dialog.setContentView(view);

        // 将本对象作为键盘监听器注册，用于监听键盘高度变化。
        dialog.show(view, this);

        // Assigned after the dialog is shown; no item is bound yet, so showDialog, which binds
        // currentItem with this cursor, has to be called afterwards.
        cursor = baseCursor;

        return this;

    }

    /**
     * Zeros the cursor, empties the cached list and disables pull-to-back, so no stale item can be
     * swiped to.
     */
    private void resetState() {
        this.cursor = 0L;
        if (newsList != null) {
            newsList.clear();
            if (swipeLayout != null) {
                swipeLayout.setEnablePullToBack(false);
            }
        }
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Does nothing until show3 has set currentItem. The dialog is only shown and the page stat
        // recorded if it is not already showing.
        if (currentItem != null) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                StatRemark.insertPage("197", "99");
            }

            if (TextUtils.isEmpty(requestTag)) {
                // Registration is what routes dispatched results into onResult; the empty-tag
                // check keeps repeated showDialog calls from registering twice.
                requestTag = TaskManager.getInstance().register(this);
            }

            bindItem(currentItem);

            // The detail response calls bindItem again with the server's copy of the item, so the
            // header and list are bound twice: first from the cached item, then from fresh data.
            fetchItemDetail();

            // Paired with the notifyVideoLiveResumed calls in the dismiss listener.
            AudioFocusManager.getInstance().notifyVideoLivePaused();
        }
    }

    /**
     * 检查对话框是否显示
     */
    public boolean isShowing() {
        // Returns false before show3 has created the dialog and after dismissal has released it.
        return dialog == null ? false : dialog.isShowing();
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 绑定视图
     */
    private void bindViews(View view) {
        if (view != null) {

            // The like animation is stopped and hidden up front; playZanAnimation shows it and
            // hides it again after one full run.
            zanAnimImage = (ImageView) view.findViewById(R.id.zan_anim_img);
            ((AnimationDrawable) zanAnimImage.getDrawable()).stop();
            zanAnimImage.setVisibility(View.GONE);

            KeyboardLayout keyboardLayout = (KeyboardLayout) view.findViewById(R.id.root_view);
            keyboardView = view.findViewById(R.id.keyboard_view);
            commentView = (AddCommentView) view.findViewById(R.id.comment_view);
            // On success, a KeyedItem2 holding the new comment and the current item's timestamp is
            // wrapped in a BaseRequest with id -65519 and dispatched through TaskManager; the
            // -65519 branch of onResult reads that KeyedItem2 back from the ParseResult and
            // updates the list.
            commentView.setCommentCallBack(new AddCommentView.CommentListener() {
                @Override
                public void onCommentSuccess(final VideoInfo2 videoInfo2) {
                    //发送评论成功
                    final KeyedItem2 keyedItem=new KeyedItem2();
                    if (DynamicVideoDetailDialog.this.currentItem != null) {
                        // When currentItem is null the KeyedItem2 keeps its default itemId.
                        keyedItem.itemId=DynamicVideoDetailDialog.this.currentItem.timestamp;
                    }
                    keyedItem.item=videoInfo2;
                    BaseRequest absStreamerRequest = new BaseRequest(){
                        @Override
                        public BaseParser createResult() {
                            return createParseResult();
                        }

                        @Override
                        public int getId() {
                            // Must equal the -65519 status that onResult checks, or the new
                            // comment never reaches the adapter.
                            return -65519;
                        }

                        @Override
                        public ParseResult createParseResult() {
                            ParseResult parseResult = new ParseResult();
                            parseResult.setData(keyedItem);
                            return parseResult;
                        }
                    };
                    TaskManager.getInstance().dispatchEvent(absStreamerRequest);
                }
                @Override
                public void onCommentRejected(final VideoInfo2 comment) {
                    // 评论被拒绝（重复评论）
                    showCommentExistDialog(comment);
                    // The input is closed so the dialog asking to like the existing comment or
                    // edit it is not hidden behind the keyboard.
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
                }
            });
            commentView.setShowFlowListener(new AddCommentView.FlowVisibilityListener() {
                @Override
                public void onFlowVisibilityChanged(boolean visibility) {
                    // Only the dark-header layout moves the comment bar: a visible flow pins it at
                    // translation 0, otherwise it drops to 58 dp and is then corrected for the
                    // current scroll by updateCommentViewOffset.
                    if (isDarkHeader) {
                        if (visibility) {
                            if (commentView != null) {
                                commentView.setTranslationY(CommonUtil.dpToPxCtx(context, 0));
                            }
                        } else {
                            if (commentView != null) {
                                commentView.setTranslationY(CommonUtil.dpToPxCtx(context, 58));
                                updateCommentViewOffset();
                            }
                        }
                    }
                }
            });
            // Tapping the root outside the input only hides the keyboard; onKeyboardHidden then
            // collapses the spacer.
            keyboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
                }
            });
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
            userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_layout);
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the owner's user card using ownerId, the caption field (the same value
                    // refreshHeader loads as the avatar) and isEnabled().
                    CommonUtil.startUserCard(context, currentItem.ownerId, false, false, currentItem.caption, currentItem.isEnabled());
                }
            });
            nameView = (TextView) view.findViewById(R.id.name);
            locationView = (TextView) view.findViewById(R.id.location_info);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            followButton = (TextView) view.findViewById(R.id.follow);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // followUser sends the request or opens the login screen; the follow button is
                    // only hidden later, when the 10003001 branch of onResult sees a matching user
                    // id.
                    followUser(currentItem.ownerId);
                    StatRemark.insertPage("197", "19701");
                }
            });
            closeButton = (ImageView) view.findViewById(R.id.btn_exit);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The popup restores full window alpha when it closes, undoing the 0.5 alpha that
            // showMoreMenu applies.
            popupMenu = new RoomPopper(view);
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CommonUtil.setWindowAlpha(context, 1.0f);
                }
            });
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the RecyclerView and dataProvider so it can drive the video player;
            // its callbacks below route list actions back into this dialog.
            adapter = new VideoDetailAdapter(context, recyclerView, dataProvider);
            adapter.setListener(new VideoDetailAdapter.OnActionListener() {
                @Override
                public void onItemClick(VideoInfo2 comment, int position) {
                    // Comment taps go to toggleCommentLike, which chooses between two requests by
                    // the comment's height flag.
                    toggleCommentLike(comment);
                }

                @Override
                public void onPraiseClick() {
                    // The request sent depends on the negated top flag: an item whose top is false
                    // sends the request whose success sets top to true.
                    sendZan(!currentItem.top);
                }

                @Override
                public void onCommentClick() {
                    // A user who must log in is sent to login, and a user for whom
                    // CommonUtil.isLoginRequired() holds gets the bind-phone dialog; either way
                    // the input is not opened.
                    if (CommonSettings.getInstance().isLoginRequired()) {
                        CommonUtil.startLogin(context);
                        return;
                    }
                    if (CommonUtil.isLoginRequired()) {
                        CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
                        return;
                    }

                    if (!CommonSettings.getInstance().isLoginRequired() && currentItem != null && currentItem.priority > 0) {
                        // For an item with a positive priority, scrollToItem(1) brings row 1 up
                        // under the header before the input opens.
                        scrollToItem(1);
                    }

                    // The input is opened 100 ms later on the handler, after the scroll request
                    // has been issued.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commentView.showCommentInput();
                        }
                    }, 100);

                    StatRemark.insertPage("197", "19703");
                }

                @Override
                public void onShareClick() {
                    showMoreMenu();
                    StatRemark.insertPage("197", "19704");
                }

                @Override
                public void onMoreClick() {
                    // 更多菜单
                    showItemMenu();
                    StatRemark.insertPage("197", "19705");
                }

                @Override
                public void onDeleteClick() {
                    confirmDeleteItem();
                }

                @Override
                public void onFollowClick() {
                    // Moves to the next item exactly as a RIGHT swipe would, including the
                    // end-of-list toast and the feed prefetch.
                    onSwipeNavigate(SwipeBackLayout.SwipeDirection.RIGHT);
                }

                @Override
                public void onZanPress() {
                    // Calls shareItem, which enters the owner's room, and records the 19706 stat.
                    shareItem();
                    StatRemark.insertPage("197", "19706");
                }

                @Override
                public void onFullScreenToggle(boolean fullScreen) {
                    // Ignored while the keyboard is shown so the keyboard handlers keep control of
                    // pull-to-back. Entering full screen enables pull-to-back only when there are
                    // cached items; leaving disables it.
                    if (swipeLayout != null && !keyboardShown) {
                        if (fullScreen) {
                            if (newsList != null && newsList.size() > 0) {
                                swipeLayout.setEnablePullToBack(fullScreen);
                            }
                        } else {
                            swipeLayout.setEnablePullToBack(fullScreen);
                        }
                    }
                }
            });

            // A long press starts a two-step delete: a context menu, then a confirmation dialog,
            // then deleteComment.
            adapter.setLongClickListener(new DynamicDetailAdapter.ItemLongClickListener() {
                @Override
                public void onItemLongClick(VideoInfo2 comment, int position) {
                    showDeleteCommentDialog(comment, position);
                }
            });
            recyclerView.setAdapter(adapter);

            RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // rawY is the header band height: topLayout's measured height plus
                    // AppConfig.gridWidth. Both the fade thresholds and the scrollToItem alignment
                    // use it.
                    float rawY = topLayout.getMeasuredHeight() + AppConfig.gridWidth;

                    if (pendingScroll) {
                        // Converts adapter position 1 into a child index among the visible views:
                        // with first visible position 0 it is child 1, with position 1 it is child
                        // 0, and with a larger position the value is negative and the step is
                        // skipped.
                        int firstCompletePosition = 1 - layoutManager.findFirstVisibleItemPosition();
                        pendingScroll = false;
                        if (firstCompletePosition >= 0 && firstCompletePosition < recyclerView.getChildCount()) {
                            int top = recyclerView.getChildAt(firstCompletePosition).getTop();
                            recyclerView.smoothScrollBy(0, top - CommonUtil.dpToPx(30) - (int) rawY);
                        }
                    }

                    if (adapter != null) {
                        float vertical = recyclerView.computeVerticalScrollOffset();

                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        ImLogger.debug(TAG, "position = " + position + " offset = " + vertical);

                        int endp = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        int adapterp = adapter.getItemCount();
                        ImLogger.debug(TAG, "endp = " + endp + "\t adapterp = " + adapterp);

                        // Reaching the load-more footer row triggers the next comment page;
                        // tryLoadMoreComments skips the call while a page is still loading.
                        if (adapter.getItemViewType(endp) == VideoDetailAdapter.ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
                            tryLoadMoreComments();
                        }
                        int height = recyclerView.getHeight();
                        // screenH is only written to the log.
                        int screenH = AppConfig.fallbackWidth - AppConfig.gridWidth;
                        ImLogger.debug(TAG, "list height = " + height + " screenHeight = " + screenH);

                        // Header styling and comment bar movement only happen while adapter row 0
                        // is at least partly visible; further down the list they keep their last
                        // state.
                        if (position == 0) {
                            if (isDarkHeader) {
                                // A hidden comment bar is made visible starting 58 dp down and
                                // then moved up by the amount scrolled.
                                if (commentView.getVisibility() == View.GONE) {
                                    commentView.setVisibility(View.VISIBLE);
                                    commentView.setTranslationY(CommonUtil.dpToPxCtx(context, 58));
                                }
                                updateCommentViewOffset();
                                // When the visible extent plus offset reaches the scroll range the
                                // list is at its end, and the comment bar is pinned fully up.
                                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                                        >= recyclerView.computeVerticalScrollRange()) {
                                    commentView.setTranslationY(0);
                                }
                                final float childTop = vertical;
                                // Three bands by scroll offset: below rawY the header is
                                // transparent, from rawY to 2 * rawY the white background fades
                                // in, and from 2 * rawY the header is opaque white with dark text
                                // and the black close icon.
                                if (childTop >= 2 * rawY) {
                                    topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.kk_white), 255));
                                    userInfoLayout.setBackgroundColor(context.getResources().getColor(R.color.kk_white));

                                    closeButton.setImageResource(ResUtil.getDrawableId("kk_meshow_vert_top_close_black"));

                                    nameView.setTextColor(context.getResources().getColor(R.color.kk_333333));
                                    locationView.setTextColor(context.getResources().getColor(R.color.kk_333333));
                                } else if (childTop >= rawY) {
                                    float alphaV = (childTop - rawY) / rawY;

                                    // Alpha grows linearly across the middle band: with rawY = 200
                                    // and an offset of 300, (300 - 200) / 200 * 255 gives 127; the
                                    // cap holds it at 255.
                                    int a = (int) ((childTop - rawY) / rawY * 255);
                                    if (a >= 255) {
                                        a = 255;
                                    }

                                    topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.kk_white), a));
                                    userInfoLayout.setBackgroundDrawable(ResUtil.getDrawable2("kk_meshow_vert_top_avatar_backgound9"));
                                    closeButton.setImageResource(ResUtil.getDrawableId("kk_meshow_vert_top_close"));

                                    nameView.setTextColor(context.getResources().getColor(R.color.kk_white));
                                    locationView.setTextColor(context.getResources().getColor(R.color.kk_white));
                                } else {
                                    topLayout.setBackgroundDrawable(null);
                                    userInfoLayout.setBackgroundDrawable(ResUtil.getDrawable2("kk_meshow_vert_top_avatar_backgound9"));
                                    closeButton.setImageResource(ResUtil.getDrawableId("kk_meshow_vert_top_close"));

                                    nameView.setTextColor(context.getResources().getColor(R.color.kk_white));
                                    locationView.setTextColor(context.getResources().getColor(R.color.kk_white));
                                }
                            } else {
                                // In the light-header layout the comment bar never slides and
                                // stays at translation 0.
                                commentView.setTranslationY(0);
                            }
                        }
                    }
                }
            };

            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    /**
     * 滚动到指定位置，使其位于头部下方
     */
    private void scrollToItem(int position) {
        // Aligns a row 30 dp below the header band. A row at or above the first visible one, or
        // below the last visible one, is scrolled into view with smoothScrollToPosition; a visible
        // row is moved by its offset.
        float rawY = topLayout.getMeasuredHeight() + AppConfig.gridWidth;
        int firstV = layoutManager.findFirstVisibleItemPosition();
        int endP = layoutManager.findLastVisibleItemPosition();

        if (position <= firstV) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= endP) {
            // getChildAt takes a child index, so the adapter position is converted by subtracting
            // the first visible position.
            View childAt = recyclerView.getChildAt(position - firstV);

            int top = childAt.getTop();
            // Example: child top 500 px, 30 dp worth 90 px and rawY 200 gives a scroll of 500 - 90
            // - 200 = 210 px.
            recyclerView.smoothScrollBy(0, top - CommonUtil.dpToPx(30) - (int) rawY);
        } else {
            recyclerView.smoothScrollToPosition(position);
            // The target row has no view yet, so the exact alignment is left to the onScrolled
            // handler, which checks pendingScroll once the row has been laid out.
            pendingScroll = true;
        }
    }

    /**
     * Receives results dispatched to this registered callback and branches on getStatus(). Several
     * branches read data that the request code in this class attached: the newsId and NewsComment
     * extras, the KeyedItem2 of the -65519 event and the comment held by AddPraiseParser.
     */
    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        /*
         * 删除动态
         */
        if (baseParser.getStatus() == 20006003) {
            if (baseParser.getCode() == 0) {
                // Reads the newsId extra put on the parser in confirmDeleteItem; dismissing
                // afterwards runs the full teardown in the dismiss listener.
                long newsId = (Long) baseParser.getExtra("newsId");
                DynamicPublishManager.getInstance().removeNews(newsId);
                CommonUtil.showShortToastById(context, R.string.kk_news_delete_success);
                dismiss();
                StatRemark.insertPage(context, "84", "9102");
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_news_deltet_fail);
                ImLogger.error("xxx", "delete fail rc = " + baseParser.getCode());
            }
        } else if (baseParser.getStatus() == -65519) {//发送评论成功
            // Only a ParseResult carries the KeyedItem2 built in onCommentSuccess;
            // adapter.updateItem receives the comment from it, and the input is then closed and
            // cleared.
            if (baseParser instanceof ParseResult) {
                ParseResult parseResult = (ParseResult) baseParser;
                if (adapter != null) {
                    KeyedItem2 videoInfo2 = (KeyedItem2) parseResult.getData();
                    adapter.updateItem(videoInfo2.item);
                }
                CommonUtil.hideKeyboard(context, commentView.commentEdit);
                commentView.clearInput();
                StatRemark.insertPage("197", "19709");
            }
        } else if (baseParser.getStatus() == 20006006) {
            if (baseParser.getCode() == 0) {
                // The NewsComment extra is the comment deleteComment attached, so the adapter
                // removes exactly the row the user long-pressed.
                VideoInfo2 videoInfo = (VideoInfo2) baseParser.getExtra("NewsComment");
                if (adapter != null) {
                    adapter.removeItem(videoInfo);
                }
            }
        } else if (baseParser.getStatus() == 20006005) {
        } else if (baseParser.getStatus() == 20006026) {//点赞结果
            if (baseParser.isSuccess()) {
                ImLogger.debug(TAG, "zan on res true");
                // The local item is updated only after the server confirms: top becomes true,
                // level goes up by one, the animation plays and the adapter gets the new state.
                // The next branch undoes both fields.
                currentItem.top = true;
                currentItem.level++;//点赞数
                playZanAnimation();
                updateZanState();
            } else {
                CommonUtil.showShortToast(this.context, this.context.getString(R.string.zan_failed));
            }
        } else if (baseParser.getStatus() == 20006027) {//取消点赞结果
            if (baseParser.isSuccess()) {
                ImLogger.debug(TAG, "zan on res false");
                currentItem.top = false;
                currentItem.level--;
                updateZanState();
            } else {
                CommonUtil.showShortToast(this.context, this.context.getString(R.string.unzan_failed));
            }

        } else if (baseParser.getStatus() == 20006028) {//取消评论点赞结果
            long deleteRc = baseParser.getCode();
            if ((deleteRc == 0) || (deleteRc == 6190002)) {
                // AddPraiseParser keeps the comment passed in toggleCommentLike; a clone is
                // changed so the adapter only sees the new state through updateItem. height 0
                // marks it as not liked and width is its like count.
                VideoInfo2 videoInfo = (VideoInfo2) ((AddPraiseParser) baseParser).request.clone();
                videoInfo.height = 0;
                videoInfo.width--;
                if (adapter != null) {
                    adapter.updateItem(videoInfo);
                }
            }
        } else if (baseParser.getStatus() == 20006019) {//评论点赞结果
            long zanRc = baseParser.getCode();
            if ((zanRc == 0) || (zanRc == 6190002)) {//点赞成功或者已经点赞
                // Codes 0 and 6190002 both mark the clone as liked, add one to its count and
                // record its id with addLikedId; the stat below records which of the two codes
                // came back.
                VideoInfo2 videoInfo = (VideoInfo2) ((AddPraiseParser) baseParser).request.clone();
                if (adapter != null) {
                    videoInfo.height = 1;
                    videoInfo.width++;
                    adapter.addLikedId(videoInfo.itemId);
                    adapter.updateItem(videoInfo);
                }
                if (commentView != null) {
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
                    commentView.clearInput();
                }
                StatRemark.insertPage(context, "84", (zanRc == 6190002) ? "8009" : "8008");
            }
        } else if (baseParser.getStatus() == 10003001) {
            if (baseParser.isSuccess() && baseParser instanceof FollowFansParser) {
                CommonUtil.showShortToastById(context, R.string.kk_follow_success);
                // Only a result for the owner of the current item changes its follow state, since
                // the user may have followed someone else meanwhile.
                if (currentItem.ownerId == ((FollowFansParser) baseParser).getUserId()) {
                    currentItem.color = 1;
                    if (followButton != null) {
                        // The button stays hidden for an already followed owner (color 1) and when
                        // ownerId equals CommonSettings' getProfileC().
                        followButton.setVisibility(currentItem.color == 1 || currentItem.ownerId == CommonSettings.getInstance().getProfileC()
                                ? View.GONE : View.VISIBLE);
                    }
                }
            }
        } else if (baseParser.getStatus() == 10003002) {
            if (baseParser.isSuccess() && (baseParser instanceof UnfollowParser) &&
                    currentItem.ownerId == ((UnfollowParser) baseParser).getUserId()) {
                currentItem.color = 0;
                if (followButton != null) {
                    followButton.setVisibility(currentItem.color == 1 || currentItem.ownerId == CommonSettings.getInstance().getProfileC()
                            ? View.GONE : View.VISIBLE);
                }
            }
        } else if (baseParser.getStatus() == -65501) {
            // An event with this status reloads the current item's detail, which rebinds the whole
            // view.
            fetchItemDetail();
        } else if (baseParser instanceof ParseResult) {
            ParseResult parseResult = (ParseResult) baseParser;
            if (baseParser.getStatus() == -65514) {
                switch (parseResult.getEventType()) {
                    case 1:
                        if (adapter != null) {
                            // An event of type 1 stops the player unless getPlayerState() is 4 or
                            // 7.
                            if (adapter.getPlayerState() != 4 && adapter.getPlayerState() != 7) {
                                adapter.stopPlayer();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 绑定数据项
     */
    public void bindItem(FeedInfo item) {
        // Binding order matters: keyboard flag and swipe state first, then scroll to top, the new
        // currentItem and its index, comment paging reset, header, adapter data, an optional
        // detail fetch and finally the first comment page.
        if (item != null) {
            // 重置键盘状态
            keyboardShown = false;
            // 有缓存數據再启用滑动
            if (swipeLayout != null && newsList != null && newsList.size() > 0) {
                swipeLayout.setEnablePullToBack(true);
            }
            // 滚到顶部
            recyclerView.scrollToPosition(0);

            currentItem = item;
            // indexOf yields 0 when the item is not in newsList, so an item outside the cached
            // list behaves as the first entry for swiping.
            currentIndex = indexOf(currentItem);

            // 绑定评论视图
            commentView.setUserNews(currentItem);
            // 重置评论偏移
            commentOffset = 0;
            loading = false;

            // 刷新头部
            refreshHeader();

            // 绑定适配器数据
            if (adapter != null) {
                // needSeek is set before bindData so the adapter receives the flag together with
                // the new item and cursor.
                adapter.needSeek = true;
                adapter.bindData(currentItem, cursor, isDarkHeader);
                adapter.updateHeaderUserNews(currentItem);
            }

            // An owner id of 0 or less means the cached item lacks owner data, so the full detail
            // is fetched; its callback binds the result again.
            if (currentItem.ownerId <= 0) {
                fetchItemDetail();
            }

            // 尝试加载更多评论
            tryLoadMoreComments();

            ImLogger.debug(TAG, "item = " + item);
        }
    }

    /**
     * Matches by timestamp, which this class also sends as the item id in every request. A null
     * item or no match returns 0, never -1.
     */
    private int indexOf(FeedInfo item) {
        int cPos = 0;
        if (item != null) {
            for (int i = 0; i < newsList.size(); i++) {
                FeedInfo feedInfo = newsList.get(i);
                if (item.timestamp == feedInfo.timestamp) {
                    return i;
                }
            }
        }
        return cPos;
    }

    /**
     * 尝试加载更多评论
     */
    private void tryLoadMoreComments() {
        // A page is requested only when more may exist and no request is in flight; the
        // response clears the flag.
        if (hasMore && !loading) {
            loading = true;
            loadComments(commentOffset, pageSize);
        }
    }

    /**
     * 刷新头部UI
     */
    private void refreshHeader() {
        // The name text comes from the item's url field, and the avatar below from its caption
        // field.
        nameView.setText(currentItem.url);

        // 加载头像
        int defaultAvatar = currentItem.width == 0 ? R.drawable.kk_head_avatar_women : currentItem.width == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_channel_default;
        // The placeholder depends on the item's width field: 0 selects kk_head_avatar_women, 1
        // kk_head_avatar_men, any other value kk_channel_default. The bitmap is overridden to a 32
        // by 32 size from dpToPxCtx.
        Glide.with(context).load(currentItem.caption).asBitmap().override(CommonUtil.dpToPxCtx(context, 32), CommonUtil.dpToPxCtx(context, 32)).placeholder(defaultAvatar).into(avatarView);

        locationView.setText(CommonUtil.getRegionName(null, currentItem.kind, false));

        // Follow state is recomputed from CommonSettings.isProfileMatched on each bind, replacing
        // whatever the item carried; color 1 means followed, as the follow and unfollow branches
        // of onResult use it.
        currentItem.color = CommonSettings.getInstance().isProfileMatched(currentItem.ownerId) ? 1 : 0;
        followButton.setVisibility((currentItem.color == 1 || currentItem.ownerId == CommonSettings.getInstance().getProfileC()) ? View.GONE : View.VISIBLE);

        commentView.refreshState();

        if (currentItem.detail != null) {
            // The header style is dark when detail.width exceeds detail.height. When detail is null, the previous item's
            // style carries over.
            this.isDarkHeader = (currentItem.detail.width > currentItem.detail.height);
        }

        // 255 is the full alpha value, so the light header is opaque white from the start rather
        // than fading in.
        final int grayColor = 255;
        if (!isDarkHeader) {
            topLayout.setBackgroundColor(ColorUtils.setAlphaComponent(context.getResources().getColor(R.color.kk_white), grayColor));
            userInfoLayout.setBackgroundColor(context.getResources().getColor(R.color.kk_white));
            closeButton.setImageResource(ResUtil.getDrawableId("kk_meshow_vert_top_close_black"));
            nameView.setTextColor(context.getResources().getColor(R.color.kk_333333));
            locationView.setTextColor(context.getResources().getColor(R.color.kk_333333));
        } else {
            topLayout.setBackgroundDrawable(null);
            userInfoLayout.setBackgroundDrawable(ResUtil.getDrawable2("kk_meshow_vert_top_avatar_backgound9"));
            closeButton.setImageResource(ResUtil.getDrawableId("kk_meshow_vert_top_close"));
            nameView.setTextColor(context.getResources().getColor(R.color.kk_white));
            locationView.setTextColor(context.getResources().getColor(R.color.kk_white));
        }

        if (adapter != null) {
            adapter.updateUserNews(currentItem);
        }
    }

    private void updateCommentViewOffset() {
        // The bar's translation is 58 dp less the scroll offset, clamped to the range 0 to 58 dp.
        // With 58 dp worth 174 px, an offset of 74 gives 100 and an offset of 200 gives 0.
        float scrollY = recyclerView.computeVerticalScrollOffset();
        if (scrollY < 0) {
            commentView.setTranslationY(CommonUtil.dpToPxCtx(context, 58));
        } else if (scrollY >= 0 && scrollY <= CommonUtil.dpToPxCtx(context, 58)) {
            commentView.setTranslationY(CommonUtil.dpToPxCtx(context, 58) - scrollY);
        } else {
            commentView.setTranslationY(0);
        }
    }

    /**
     * 处理滑动导航
     */
    private void onSwipeNavigate(SwipeBackLayout.SwipeDirection direction) {
        // The controller is stopped before anything else, even when the move is refused below.
        if (adapter != null) {
            adapter.stopController();
        }

        if (newsList == null || newsList.size() == 0) {
            CommonUtil.showShortToast(context, context.getString(R.string.kk_no_more));
            return;
        }

        // Prefetch starts once the index is within 5 of the end: with 20 cached items, index 15 or
        // later requests 20 more from listOffset, provided no feed request is running and
        // dataProvider is attached.
        if (!loadingNews && currentIndex >= newsList.size() - 5 && dataProvider != null && dataProvider.isAttached()) {
            loadingNews = true;
            loadNews(listOffset, 20);
        }
        if (direction == SwipeBackLayout.SwipeDirection.RIGHT) {
            currentIndex++;
        } else if (direction == SwipeBackLayout.SwipeDirection.LEFT) {
            currentIndex--;
        }

        // At either end, currentIndex is set back to the bound end index.
        if (currentIndex >= newsList.size() || currentIndex < 0) {
            // Example: with 20 items at index 19, a RIGHT move makes 20, which is set back to 19
            // with a toast, and nothing is rebound.
            currentIndex = currentIndex < 0 ? 0 : newsList.size() - 1;
            CommonUtil.showShortToast(context, context.getString(R.string.kk_no_more));
            return;
        }

        // A swiped-to item always starts at cursor 0; only the item opened by show3 gets the
        // caller's baseCursor.
        cursor = 0;
        bindItem(newsList.get(currentIndex));

        if (direction == SwipeBackLayout.SwipeDirection.RIGHT) {
            StatRemark.insertPage("197", "19713");
        } else if (direction == SwipeBackLayout.SwipeDirection.LEFT) {
            StatRemark.insertPage("197", "19714");
        }
    }

    /**
     * 加载评论
     */
    private void loadComments(int offset, int pageSize) {

        // Requests one page of comments for the current item's timestamp. The callback appends the
        // page to the adapter, advances commentOffset and always clears loading.
        TaskRegistry.getInstance().submit(new SnsTripleIdRequest(context, currentItem.timestamp, offset, pageSize,
            new ResultCallback<CommentListParser>() {
                @Override
                public void onResult(CommentListParser parser) {
                    if (parser.getCode() == 0) {
                        List<VideoInfo2> comments = parser.comments;
                        if (comments != null) {
                            List<VideoInfo2> filteredComments = new ArrayList<>();
                            for (VideoInfo2 videoInfo2 : comments) {
                                // Comments the adapter already holds are skipped, so binding the
                                // same item twice does not show duplicates.
                                if (null != adapter && adapter.getItems().contains(videoInfo2)) {
                                    continue;
                                }
                                filteredComments.add(videoInfo2);
                            }

                            if (adapter != null) {
                                // The more flag comes from the raw page size, not the filtered
                                // one: with pageSize 20, a full page of 20 of which 5 were already
                                // shown appends 15, keeps the footer, and commentOffset grows by
                                // 15.
                                adapter.appendItems(filteredComments, comments.size() >= pageSize);
                            }
                            commentOffset += filteredComments.size();
                        }
                    } else if (parser.getCode() == 6070006) {
                        // Code 6070006 appends an empty page with the more flag false, which ends
                        // paging in the adapter.
                        if (adapter != null) {
                            adapter.appendItems(new ArrayList<VideoInfo2>(), false);
                        }
                        ImLogger.info(TAG, "get comment fail " + parser.getCode());
                    }
                    // Cleared for every code, so a failed page can be requested again the next
                    // time the footer row becomes visible.
                    loading = false;
                }
            }) {
                @Override
                public long[] getIgnoredCodes() {
                    // Codes 0 and 6070006, the two handled in onResult above, are the codes listed
                    // here.
                    return new long[]{0,6070006};
                }
            });
    }

    /**
     * 显示评论已存在对话框
     */
    public void showCommentExistDialog(final VideoInfo2 comment) {
        // Positive button: toast if the existing comment is already liked, otherwise send a like
        // request. Negative button: put the comment's text back into the input and open the input
        // again.
        CommonUtil.createDialog(context, null,
                context.getResources().getString(R.string.kk_dynamic_comment_exist),
                context.getResources().getString(R.string.kk_dynamic_comment_up_ta),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null adapter the check falls through and a like request is sent.
                        if (adapter != null && comment.height == 1) {
                            CommonUtil.showShortToastById(context, R.string.kk_has_agreed);
                        } else {
                            TaskRegistry.getInstance().submit(new UserCountRequest(context, comment.itemId, new ResultCallback<AddPraiseParser>() {
                                @Override
                                public void onResult(AddPraiseParser addPraiseParser) {

                                    long rc = addPraiseParser.getCode();

                                    if ((rc == 0) || (rc == 6190002)) {
                                        if (comment != null) {
                                            if (adapter != null) {
                                                // The adapter's own copy is looked up with findItem
                                                // so the like flag and count change on the object
                                                // the list shows.
                                                VideoInfo2 localItem = adapter.findItem(comment);
                                                //点赞成功
                                                if (localItem != null) {
                                                    localItem.height = 1;
                                                    localItem.width++;
                                                    adapter.updateItem(localItem);
                                                    StatRemark.insertPage("197", "19710");
                                                }
                                            }
                                            if (commentView != null) {
                                                CommonUtil.hideKeyboard(context, commentView.commentEdit);
                                                commentView.clearInput();
                                            }

                                        }
                                    }
                                }
                            }) {
                                @Override
                                public long[] getIgnoredCodes() {
                                    return new long[]{0, 6190002};
                                }
                            });
                        }
                    }
                },
                context.getResources().getString(R.string.kk_dynamic_comment_re_enter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the existing comment's text into the input so the user can edit
                        // it instead of typing it again.
                        commentView.commentEdit.setText(comment.title);
                        CommonUtil.showLoginCheck(context);
                        commentView.showCommentInput();
                    }
                }, false);
    }

    /**
     * 获取详情
     */
    private void fetchItemDetail() {

        // Loads the full item by its timestamp and rebinds it with bindItem.
        TaskRegistry.getInstance().submit(new SnsUserIdRequest(context, currentItem.timestamp,
            new ResultCallback<NewsItemParser>() {
                @Override
                public void onResult(NewsItemParser newsItemParser) {
                    // recyclerView is null after releaseResources, so a response that comes back
                    // after dismissal is dropped instead of binding into released views.
                    if (newsItemParser.getCode() == 0 && recyclerView != null) {
                        FeedInfo newsDetail = newsItemParser.news;
                        bindItem(newsDetail);
                    }
                }
            }));
    }

    /**
     * 加载更多新闻
     */
    public void loadNews(int off, int count) {
        // Loads more feed items from off and appends them to the swipe list. The local newsList
        // shadows the field, so the field is named through DynamicVideoDetailDialog.this.
        TaskRegistry.getInstance().submit(SnsTypeRequest.createSecond(off, count, new ResultCallback<HotListParser>() {
            @Override
            public void onResult(HotListParser hotListParser) {
                // Cleared first, so a failed page does not block the next prefetch in
                // onSwipeNavigate.
                loadingNews = false;
                if (hotListParser.getCode() == 0) {
                    List<FeedInfo> newsList = hotListParser.getNewsList();
                    List topicList = hotListParser.getTopicList();

                    if (newsList != null) {
                        if (DynamicVideoDetailDialog.this.newsList != null) {
                            DynamicVideoDetailDialog.this.newsList.addAll(newsList);
                            // Topic entries are counted into listOffset too, even though only news
                            // items are kept, so the next request starts after both.
                            listOffset += newsList.size();
                            if (DynamicVideoDetailDialog.this.newsList.size() > 0) {
                                if (swipeLayout != null) {
                                    swipeLayout.setEnablePullToBack(true);
                                }
                            }
                        }
                    }
                    if (topicList != null) {
                        listOffset += topicList.size();
                    }
                }
            }
        }));
    }

    /**
     * 播放点赞动画
     */
    private void playZanAnimation() {
        // The drawable is a frame animation; the hide is scheduled after the sum of all frame
        // durations, so ten frames of 50 ms give 500 ms.
        zanAnimImage.setVisibility(View.VISIBLE);
        final AnimationDrawable animation = (AnimationDrawable) zanAnimImage.getDrawable();
        ((AnimationDrawable) zanAnimImage.getDrawable()).start();
        int alltime = 0;
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            alltime += animation.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.stop();
                zanAnimImage.setVisibility(View.GONE);
            }
        }, alltime);
    }

    /**
     * 发送点赞
     */
    private void sendZan(boolean bLike) {
        ImLogger.debug(TAG, "zan boolean = " + bLike);
        // Opens the login screen and stops when login is required; bLike picks which request is
        // sent, and the result is handled by the 20006026 or 20006027 branch of onResult.
        if (redirectIfNotLoggedIn()) return;
        if (bLike) {
            TaskRegistry.getInstance().submit(new AnchorInfoRequest(context, currentItem.timestamp));
            StatRemark.insertPage("197", "19702");
        } else {
            TaskRegistry.getInstance().submit(new AnchorStatusRequest(context, currentItem.timestamp));
            StatRemark.insertPage("197", "19708");
        }
    }

    /**
     * 更新点赞状态
     */
    private void updateZanState() {
        // Pushes currentItem with its updated top flag and level count into the adapter.
        if (adapter != null) {
            adapter.setDynamicDetail(currentItem);
        }
    }

    /**
     * 显示项菜单
     */
    private void showItemMenu() {
        if (context != null) {
            CommonUtil.hideKeyboard(context, commentView.commentEdit);
            // The owner of the item sees only the delete entry; others see minimize when the item
            // passes isStatusOk, and report.
            boolean isOwnReport = currentItem.ownerId == AppSettings.getInstance().getUserId();
            final ReportContextMenu menu = new ReportContextMenu(context);

            if (isOwnReport) {
                menu.addItemWithId(R.string.kk_delete, R.color.kk_style_color, new View.OnClickListener() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onClick(View v) {
                        confirmDeleteItem();
                        menu.dismiss();
                    }
                }, R.id.dynamic_list_item_delete);
            } else {
                if (CommonUtil.isStatusOk(currentItem)) {
                    menu.addItemWithId(R.string.kk_room_menutitle_min, R.color.kk_333333, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Minimizing is refused with a warning toast in player states 4 and 7;
                            // otherwise minimized is set before the dismissal so the dismiss
                            // listener keeps playback running.
                            if (adapter.getPlayerState() != 4 && adapter.getPlayerState() != 7) {
                                minimized = true;
                                menu.dismiss();
                                dialog.dismiss();
                            } else {
                                menu.dismiss();
                                CommonUtil.showToastSafely(context.getString(R.string.kk_audio_backplay_warning));
                            }

                        }
                    }, R.id.dynamic_list_item_min);
                }
                menu.addItemWithId(R.string.kk_user_report_title, R.color.kk_333333, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reporting needs a logged-in user; otherwise the login screen opens and
                        // the menu closes.
                        if (CommonSettings.getInstance().isLoginRequired()) {
                            CommonUtil.startLogin(context);
                            menu.dismiss();
                            return;
                        }
                        showReportMenu();
                        menu.dismiss();
                    }
                }, R.id.dynamic_list_item_report);
            }
            menu.show();
        }
    }

    /**
     * 显示举报菜单
     */
    private void showReportMenu() {
        // Four report entries pass levels 1 to 4 to reportItem; each entry closes the menu after
        // sending.
        final ReportContextMenu menu = new ReportContextMenu(context);
        menu.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem(1);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem(2);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem(3);
                menu.dismiss();
            }
        });
        menu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportItem(4);
                menu.dismiss();
            }
        });
        menu.showTitle();
        menu.show();
        // Called after show() to preselect reason 1.
        menu.setReportReason(1);
    }

    /**
     * 举报项
     */
    private void reportItem(final int level) {
        // The report record uses type 3, the owner id as timestamp when it is positive, the name
        // text as title, the item's timestamp as end time and the chosen level.
        final RecordInfo info = new RecordInfo();
        info.setType(3);
        if (currentItem.ownerId > 0) {
            info.setTimestamp(currentItem.ownerId);
        }
        if (!TextUtils.isEmpty(currentItem.url)) {
            info.setTitle(currentItem.url);
        }
        info.setEndTime(currentItem.timestamp);
        info.setLevel(level);
        // Only a successful result records the stat for the level and shows the success toast;
        // failures are silent.
        ResultCallback<SimpleParser> cb = new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                if (simpleParser.isSuccess()) {
                    CommonUtil.reportStat(context, info.getLevel());
                    CommonUtil.showShortToastById(context, R.string.kk_user_report_success);
                }
            }
        };
        TaskRegistry.getInstance().submit(new ProfileRequest(cb, info));
    }

    /**
     * 显示删除评论对话框
     */
    private void showDeleteCommentDialog(final VideoInfo2 comment, final int position) {
        // Deleting a comment needs two confirmations: this context menu entry and the dialog it
        // opens.
        final ContextMenu contextMenu = new ContextMenu(context);
        contextMenu.setColorStyle(1);
        contextMenu.addItemWithId(R.string.kk_delete, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                builder.setMessage(R.string.kk_dynamic_video_dialog_delete_comment);
                builder.setPositiveColor(R.color.kk_style_color);
                builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteComment(comment, position);
                    }
                });
                builder.setNegativeButton(R.string.kk_cancel, null);
                builder.create().show();
                contextMenu.dismiss();
            }
        }, R.id.dynamic_list_item);
        contextMenu.show();
    }

    /**
     * 删除评论
     */
    public void deleteComment(final VideoInfo2 comment, final int position) {
        // The parser carries the comment and its position as extras; the NewsComment extra is what
        // the 20006006 branch of onResult uses to remove the row.
        TaskRegistry.getInstance().submit(new LongKeyRequest(context, comment.itemId) {
            @Override
            public BaseParser createResult() {
                BaseParser baseParser = new SimpleParser();
                baseParser.putExtra("NewsComment", comment);
                baseParser.putExtra("position", position);
                return baseParser;
            }
        });
    }

    /**
     * 确认删除项
     */
    private void confirmDeleteItem() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        // Items of type 3 get the video delete message, all others the news delete message.
        builder.setMessage(currentItem.type == 3 ? context.getString(R.string.kk_dynamic_video_dialog_delete) : context.getString(R.string.kk_dynamic_news_dialog_delete));
        builder.setPositiveColor(R.color.kk_style_color);
        builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TaskRegistry.getInstance().submit(new UserInfoRequest(context, currentItem.timestamp) {
                    @Override
                    public BaseParser createResult() {
                        BaseParser baseParser = new SimpleParser();
                        // The 20006003 branch of onResult reads this newsId extra to remove the
                        // item from DynamicPublishManager.
                        baseParser.putExtra("newsId", currentItem.timestamp);
                        return baseParser;
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, null);
        builder.create().show();
    }

    /**
     * 获取当前项
     */
    public FeedInfo getCurrentItem() {
        return currentItem;
    }

    /**
     * 取消隐藏状态并恢复播放器
     */
    public void onResume6() {
        // Clearing hidden lets keyboard events through again. When the item does not pass
        // isStatusOk, the controller is also started.
        hidden = false;
        if (adapter != null) {
            adapter.releasePlayer();
            if (!CommonUtil.isStatusOk(currentItem)) {
                adapter.startController();
            }
        }
    }

    /**
     * 进入隐藏状态并停止播放器
     */
    public void onPause6() {
        // Setting hidden makes both keyboard handlers ignore events while paused; the player is
        // stopped and, for items that do not pass isStatusOk, resumeController is called.
        hidden = true;
        if (adapter != null) {
            adapter.stopPlayer();
            if (!CommonUtil.isStatusOk(currentItem)) {
                adapter.resumeController();
            }
        }
    }

    /**
     * 切换评论点赞
     */
    public void toggleCommentLike(final VideoInfo2 comment) {
        if (redirectIfNotLoggedIn()) return;
        // height 1 selects FollowRequest3, any other value UserCountRequest. Both parse into an
        // AddPraiseParser holding the comment, which the 20006028 and 20006019 branches of
        // onResult clone and update.
        if (comment.height == 1) {
            TaskRegistry.getInstance().submit(new FollowRequest3(context, comment.itemId) {
                @Override
                public BaseParser createResult() {
                    return new AddPraiseParser(comment);
                }

                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{0,6190002};
                }
            });
            StatRemark.insertPage("197", "19707");
        } else {
            TaskRegistry.getInstance().submit(new UserCountRequest(context, comment.itemId) {
                @Override
                public BaseParser createResult() {
                    return new AddPraiseParser(comment);
                }

                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{0,6190002};
                }
            });
            StatRemark.insertPage("197", "19710");
        }
    }

    /**
     * 进入该用户的直播间
     */
    private void shareItem() {
        // AppConfig.loginCount is set to 9 before entering the owner's room through the
        // DongTai.Spec channel path.
        AppConfig.loginCount = 9;
        CommonUtil.enterRoomFresh(context, currentItem.ownerId, currentItem.ownerId, currentItem.count, currentItem.total, CommonUtil.buildChannelPath(null, "DongTai.Spec"));
    }

    /**
     * 关注用户
     */
    private void followUser(Long ownerId) {
        // The follow request needs both a logged-in state and a non-null access token; failing
        // either opens the login screen.
        if (!AppSettings.getInstance().isLoginRequired() && AppSettings.getInstance().getAccessToken() != null) {
            TaskRegistry.getInstance().submit(new RoomPairTask(context, ownerId, ownerId));
        } else {

            Intent intent = new Intent(context, UserLogin.class);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true after opening the login screen so callers can stop with a single check.
     */
    private boolean redirectIfNotLoggedIn() {
        if (AppSettings.getInstance().isLoginRequired()) {
            Intent intent = new Intent(context, UserLogin.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 显示分享弹窗
     */
    private void showMoreMenu() {
        // Skipped when the popup already shows a SharePopup, which avoids stacking a second one.
        // The window is dimmed to 0.5 and the dismiss listener restores it to 1.0.
        if ((popupMenu == null || !popupMenu.isShowing() || !(popupMenu.getContent() instanceof SharePopup))
                && currentItem != null) {
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CommonUtil.setWindowAlpha(context, 1.0f);
                }
            });
            CommonUtil.showItemDialog(context, popupMenu, currentItem, 11);
            CommonUtil.setWindowAlpha(context, 0.5f);
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Pending callbacks are removed first so none of the posted runnables (keyboard, swipe,
        // animation, comment input) run against the fields nulled below.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        if (newsList != null) newsList.clear();
        newsList = null;
        // Fields such as context, dataProvider, dismissCallback, listOffset and isDarkHeader are
        // left as they are, so a later show3 on the same object starts with them.
        currentIndex = 0;
        currentItem = null;
        dialog = null;
        swipeLayout = null;
        cursor = 0;
        zanAnimImage = null;
        keyboardView = null;
        commentView = null;
        recyclerView = null;
        topLayout = null;
        userInfoLayout = null;
        nameView = null;
        locationView = null;
        avatarView = null;
        followButton = null;
        closeButton = null;
        popupMenu = null;
        layoutManager = null;
        adapter = null;
        minimized = false;
    }
}
