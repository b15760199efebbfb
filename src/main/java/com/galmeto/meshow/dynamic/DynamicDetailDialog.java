/*
 * Shows one feed item in a full-window KeyboardDialog with its comment list, and lets the user
 * like the item, like, post and delete comments, delete or report the item, and follow users.
 * Callers construct the object, call createDialog with a FeedInfo, which clones it and builds the
 * views, then call show2. show2 registers this object with TaskManager, renders the cached copy,
 * and requests a fresh copy from the server. Parsers dispatched through TaskManager, including the
 * locally built comment event, arrive in onResult, which branches on status and updates the cached
 * news, the adapter and the comment box. Keyboard height changes resize a spacer view, and
 * dismissing unregisters everything and drops the references to the views, context and handler.
 */
package com.galmeto.meshow.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.dialog.KeyboardDialog;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.dynamic.adapter.DynamicDetailAdapter;
import com.galmeto.meshow.room.sns.request.AnchorStatusRequest;
import com.galmeto.meshow.room.sns.request.FollowRequest3;
import com.galmeto.meshow.room.sns.request.AnchorInfoRequest;
import com.galmeto.meshow.room.sns.request.RoomDetailRequest;
import com.galmeto.meshow.room.sns.request.SnsTripleIdRequest;
import com.galmeto.meshow.room.sns.request.SnsUserIdRequest;
import com.galmeto.meshow.room.sns.request.UserCountRequest;
import com.galmeto.meshow.room.sns.request.UserInfoRequest;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.httpparser.CommentListParser;
import com.galmeto.meshow.room.sns.httpparser.NewsItemParser;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;
import com.galmeto.meshow.struct.CoinCounter;
import com.galmeto.meshow.widget.AddCommentView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The instance is both the KeyboardDialog's keyboard listener and a ResultCallback registered with
 * TaskManager, so keyboard events and dispatched parser results both arrive here; release clears
 * every stored view field once the dialog is dismissed.
 */
public class DynamicDetailDialog implements BaseActivity.KeyboardListener, ResultCallback<BaseParser> {
    private final static String logTag = DynamicDetailDialog.class.getSimpleName();
    private Context context;
    /**
     * Optional holder passed straight to the adapter; the single-argument constructor leaves it
     * null.
     */
    private VideoPlayerHolder source;
    private KeyboardDialog dialog;
    /**
     * Taken from keyboardView on the first keyboard event and reused afterwards, so later events
     * only change its height.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RecyclerView recyclerView;
    private DynamicDetailAdapter commentAdapter;
    private FeedInfo news;
    private AddCommentView commentView;
    private RoomPopper menuPopup;
    private Handler handler;
    /**
     * Id returned by TaskManager.register in show2; set only while this object is registered, and
     * cleared on dismiss.
     */
    private String listenerId;
    /**
     * Expected number of comments, copied from news.priority in updateContent; compared with the
     * loaded items to decide whether more remain to fetch.
     */
    private int commentTotal;
    /**
     * Set while a comment page request is in flight so repeated scrolls onto the load-more row do
     * not submit duplicate requests; cleared in that request's callback.
     */
    private boolean loadingComments;
    private ImageView zanAnimImage;
    private RelativeLayout loadingLayout;
    private AnimProgressBar loadingProgress;
    /**
     * Spacer view whose height follows the soft keyboard.
     */
    private View keyboardView;

    @Override
    public void onKeyboardShown(final int height) {
        // Posted through the handler created in createDialog, so the layout change runs after the
        // current callback returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != keyboardView) {
                    if (null == layoutParams) layoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    // The spacer takes the reported keyboard height; the comment view is then told
                    // the keyboard is open.
                    layoutParams.height = height;
                    keyboardView.setLayoutParams(layoutParams);
                }

                if (null != commentView)
                    commentView.onKeyboardStateChanged(true);
            }
        });
    }

    @Override
    public void onKeyboardHidden() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != keyboardView) {
                    if (null == layoutParams) layoutParams = (RelativeLayout.LayoutParams) keyboardView.getLayoutParams();
                    // Height 0 collapses the spacer again.
                    layoutParams.height = 0;
                    keyboardView.setLayoutParams(layoutParams);
                }

                if (null != commentView)
                    commentView.onKeyboardStateChanged(false);
            }
        });
    }

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Called at the very end of the dismiss handler, after release, so this object is already
     * emptied when the listener runs.
     */
    private DismissListener dismissListener;

    public void setDismissListener(DismissListener l) {
        dismissListener = l;
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        // Results are routed by the parser's status. In this branch a code of 0 removes the item
        // from DynamicPublishManager using the "newsId" extra, shows success and closes the
        // dialog; any other code only shows a failure toast and logs it.
        if (parser.getStatus() == 20006003) {
            if (parser.getCode() == 0) {
                // Read back as a Long, matching what the delete request's parser in showNewsMenu
                // stores under the same key.
                long newsId = (Long) parser.getExtra("newsId");
                DynamicPublishManager.getInstance().removeNews(Long.valueOf(newsId));
                CommonUtil.showShortToastById(context, R.string.kk_news_delete_success);
                dismiss();
                StatRemark.insertPage(context, "84", "9102");
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_news_deltet_fail);
                DebugLog.error("xxx", "delete fail rc = " + parser.getCode());
            }
        } else if (parser.getStatus() == -65519) {
            // locally dispatched event carrying a newly posted comment
            if (parser instanceof ParseResult) {
                // This event is built in onCommentSuccess: its data is a KeyedItem2 whose item is
                // the posted comment, which the adapter refreshes before the input is closed and
                // cleared.
                if (null != commentAdapter)
                    commentAdapter.refreshItem(((KeyedItem2) ((ParseResult) parser).getData()).item);

                CommonUtil.hideKeyboard(context, commentView.commentEdit);
                if (null != commentView)
                    commentView.clearInput();

                StatRemark.insertPage("199", "19909");
            }
        } else if (parser.getStatus() == 20006006) {
            // Only a zero code removes the comment; the deleted VideoInfo2 comes from the parser's
            // "NewsComment" extra.
            if (parser.getCode() == 0) {
                VideoInfo2 deleteInfo = (VideoInfo2)parser.getExtra("NewsComment");

                if (null != commentAdapter) {
                    commentAdapter.removeItem(deleteInfo);
                }
            }
        } else if (parser.getStatus() == 20006026) {
            // Success marks the cached news with top set, raises level by one, plays the like
            // animation and redraws the adapter; failure only shows a message and leaves the state
            // unchanged.
            if (parser.isSuccess()) {
                DebugLog.debug(logTag, "zan on res true");
                if (null != news) {
                    news.top = true;
                    news.level = news.level + 1;
                }
                playZanAnimation();
                refreshHeader();
            } else {
                CommonUtil.showMessage(context, context.getString(R.string.zan_failed));
            }
        } else if (parser.getStatus() == 20006027) {
            // Mirror of the branch above: top is cleared and level drops by one, with no
            // animation.
            if (parser.isSuccess()) {
                DebugLog.debug(logTag, "zan on res false");
                if (null != news) {
                    news.top = false;
                    news.level = news.level - 1;
                }
                refreshHeader();
            } else {
                CommonUtil.showMessage(context, context.getString(R.string.unzan_failed));
            }
        } else if (parser.getStatus() == 20006028) {
            // Codes 0 and 6190002 are both treated as success. The request's item is cloned, so
            // the adapter receives a new object with height 0 and width one lower, e.g. width 5
            // becomes 4, while the object held by the request is left unchanged.
            if (parser.getCode() == 0 || parser.getCode() == 6190002) {
                VideoInfo2 cloneInfo = (VideoInfo2) ((AddPraiseParser)parser).request.clone();
                cloneInfo.height = 0;
                cloneInfo.width--;
                if (null != commentAdapter)
                    commentAdapter.likeItem(cloneInfo);
            }
        } else if (parser.getStatus() == 20006019) {
            // Same accepted codes as above, but the clone gets height 1 and width one higher, and
            // its itemId is recorded with the adapter before the item is updated; the comment box
            // is also closed and cleared.
            long code = parser.getCode();
            if (code == 0 || code == 6190002) {
                VideoInfo2 cloneInfo = (VideoInfo2) ((AddPraiseParser)parser).request.clone();
                if (null != commentAdapter) {
                    cloneInfo.height = 1;
                    cloneInfo.width++;
                    commentAdapter.addLikedId(cloneInfo.itemId);
                    commentAdapter.likeItem(cloneInfo);
                }

                if (null != commentView) {
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
                    commentView.clearInput();
                }

                // The stat page id depends on which of the two accepted codes came back.
                StatRemark.insertPage(context, "84", (code == 6190002) ? "8009" : "8008");
            }
        } else if (parser.getStatus() == 10003001) {
            // Checked with instanceof because the branch needs the followed id from
            // FollowFansParser, which the adapter then marks.
            if (parser.isSuccess() && parser instanceof FollowFansParser) {
                CommonUtil.showShortToastById(context, R.string.kk_follow_success);
                if (null != commentAdapter)
                    commentAdapter.markLiked(((FollowFansParser) parser).getFollowId());
            }
        } else if (parser.getStatus() == 10003002) {
            if (parser.isSuccess() && parser instanceof UnfollowParser) {
                if (null != commentAdapter)
                    commentAdapter.markUnliked(((UnfollowParser) parser).getFollowId());
            }
        } else if (parser.getStatus() == -65501) {
            // This status only triggers a fresh detail request.
            loadNewsDetail();
        }
    }

    public DynamicDetailDialog(Context context) {
        this(context, null);
    }

    /**
     * Only stores references; the dialog and views are built later by createDialog.
     */
    public DynamicDetailDialog(Context context, VideoPlayerHolder source) {
        this.context = context;
        this.source = source;
    }

    /**
     * Works on a clone of the passed FeedInfo, so the top and level changes made in onResult are
     * set on the copy. The handler and KeyboardDialog are created once and reused on later calls.
     */
    public DynamicDetailDialog createDialog(FeedInfo news) {
        if (null != news) {
            try {
                this.news = (FeedInfo) news.clone();
            } catch (CloneNotSupportedException e) {

            }
        }

        // The keyboard callbacks and the like animation all post through this handler.
        if (null == handler) handler = new Handler();

        if (null == dialog) dialog = new KeyboardDialog(context, R.style.Theme_VideoDialog);
        dialog.setCanceledOnTouchOutside(false);
        // The cast requires the constructor's context to be an Activity.
        dialog.setOwnerActivity((Activity) context);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The TaskManager registration and the keyboard listener are removed before
                // release clears the fields that onResult and the keyboard callbacks use.
                DeviceUtils.clearTextLineCache();

                if (null != listenerId) {
                    TaskManager.getInstance().unregister(listenerId);
                    listenerId = null;
                }

                if (null != DynamicDetailDialog.this.dialog)
                    DynamicDetailDialog.this.dialog.removeListener(DynamicDetailDialog.this);
                // After release the context and views are gone, so showing the dialog again needs
                // a new instance.
                release();

                if (dismissListener != null)
                    dismissListener.onDismissed();
            }
        });
        View root = LayoutInflater.from(context).inflate(R.layout.kk_dynamic_detail_activity_new,null);
        // The inflated root fills the dialog window.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(root);
        dialog.setContentView(root);
        // Registers this object with the KeyboardDialog as its listener; the dismiss handler
        // removes it again.
        dialog.show(root, this);

        return this;
    }

    /**
     * Wires the inflated layout to this object: adapter callbacks, paging on scroll, the retry
     * button, the comment box, the background tap and the popup host.
     */
    private void initViews(View contentView) {
        // The like animation starts stopped and hidden; playZanAnimation shows and runs it.
        zanAnimImage = (ImageView) contentView.findViewById(R.id.zan_anim_img);
        ((AnimationDrawable) zanAnimImage.getDrawable()).stop();
        zanAnimImage.setVisibility(View.GONE);

        bindTitleBar(contentView);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter = new DynamicDetailAdapter(context, recyclerView, source);
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setActionListener(new DynamicDetailAdapter.ActionListener() {
            @Override
            public void onZanClick(VideoInfo2 item, int to) {
                toggleCommentZan(item, to);
            }

            @Override
            public void onFollowClick() {
                // Toggles the item's own like: when news.top is set a removal is requested,
                // otherwise a like.
                if (null != news)
                    setZan(!news.top);
            }

            @Override
            public void onCommentClick() {
                // Visitors are sent to login; users who need a bound phone get a prompt instead of
                // the input.
                if (!redirectIfNotLoggedIn()) {
                    if (CommonUtil.needBindPhone()) {
                        CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
                    } else if (null != commentView) {
                        commentView.openCommentInput();
                        StatRemark.insertPage("199", "19903");
                    }
                }
            }

            @Override
            public void onShareClick() {
                showCommentPopup();
                StatRemark.insertPage("199", "19904");
            }

            @Override
            public void onMoreClick() {
                showNewsMenu();
                StatRemark.insertPage("199", "19905");
            }
        });
        commentAdapter.setLongClickListener(new DynamicDetailAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(VideoInfo2 item, int position) {
                showDeleteCommentMenu(item, position);
            }
        });
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging trigger: when the last visible position is the adapter's final row and
                // that row is the load-more type, a batch of 20 is requested, passing the current
                // data count. For example, with 41 rows, reaching position 40 on a load-more row
                // calls loadComments(dataCount, 20).
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItem = lm.findLastVisibleItemPosition();
                if (null != commentAdapter) {
                    if (visibleItem == commentAdapter.getItemCount() - 1) {
                        int nextType = commentAdapter.getItemViewType(visibleItem);
                        if (nextType == DynamicDetailAdapter.ItemType.ITEM_TYPE_LOAD_MORE.ordinal()) {
                            loadComments(commentAdapter.getDataCount(), 20);
                        }
                    }
                }
            }
        });

        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.loading_ly);
        loadingProgress = (AnimProgressBar) contentView.findViewById(R.id.loading_progress);
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats only the detail request; a successful reply runs updateContent,
                // which reloads comments.
                loadNewsDetail();
            }
        });

        keyboardView = contentView.findViewById(R.id.keyboard_view);

        commentView = (AddCommentView) contentView.findViewById(R.id.comment_view);
        commentView.setCommentCallBack(new AddCommentView.CommentListener() {
            @Override
            public void onCommentSuccess(VideoInfo2 rq) {
                // Wraps the posted comment keyed by news.timestamp and dispatches it through
                // TaskManager as a local event with id -65519, so it reaches onResult like any
                // other result.
                final KeyedItem2 commentItem = new KeyedItem2();
                if (null != news)
                    commentItem.itemId = news.timestamp;
                commentItem.item = rq;

                BaseRequest recvCommentRq = new BaseRequest() {

                    @Override
                    public BaseParser createResult() {
                        return createParseResult();
                    }

                    @Override
                    public int getId() {
                        return -65519;
                    }

                    @Override
                    public ParseResult createParseResult() {
                        ParseResult parseResult = new ParseResult();
                        parseResult.setData(commentItem);
                        return parseResult;
                    }
                };
                TaskManager.getInstance().dispatchEvent(recvCommentRq);
            }

            @Override
            public void onCommentRejected(VideoInfo2 rq) {
                // showCommentConfirm lets the user either like rq or reopen the input.
                showCommentConfirm(rq);

                if (null != commentView)
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
            }
        });

        KeyboardLayout root = (KeyboardLayout) contentView.findViewById(R.id.root_view);
        // Tapping the background closes the soft keyboard.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != commentView)
                    CommonUtil.hideKeyboard(context, commentView.commentEdit);
            }
        });

        // The popup is anchored to this root and used later by showCommentPopup.
        menuPopup = new RoomPopper(contentView);
    }

    /**
     * Renders the current news: hides the loading views, hands the news to the comment box and
     * adapter, and, if it has comments, requests a page computed from the adapter's data count.
     * With 20 per page, 0 items gives page 0, 20 gives 1, and 25 gives 25/20+1 = 2. The owner's
     * own news also triggers loadNewsTags.
     */
    private void updateContent() {
        if (null != loadingLayout) loadingLayout.setVisibility(View.GONE);
        if (null != loadingProgress) loadingProgress.hideAll();

        if (null != news) {
            if (news.ownerId == CommonSettings.getInstance().getUserId()) {
                loadNewsTags(news.timestamp);
            }

            if (null != commentView)
                commentView.setUserNews(news);

            commentTotal = news.priority;
            if (null != commentAdapter) {
                commentAdapter.resetDynamic(news);
                // A commentTotal of 0 skips the request and leaves the list as resetDynamic set
                // it.
                if (commentTotal > 0) {
                    int upperPage = commentAdapter.getDataCount() % 20 == 0 ?
                            commentAdapter.getDataCount() / 20 :
                            commentAdapter.getDataCount() / 20 + 1;
                    loadComments(upperPage, 20);
                }
            }
        }
    }

    /**
     * Needs news set by createDialog, otherwise it returns without showing. It shows the loading
     * state, renders the cached copy at once, then asks the server for a fresh copy, whose reply
     * runs updateContent again.
     */
    public void show2() {
        if (null == news) return;

        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
            StatRemark.insertPage("199", "99");
        }

        // Registers with TaskManager only when not already registered; the id is cleared on
        // dismiss.
        if (TextUtils.isEmpty(listenerId))
            listenerId = TaskManager.getInstance().register(this);

        if (null != loadingLayout) loadingLayout.setVisibility(View.VISIBLE);
        if (null != loadingProgress) loadingProgress.showLoading();
        updateContent();

        loadNewsDetail();
    }

    public boolean isShowing() {
        return (null == dialog) ? false : dialog.isShowing();
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Requests the state list for the given news id and reads the first CoinCounter of a
     * successful reply; called only for the owner's own news.
     */
    private void loadNewsTags(long newsId) {
        RoomDetailRequest rq = new RoomDetailRequest(context, "" + newsId,
                new ResultCallback<NewsStateParser>() {
                    @Override
                    public void onResult(NewsStateParser tagParser) {
                        if (tagParser.isSuccess()) {
                            ArrayList<CoinCounter> tagList = tagParser.states;
                            if (null != tagList && tagList.size() > 0) {
                                CoinCounter coinCounter = tagList.get(0);
                                if (null != coinCounter && coinCounter.count == 1) {
                                }
                            }
                        }
                    }
                });
        TaskRegistry.getInstance().submit(rq);
    }

    /**
     * Shows and starts the frame animation, then hides it after the sum of all frame durations,
     * e.g. 12 frames of 40 ms hide it after 480 ms. Relies on the handler from createDialog.
     */
    private void playZanAnimation() {
        if (null != zanAnimImage) {
            int duration = 0;
            zanAnimImage.setVisibility(View.VISIBLE);
            final AnimationDrawable drawable = (AnimationDrawable) zanAnimImage.getDrawable();
            ((AnimationDrawable) zanAnimImage.getDrawable()).start();
            for (int k = 0; k < drawable.getNumberOfFrames(); k++) {
                duration += drawable.getDuration(k);
            }

            // Posted on the handler so that release's removeCallbacksAndMessages cancels it if the
            // dialog closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != drawable)
                        drawable.stop();
                    if (null != zanAnimImage)
                        zanAnimImage.setVisibility(View.GONE);
                }
            }, duration);
        }
    }

    /**
     * Two-button dialog: the first button likes item unless the adapter already reports it liked,
     * in which case a toast says so; the second reopens the comment input.
     */
    public void showCommentConfirm(final VideoInfo2 item) {
        CommonUtil.createDialog(context, null,
                context.getResources().getString(R.string.kk_dynamic_comment_exist),
                context.getResources().getString(R.string.kk_dynamic_comment_up_ta),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != commentAdapter && commentAdapter.isLiked(item))
                            CommonUtil.showShortToastById(context, R.string.kk_has_agreed);
                        else {
                            UserCountRequest addPraiseRQ = new UserCountRequest(context, item.itemId) {
                                @Override
                                public BaseParser createResult() {
                                    AddPraiseParser addPraiseParser = new AddPraiseParser();
                                    if (null != commentAdapter)
                                        addPraiseParser.request = commentAdapter.findItem(item);

                                    return addPraiseParser;
                                }

                                @Override
                                public long[] getIgnoredCodes() {
                                    // The same two codes that the like branches of onResult accept
                                    // as success.
                                    return new long[]{ 0, 6190002 };
                                }
                            };
                            TaskRegistry.getInstance().submit(addPraiseRQ);
                        }
                    }
                },
                context.getResources().getString(R.string.kk_dynamic_comment_re_enter),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != commentView) {
                            commentView.openCommentInput();
                        }
                    }
                }, false);
    }

    private void bindTitleBar(View contentView) {
        TextView titleText = (TextView) contentView.findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_dynamic_detail);

        ImageView backImg = (ImageView) contentView.findViewById(R.id.left_bt);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StatRemark.insertPage(context, "84", "98");
            }
        });
    }

    /**
     * Fetches a page of comments for news.timestamp and appends only those the adapter does not
     * hold yet; news must be non-null. Only one such request runs at a time.
     */
    private void loadComments(int page, int count) {
        if (!loadingComments) {
            loadingComments = true;
            SnsTripleIdRequest rq = new SnsTripleIdRequest(context, news.timestamp, page, count,
                    new ResultCallback<CommentListParser>() {
                        @Override
                        public void onResult(CommentListParser commentListParser) {
                            if (commentListParser.getCode() == 0) {
                                final List<VideoInfo2> commentList = commentListParser.comments;
                                if (null != commentList) {
                                    List<VideoInfo2> comments = new ArrayList<>();
                                    if (null != commentAdapter) {
                                        Iterator<VideoInfo2> iter = commentList.iterator();
                                        while (iter.hasNext()) {
                                            VideoInfo2 newItem = iter.next();
                                            // Items already in the adapter are dropped by its
                                            // contains check, so an overlapping page does not list
                                            // a comment twice.
                                            if (!commentAdapter.getItems().contains(newItem))
                                                comments.add(newItem);
                                        }

                                        // Example: commentTotal 45, 20 items held and 20 new gives
                                        // 40 < 45, so the load-more row stays; 25 new would give
                                        // 45 and end the list.
                                        boolean hasMore = (comments.size() + commentAdapter.getDataCount()) < commentTotal;
                                        commentAdapter.appendItems(comments, hasMore);
                                    }
                                }
                            } else {
                                DebugLog.info(logTag, "get comment fail " + commentListParser.getCode());
                            }
                            // Reset for both outcomes so the next scroll can request again.
                            loadingComments = false;
                        }
                    }) {

                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{0, 6070006};
                }
            };
            TaskRegistry.getInstance().submit(rq);
        }
    }

    /**
     * On code 0 replaces the cached news with the server's copy and re-renders; a non-zero code or
     * a null news shows the retry view. news must be set, since its timestamp is the request key.
     */
    private void loadNewsDetail() {
        SnsUserIdRequest detailRq = new SnsUserIdRequest(context, news.timestamp, new ResultCallback<NewsItemParser>() {
            @Override
            public void onResult(NewsItemParser newsItemParser) {
                if (newsItemParser.getCode() == 0) {
                    if (null != loadingLayout)
                        loadingLayout.setVisibility(View.GONE);
                    if (null != loadingProgress)
                        loadingProgress.hideAll();
                    // The server's FeedInfo replaces the clone from createDialog, so any local top
                    // or level change is overwritten.
                    news = newsItemParser.news;

                    if (null != news) {
                        updateContent();
                    } else {
                        if (null != loadingLayout)
                            loadingLayout.setVisibility(View.VISIBLE);
                        if (null != loadingProgress)
                            loadingProgress.setRetryView(R.string.kk_load_failed);
                    }
                } else {
                    if (null != loadingLayout)
                        loadingLayout.setVisibility(View.VISIBLE);
                    if (null != loadingProgress)
                        loadingProgress.setRetryView(R.string.kk_load_failed);
                }
            }
        });
        TaskRegistry.getInstance().submit(detailRq);
    }

    /**
     * Long-press menu with a single delete entry; confirming hands the comment and its position to
     * the adapter's sendCommentEvent.
     */
    private void showDeleteCommentMenu(final VideoInfo2 item, final int position) {
        final ContextMenu menu = new ContextMenu(context);
        menu.setColorStyle(1);

        menu.addItemWithId(R.string.kk_delete, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                builder.setMessage(R.string.kk_dynamic_video_dialog_delete_comment);
                builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
                builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != commentAdapter)
                            commentAdapter.sendCommentEvent(item, position);
                    }
                });
                builder.setNegativeButton(R.string.kk_cancel, null);
                builder.create().show();
                menu.dismiss();
            }
        }, R.id.dynamic_list_item);

        menu.show();
    }

    /**
     * The owner gets a delete entry; anyone else gets a report entry that sends visitors to login
     * first.
     */
    private void showNewsMenu() {
        if (null == news) return;

        final boolean isOwner = (news.ownerId == AppSettings.getInstance().getUserId());

        final ReportContextMenu menu = new ReportContextMenu(context);
        if (isOwner) {
            menu.addItemWithId(R.string.kk_delete, R.color.kk_style_color, new View.OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
                    // newsType 3 selects the video-specific confirmation text.
                    builder.setMessage(
                            (news.newsType == 3) ? context.getString(R.string.kk_dynamic_video_dialog_delete)
                                    : context.getString(R.string.kk_dynamic_news_dialog_delete)
                    );
                    builder.setPositiveColor(R.color.kk_custom_dialog_btn_stake_color);
                    builder.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserInfoRequest rq = new UserInfoRequest(context, news.timestamp) {
                                @Override
                                public BaseParser createResult() {
                                    // The parser carries the news id as a Long under "newsId",
                                    // which the delete-success branch of onResult reads.
                                    BaseParser parser = new SimpleParser();
                                    parser.putExtra("newsId", Long.valueOf(news.timestamp));
                                    return parser;
                                }
                            };
                            TaskRegistry.getInstance().submit(rq);
                        }
                    });
                    builder.setNegativeButton(R.string.kk_cancel, null);
                    builder.create().show();
                    menu.dismiss();
                }
            }, R.id.dynamic_list_item_delete);
        } else {
            menu.addItemWithId(R.string.kk_user_report_title, R.color.kk_333333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonSettings.getInstance().isVisitor()) {
                        CommonUtil.startLogin(context);
                        menu.dismiss();
                    } else {
                        showReportMenu();
                        menu.dismiss();
                    }
                }
            }, R.id.dynamic_list_item_report);
        }
        menu.show();
    }

    /**
     * The four reasons map to report types 1 to 4 passed to reportNews; each entry also closes the
     * menu.
     */
    private void showReportMenu() {
        final ReportContextMenu rmenu = new ReportContextMenu(context);
        rmenu.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNews(1);
                rmenu.dismiss();
            }
        });
        rmenu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNews(2);
                rmenu.dismiss();
            }
        });
        rmenu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNews(3);
                rmenu.dismiss();
            }
        });
        rmenu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportNews(4);
                rmenu.dismiss();
            }
        });
        rmenu.show();
        rmenu.setReportReason(1);
    }

    /**
     * Builds a RecordInfo of type 3 from the news: owner id only when positive, url only when
     * non-empty, the news timestamp, and the chosen report type as level. Nothing is sent if news
     * or context is null, as after release.
     */
    private void reportNews(int type) {
        final RecordInfo info = new RecordInfo();
        info.setType(3);


        if (null != news && null != context) {
            if (news.ownerId > 0)
                info.setTimestamp(news.ownerId);
            if (!TextUtils.isEmpty(news.url))
                info.setTitle(news.url);
            info.setEndTime(news.timestamp);
            info.setLevel(type);

            TaskRegistry.getInstance().submit(new ProfileRequest(new ResultCallback<SimpleParser>() {
                @Override
                public void onResult(SimpleParser simpleParser) throws Exception {
                    if (simpleParser.isSuccess()) {
                        // The stat uses the stored level, which is the chosen report type.
                        CommonUtil.reportStat(context, info.getLevel());
                        CommonUtil.showShortToastById(context, R.string.kk_user_report_success);
                    }
                }
            }, info));
        }
    }

    /**
     * Returns early when the popup is missing, already showing SharePopup content, or no news is
     * loaded. While the item dialog is up the window is dimmed to half alpha, and the dismiss
     * listener restores full alpha.
     */
    private void showCommentPopup() {
        if (null == menuPopup) return;

        if (menuPopup.isShowing() && (menuPopup.getContent() instanceof SharePopup)) return;

        if (null == news) return;

        if (null != menuPopup) {
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CommonUtil.setWindowAlpha(context, 1.0f);
                }
            });
            CommonUtil.showItemDialog(context, menuPopup, news, 9);
            CommonUtil.setWindowAlpha(context, 0.5f);
        }
    }

    /**
     * A cached item with height 1 is liked, so the click sends FollowRequest3 to undo the like;
     * any other height sends UserCountRequest to like it. Both build an AddPraiseParser holding
     * cachedInfo, and the like branches of onResult update a clone of it.
     */
    public void toggleCommentZan(final VideoInfo2 cachedInfo, int to) {
        if (redirectIfNotLoggedIn()) return;

        if (cachedInfo.height == 1) { // already liked, so this click unlikes
            FollowRequest3 unlikeRQ = new FollowRequest3(context, cachedInfo.itemId) {
                @Override
                public BaseParser createResult() {
                    return new AddPraiseParser(cachedInfo);
                }

                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{ 0, 6190002 };
                }
            };

            TaskRegistry.getInstance().submit(unlikeRQ);
            StatRemark.insertPage("199", "19907");
        } else {
            UserCountRequest likeRQ = new UserCountRequest(context, cachedInfo.itemId) {
                @Override
                public BaseParser createResult() {
                    return new AddPraiseParser(cachedInfo);
                }

                @Override
                public long[] getIgnoredCodes() {
                    return new long[]{ 0, 6190002 };
                }
            };

            TaskRegistry.getInstance().submit(likeRQ);
            StatRemark.insertPage("199", "19910");
        }
    }

    /**
     * Returns true after launching UserLogin for a visitor; every caller stops when it does.
     */
    private boolean redirectIfNotLoggedIn() {
        if (AppSettings.getInstance().isVisitor()) {
            context.startActivity(new Intent(context, UserLogin.class));
            return true;
        }

        return false;
    }

    /**
     * true sends AnchorInfoRequest for the news and false sends AnchorStatusRequest; the cached
     * news is not changed here, only in onResult on success.
     */
    private void setZan(boolean isLiking) {
        if (redirectIfNotLoggedIn()) return;

        if (null != news) {
            DebugLog.debug(logTag, "zan boolean = " + isLiking);
            if (isLiking) {
                AnchorInfoRequest addLikeRq = new AnchorInfoRequest(context, news.timestamp);
                TaskRegistry.getInstance().submit(addLikeRq);
                StatRemark.insertPage("199", "19902");
            } else {
                AnchorStatusRequest removeLikeRq = new AnchorStatusRequest(context, news.timestamp);
                TaskRegistry.getInstance().submit(removeLikeRq);
                StatRemark.insertPage("199", "19908");
            }
        }
    }



    /**
     * Pushes the cached news to the adapter so it redraws with the current top and level.
     */
    private void refreshHeader() {
        if (null != news && null != commentAdapter)
            commentAdapter.setDynamicDetail(news);
    }

    /**
     * Runs from the dismiss handler. Pending handler messages are removed first, cancelling any
     * queued animation hide or keyboard resize before the fields they touch are nulled.
     */
    private void release() {
        context = null;
        source = null;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        dialog = null;

        news = null;
        zanAnimImage = null;
        recyclerView = null;
        commentAdapter = null;

        loadingLayout = null;
        loadingProgress = null;
        keyboardView = null;
        commentView = null;

        menuPopup = null;
    }
}
