/*
 * Hosts the feed comment input in a full-screen popup window whose root is a KeyboardLayout that
 * reports the soft keyboard's state. Each show method opens the input and its shadow and shows the
 * window. It then posts a login check after 100 ms and, through the canDismiss flag, allows
 * dismissal by the keyboard after 500 ms. When the keyboard hides while canDismiss is set, the
 * window dismisses itself. showCommentExistDialog offers either to like the existing comment
 * through a UserCountRequest or to reopen the input at the bottom of the anchor view.
 */
package com.galmeto.meshow.widget;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.KeyboardLayout;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.request.UserCountRequest;

/**
 * Description  动态评论窗口
 */

public class CommentPopupWindow extends PopupWindow {

    private Context context;
    private View anchorView;
    private AddCommentView commentView;
    private KeyboardLayout keyboardLayout;

    /**
     * The handler is bound to the main looper, so the delayed show steps run on the UI thread;
     * only the Context constructor sets it.
     */
    Handler handler;
    /**
     * The flag is false from each show until the 500 ms post runs, and while it is false a hidden
     * keyboard does not close the window.
     */
    private boolean canDismiss = false;

    public CommentPopupWindow(View contentView, int width, int height, boolean focusable, FeedInfo feedInfo) {
        super(contentView, width, height, focusable);
        // The content view must be a KeyboardLayout that contains fix_vivo21 and add_comment_view,
        // since one is cast and both are looked up here.
        keyboardLayout = (KeyboardLayout) contentView;
        //与vivo x21适配
        View fixView = keyboardLayout.findViewById(R.id.fix_vivo21);
        keyboardLayout.setAdjustView(fixView);
        commentView = (AddCommentView) contentView.findViewById(R.id.add_comment_view);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setOutsideTouchable(true);
        keyboardLayout.setOnSizeChangedListener(new KeyboardLayout.OnSizeChangedListener() {
            @Override
            public void onKeyboardStateChanged(boolean shown) {
                commentView.onKeyboardStateChanged(shown);
                if(!shown && canDismiss){
                    dismiss();
                }
            }
        });
        commentView.setUserNews(feedInfo);
    }

    public CommentPopupWindow(Context context, View anchorView, FeedInfo feedInfo){
        // This constructor inflates the comment layout as a full-screen, focusable window.
        // anchorView, context and handler are assigned only after the delegated constructor
        // returns, so that constructor cannot use them.
        this(LayoutInflater.from(context).inflate(R.layout.kk_add_comment_layout, null),
                ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT,true,feedInfo);

        this.anchorView = anchorView;
        this.context = context;
        handler = new Handler(this.context.getMainLooper());

    }

    /**
     * 评论已经存在的提示框
     */
    public void showCommentExistDialog(final VideoInfo2 comment, final DynamicContentCommentView contentView){
        CommonUtil.createDialog(context, null, context.getResources().getString(R.string.kk_dynamic_comment_exist), context.getResources().getString(R.string.kk_dynamic_comment_up_ta), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the comment view reports the comment as already liked, only a toast is shown.
                // Otherwise a request is sent with the comment's itemId.
                if(contentView != null && contentView.hasAgreed(comment)){
                    CommonUtil.showShortToastById(context, R.string.kk_has_agreed);
                } else {
                    TaskRegistry.getInstance().submit(new UserCountRequest(context, comment.itemId, new ResultCallback<AddPraiseParser>() {
                        @Override
                        public void onResult(AddPraiseParser responseEntity) {
                            long code = responseEntity.getCode();
                            // Codes 0 and 6190002 both mark the comment as liked in the view and
                            // record a stat: 8008 for code 0 and 8009 for 6190002. Any other code
                            // leaves the view unchanged.
                            if (code == 0 || code == 6190002) {
                                if (contentView != null)
                                    contentView.updateComment(comment, true);

                                StatRemark.insertPage(context, StatRemark.getPageName("80"), code == 6190002 ? "8009" : "8008");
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
        }, context.getResources().getString(R.string.kk_dynamic_comment_re_enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second button shows this window again at the bottom of anchorView; with no
                // anchor set, nothing happens.
                if(anchorView != null){
                    showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                }
            }
        }, false);
    }

    public void setUserNews(FeedInfo feedInfo){
        if(commentView != null){
            commentView.setUserNews(feedInfo);
        }
    }

    public void setCommentCallBack(AddCommentView.CommentListener commentCallBack) {
        if(commentView != null)
            commentView.setCommentCallBack(commentCallBack);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The input is shown and focused before super.showAsDropDown, so the window opens with the
        // field already active.
        commentView.showCommentInput();
        commentView.commentEdit.requestFocus();
        commentView.shadowView.setVisibility(View.VISIBLE);
        super.showAsDropDown(anchor);
        // The flag is reset on every show, so a window that is shown again gets a fresh 500 ms
        // before the keyboard can close it.
        canDismiss = false;
        // The keyboard shows 100ms after showing, and dismissal is blocked for the first 500ms.
        // Both steps are repeated in showAtLocation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showLoginCheck(context);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canDismiss = true;
            }
        },500);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        commentView.showCommentInput();
        commentView.commentEdit.requestFocus();
        commentView.shadowView.setVisibility(View.VISIBLE);
        super.showAtLocation(parent, gravity, x, y);
        canDismiss = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showLoginCheck(context);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canDismiss = true;
            }
        },500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
