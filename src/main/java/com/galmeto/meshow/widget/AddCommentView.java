/*
 * Comment bar for one feed item: an input field, a send button, a delete icon and a two-line row
 * of suggested labels, which are shown or hidden together with a dimming shadow. A touch on the
 * field first runs the comment-permission, login and phone-binding checks, and only then does
 * showCommentInput reveal the panel. Keyboard show and hide events from a KeyboardLayout drive the
 * same show and hide paths. A typed comment or a tapped label goes to sendComment, which posts a
 * RelationRequest for the feed set by setUserNews and reports the outcome through CommentListener.
 * Show and hide each run 100 ms later on the view's queue, and each notifies
 * FlowVisibilityListener first.
 */
package com.galmeto.meshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.FlowLineLayout;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.dynamic.DynamicRepository;
import com.galmeto.meshow.room.sns.httpparser.AddNewsCommentParser;
import com.galmeto.meshow.room.sns.request.RelationRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class AddCommentView extends FrameLayout implements View.OnClickListener, KeyboardLayout.OnSizeChangedListener {

    private final static String TAG = AddCommentView.class.getSimpleName();

    /**
     * Feed the comment is posted to. sendComment does nothing while it is null, and
     * showCommentInput uses its startTime as the id for loading topics, or 0 when it is null.
     */
    public FeedInfo userNews;
    public EditText commentEdit;
    public View shadowView;
    public ImageView deleteCommentView;
    public CommentaryFlowNoAddLayout commentFlow;
    private Button addButton;
    private View lineView;
    private Context context;
    /**
     * Last keyboard state reported to onKeyboardStateChanged. While it is true, the field's touch
     * listener returns false and the EditText handles the touch itself. While it is false, the
     * listener runs the checks and consumes the touch.
     */
    private boolean flowVisible = false;
    private List<String> labels = new ArrayList<>();
    private CommentListener commentListener;
    private FlowVisibilityListener flowVisibilityListener;

    public interface FlowVisibilityListener {
        void onFlowVisibilityChanged(boolean visible);
    }

    public interface CommentListener {
        void onCommentSuccess(VideoInfo2 info);
        void onCommentRejected(VideoInfo2 info);
    }

    /**
     * Only this constructor inflates, and the other two chain into it, so the child views exist
     * after any of them. In the layout editor nothing is inflated and the view fields stay null.
     */
    public AddCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public AddCommentView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AddCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    //add views
    private void initViews() {
        if (!isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.kk_add_comment_view, this, true);
            commentEdit = (EditText) findViewById(R.id.comment_edit);
            shadowView = findViewById(R.id.shadow_view);
            shadowView.setOnClickListener(this);
            deleteCommentView = (ImageView) findViewById(R.id.delete_comment);
            deleteCommentView.setVisibility(GONE);
            deleteCommentView.setOnClickListener(this);
            addButton = (Button) findViewById(R.id.add_comment);
            addButton.setVisibility(GONE);
            addButton.setOnClickListener(this);
            lineView = findViewById(R.id.line_view);
            commentFlow = (CommentaryFlowNoAddLayout) findViewById(R.id.comment_flow);
            commentFlow.setLineNum(2);
            // A tapped label is sent as the comment text at once, without passing through the
            // field or the send button.
            commentFlow.setOnFlowClickListener(new FlowLineLayout.OnFlowClickListener() {

                @Override
                public void onFlowClick(VideoInfo2 info) {
                    // to login
                    if (AppSettings.getInstance().needLogin()) {
                        context.startActivity(new Intent(context, UserLogin.class));
                    } else {
                        if (info != null) {
                            CommonUtil.hideKeyboard(getContext(), commentEdit);
                            sendComment(info.title);
                        }
                    }
                }
            });
            commentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The delete icon shows only while the field has text, for example after
                    // typing "a", and it hides again once the field is cleared.
                    if (s.length() > 0) {
                        deleteCommentView.setVisibility(VISIBLE);
                    } else {
                        deleteCommentView.setVisibility(GONE);
                    }
                }
            });
            commentEdit.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = flowVisible;
                    if (!ret) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // commenting is disabled
                                if (AppSettings.getInstance().getAppConfig().getAddComment() == 0) {
                                    showDisabledDialog(context);
                                    makeEditBaseFocusable();
                                    break;
                                }
                                // login
                                if (AppSettings.getInstance().needLogin()) {
                                    context.startActivity(new Intent(context, UserLogin.class));
                                } else {
                                    if (CommonUtil.isLoginRequired()) {//绑定手机
                                        CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
                                    } else {
                                        showCommentInput();
                                    }
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:

                                //需要授权登录
                                if (AppSettings.getInstance().getAppConfig().getAddComment() == 1) {
                                    if (!CommonUtil.isLoginRequired())
                                        CommonUtil.showLoginCheck(getContext());
                                }
                                break;
                        }
                    }
                    // Returning true keeps the EditText from handling the touch itself. The panel
                    // then opens only through showCommentInput, which focuses the field after its
                    // delay.
                    return !ret;
                }
            });

            // The check is applied once at inflation; refreshState repeats it later.
            if (AppSettings.getInstance().getAppConfig().getAddComment() == 0) {
                makeEditBaseFocusable();
            }
        }
    }

    /**
     * Applies the comment permission again, for a view kept across items: with commenting
     * disabled the edit base takes the focus.
     */
    public void refreshState() {
        if (AppSettings.getInstance().getAppConfig().getAddComment() == 0) {
            makeEditBaseFocusable();
        }
    }

    private void makeEditBaseFocusable() {
        LinearLayout editBase = (LinearLayout) findViewById(R.id.edit_base);
        editBase.setFocusable(true);
        editBase.setFocusableInTouchMode(true);
    }

    private void showDisabledDialog(Context context) {
        // Any exception while building or showing the dialog is dropped, so the touch handling
        // carries on without it.
        try {
            final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.kk_dynamic_disable_comment, null);
            dialog.setTitle(null);
            view.findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_comment:
                //to login
                if (AppSettings.getInstance().needLogin()) {
                    context.startActivity(new Intent(context, UserLogin.class));
                } else {
                    // The text is read before the field is cleared. Swapping the two calls would
                    // pass an empty string, which sendComment drops.
                    CommonUtil.hideKeyboard(getContext(), commentEdit);
                    hideCommentInput();
                    sendComment(commentEdit.getText().toString());
                    commentEdit.setText("");
                }
                break;
            case R.id.shadow_view:
                hideCommentInput();
                CommonUtil.hideKeyboard(getContext(), commentEdit);
                break;
            case R.id.delete_comment:
                commentEdit.setText("");
                break;
        }

    }

    public void clearInput() {
        if (commentEdit != null) {
            commentEdit.setText("");
        }
    }

    /**
     * sent comment
     */
    private void sendComment(final String text) {
        // Blank input such as "   " trims to empty and sends nothing.
        if (userNews == null || TextUtils.isEmpty(text.trim())) {
            return;
        }

        if (RoomCommonUtils.needBindPhone()) {
            CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
            return;
        }

        // The feed is captured now, so the reply fills in the timestamp of the feed the comment
        // was sent for, even if setUserNews changes the feed before the callback runs.
        final FeedInfo news = userNews;
        TaskRegistry.getInstance().submit(new RelationRequest(getContext(), userNews.ownerId, userNews.timestamp, text.trim(), new ResultCallback<AddNewsCommentParser>() {

            @Override
            public void onResult(AddNewsCommentParser object) {
                // Code 0 builds an entry for the new comment. It takes the commentId from the
                // reply and the current user's id, with the profile name placed in videoUrl and
                // the profile bio in coverUrl, stamped with the local time.
                if (object.getCode() == 0) {
                    VideoInfo2 info = new VideoInfo2();
                    info.title = text.trim();
                    info.itemId = object.commentId;
                    info.roomId = news.timestamp;
                    info.ownerId = CommonSettings.getInstance().getUserId();
                    info.videoUrl = CommonSettings.getInstance().getProfileName();
                    info.coverUrl = CommonSettings.getInstance().getProfileBio();
                    info.timestamp = System.currentTimeMillis();
                    if (commentListener != null)
                        commentListener.onCommentSuccess(info);

                    DebugLog.info(TAG, "comment comment success rc = " + object.getCode());
                } else if (object.getCode() == 6050007) {
                    VideoInfo2 info = new VideoInfo2();
                    info.title = text.trim();
                    info.itemId = object.commentId;
                    if (commentListener != null)
                        commentListener.onCommentRejected(info);

                } else {
                    DebugLog.error(TAG, "comment failed rc = " + object.getCode());
                }
            }
        }) {
            @Override
            public long[] getIgnoredCodes() {
                return new long[] { 0L, 6050007L };
            }
        });
    }

    @Override
    public void onKeyboardStateChanged(boolean shown) {
        flowVisible = shown;
        if (!shown) {
            hideCommentInput();
        } else {
            // When the keyboard opens while the phone still has to be bound, the bind dialog shows
            // and the panel stays closed.
            if (CommonUtil.isLoginRequired()) {//绑定手机
                CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
            } else {
                showCommentInput();
            }
        }
    }

    public void setShowFlowListener(FlowVisibilityListener flowVisibilityListener) {
        this.flowVisibilityListener = flowVisibilityListener;
    }

    public void showCommentInput() {
        if (AppSettings.getInstance().needLogin()) {
            context.startActivity(new Intent(context, UserLogin.class));
        } else {
            // Show and hide use the same 100 ms delay on the same queue. A hide posted after a
            // show therefore runs after it and leaves the panel closed.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (flowVisibilityListener != null)
                        flowVisibilityListener.onFlowVisibilityChanged(true);

                    loadContentLabels(userNews == null ? 0 : userNews.startTime);

                    lineView.setVisibility(VISIBLE);
                    commentFlow.setVisibility(VISIBLE);
                    addButton.setVisibility(VISIBLE);
                    shadowView.setVisibility(View.VISIBLE);
                    commentEdit.requestFocus();
                }
            }, 100);
        }
    }

    public void hideCommentInput() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flowVisibilityListener != null)
                    flowVisibilityListener.onFlowVisibilityChanged(false);

                commentEdit.clearFocus();
                lineView.setVisibility(GONE);
                commentFlow.setVisibility(GONE);
                addButton.setVisibility(GONE);
                shadowView.setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Opens the panel and, when no login screen was started, also runs the login check.
     */
    public void openCommentInput() {
        showCommentInput();
        if (!AppSettings.getInstance().needLogin()) {
            CommonUtil.showLoginCheck(context);
        }
    }

    /**
     * An empty result clears the labels already shown, as setContentLabelStr empties the flow on an
     * empty list.
     */
    private void loadContentLabels(long id) {
        DynamicRepository.getInstance().loadTopics(id, new DynamicRepository.ListCallback() {

            @Override
            public void onLoaded(List<String> data) {
                // A null result leaves the current labels in place.
                if (data != null)
                    commentFlow.setContentLabelStr(data);
            }
        });
    }

    /**
     * 设置评论成功回调
     *
     * @param commentListener
     */
    public void setCommentCallBack(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Must be set before anything can be sent, and it also selects which topics the next
     * showCommentInput loads.
     */
    public void setUserNews(FeedInfo userNews) {
        this.userNews = userNews;
    }

}
