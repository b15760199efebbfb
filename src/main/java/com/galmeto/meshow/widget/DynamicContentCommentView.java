/*
 * Extends the feed card with a row of comment labels drawn from the bound feed entry's extraItems
 * list, which bindData makes the view's commentList. The same list is handed to the flow layout,
 * and updateComment reorders and changes it in place, moving the touched entry to the front and
 * redrawing the labels. A label click is routed by the item's hidden flag and height. A hidden
 * item leads to the add-comment path through addCommentListener. Any other item submits one of two
 * requests and toggles the label on the UI thread when the result code is 0 or 6190002.
 */
package com.galmeto.meshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.FlowLineLayout;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.dynamic.DynamicVideoDetailDialog;
import com.galmeto.meshow.room.sns.httpparser.AddPraiseParser;
import com.galmeto.meshow.room.sns.request.FollowRequest3;
import com.galmeto.meshow.room.sns.request.UserCountRequest;

import java.util.ArrayList;
import java.util.List;

public class DynamicContentCommentView extends DynamicContentView {

    private DynamicVideoDetailDialog videoDetailDialog;

    public void setDynamicVideoDetailDialog(DynamicVideoDetailDialog videoDetailDialog) {
        this.videoDetailDialog = videoDetailDialog;
    }

    protected CommentaryFlowNoAddLayout commentFlowLayout;
    /**
     * After bindData this is the same list object as userNews.extraItems, so changes made by
     * updateComment appear on the feed entry itself. It is null until bindData or updateComment
     * sets it.
     */
    protected List<VideoInfo2> commentList;

    public DynamicContentCommentView(Context context) {
        this(context, null);
    }

    public DynamicContentCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicContentCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<VideoInfo2> getCommentList() {
        return commentList;
    }

    /**
     * Returns true only when commentList holds an entry with the same itemId and a height of 1.
     * The argument's own height is ignored. A null argument or an unbound list gives false.
     */
    public boolean hasAgreed(VideoInfo2 comment) {
        boolean flag = false;

        if (comment == null || commentList == null) {
            return flag;
        }
        for(int i =0; i<commentList.size(); i++) {
            if (comment.itemId == commentList.get(i).itemId && commentList.get(i).height == 1) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    protected void inflateLayout() {
        // Replaces the base layout. The superclass constructor calls this before initViews, so it
        // runs before this class's constructor body.
        LayoutInflater.from(getContext()).inflate(R.layout.kk_dynamic_content_comment_view, this, true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        RelativeLayout animationFrame = (RelativeLayout) findViewById(R.id.comment_flow_base);
        commentFlowLayout = (CommentaryFlowNoAddLayout) findViewById(R.id.comment_flow_layout);
        commentFlowLayout.setAnimationBase(animationFrame);
        commentFlowLayout.setOnFlowClickListener(new FlowLineLayout.OnFlowClickListener() {
            @Override
            public void onFlowClick(final VideoInfo2 item) {
                if (item != null) {
                    // A hidden item shows the disabled-comment dialog and stops while
                    // getAddComment() returns 0. This check comes before the login check, so a
                    // logged-out user also sees the dialog.
                    if (item.hidden && AppSettings.getInstance().getAppConfig().getAddComment() == 0) {
                        showDisabledCommentDialog(context);
                        return;
                    }
                    // While login is required, any remaining click, hidden or not, only starts the
                    // login flow.
                    if(CommonSettings.getInstance().isLoginRequired()){
                        CommonUtil.startLogin(context);
                    }else if (item.hidden) {
                        // For hidden items, CommonUtil.isLoginRequired() shows the bind-phone
                        // dialog in place of the add-comment callback. With no listener set, the
                        // click does nothing.
                        if(CommonUtil.isLoginRequired()){
                            CommonUtil.showBindPhoneDialog(context, R.string.kk_comment_bind_phone_hint);
                        }else if (addCommentListener != null)
                            addCommentListener.onAddComment(DynamicContentCommentView.this, userNews);
                    } else {
                        // A height of 1 selects FollowRequest3 and any other value selects
                        // UserCountRequest. Both callbacks treat code 0 or 6190002 as success and
                        // toggle the same label.
                        if (item.height == 1) {
                            TaskRegistry.getInstance().submit(new FollowRequest3(item.itemId, new ResultCallback<AddPraiseParser>() {
                                @Override
                                public void onResult(AddPraiseParser result) throws Exception {
                                    if (result.getCode() == 0L ||
                                            result.getCode() == 6190002L ) {
                                        // toggleLabel goes through the view's post so it runs on
                                        // the UI thread, whichever thread delivers the result.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                commentFlowLayout.toggleLabel(item);
                                            }
                                        });
                                    }
                                }
                            }));
                        } else {
                            TaskRegistry.getInstance().submit(new UserCountRequest(context, item.itemId, new ResultCallback<AddPraiseParser>() {
                                @Override
                                public void onResult(AddPraiseParser result) {
                                    if (result.getCode() == 0L ||
                                            result.getCode() == 6190002L ) {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                commentFlowLayout.toggleLabel(item);
                                            }
                                        });
                                        // This compares the page name by its text, so it is true
                                        // whenever both hold the same characters.
                                        if("130".equals(StatRemark.getPageName("80"))){
                                            StatRemark.insertPage(context, "130",
                                                    "11519");
                                        }else {
                                            // Any other page name records 8009 when the result
                                            // code was 6190002 and 8008 otherwise.
                                            StatRemark.insertPage(context, StatRemark.getPageName("80"), (result.getCode() == 6190002L ? "8009" : "8008"));
                                        }


                                    }
                                }
                            }));


                        }

                        // This statistic is recorded right after submitting, before any result
                        // arrives, and only for page types 0, 4 and 1. Its code depends on the
                        // item's height at click time.
                        if(pageType == 0){// 热门动态点赞
                            StatRemark.insertPage(context, getPageCode(pageType), (item.height == 1 ? "19511" : "19506"));
                        }else if(pageType == 4){
                            StatRemark.insertPage(context, getPageCode(pageType), (item.height == 1 ? "19810" : "19809"));
                        }else if(pageType == 1){
                            StatRemark.insertPage(context, getPageCode(pageType), (item.height == 1 ? "19607" : "19606"));
                        }

                    }
                }
            }
        });
    }

    /**
     * Builds a themed dialog from kk_dynamic_disable_comment whose close button dismisses it. Any
     * exception while building or showing it is swallowed, and then no dialog appears.
     */
    protected void showDisabledCommentDialog(Context context) {
        try {
            final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
            LayoutInflater inflater = LayoutInflater.from(context);
            View content = inflater.inflate(R.layout.kk_dynamic_disable_comment, null);
            dialog.setTitle(null);
            View btnCancel = content.findViewById(R.id.close_btn);
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.setContentView(content);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Moves comment to the front of commentList and redraws the labels. When an entry with the
     * same itemId exists, that stored entry is used instead of the argument. If the stored entry
     * already has height 1, a toast is shown and nothing changes. Example: with [A(id 5), B(id
     * 7)], updateComment(B', true) removes B, sets its height to 1, raises its width by one and
     * gives [B, A]. With no match, the argument itself is inserted and the list grows by one.
     */
    public void updateComment(VideoInfo2 comment, boolean agreeFlag) {

        if (comment == null) {
            return;
        }

        if(commentList == null){
            commentList = new ArrayList<VideoInfo2>();
        }
        int i = 0 ;
        for( ; i<commentList.size(); i++) {
            if (comment.itemId != commentList.get(i).itemId) {
                continue;
            }

            if (commentList.get(i).height == 1) {
                CommonUtil.showShortToastById(context,
                        R.string.kk_has_agreed);
                return;
            }

            // Switching to the stored instance keeps its current counts, so the changes below
            // apply to the object the list already held.
            comment = commentList.get(i);
            commentList.remove(i);
            break;
        }

        // With agreeFlag false the entry is only moved to the front, with no count change and no
        // statistic.
        if (agreeFlag) {
            comment.height = 1;
            comment.width++;
            if(pageType == 0){// 热门动态点赞
                StatRemark.insertPage(context, getPageCode(pageType), "19506");
            }else if(pageType == 4){
                StatRemark.insertPage(context, getPageCode(pageType), "19809");
            }else if(pageType == 1){
                StatRemark.insertPage(context, getPageCode(pageType), "19606");
            }
        }

        commentList.add(0, comment);
        // priority is raised on every path that reaches here, whether or not the entry was agreed.
        // userNews must already be bound by bindData because it is read here.
        userNews.priority++;

         if (commentFlowLayout != null) {
            commentFlowLayout.setContentLabels(commentList);
        }

    }

    /**
     * Called when a hidden label is clicked and no login or config check stops it. It receives
     * this view and its bound feed entry.
     */
    public interface AddCommentListener {
        public void onAddComment(DynamicContentCommentView contentView, FeedInfo userNews);
    }

    public AddCommentListener addCommentListener;

    public void setAddCommentListener(AddCommentListener addCommentListener) {
        this.addCommentListener = addCommentListener;
    }

    @Override
    public void bindData(FeedInfo userNews, int pageType) {
        super.bindData(userNews, pageType);

        // A missing extraItems list is replaced on the feed entry itself, so commentList and the
        // entry share one list and later updates stay on the entry.
        if (userNews.extraItems == null) {
            userNews.extraItems = new ArrayList<>();
        }

        commentList = userNews.extraItems;

        commentFlowLayout.setContentLabels(commentList);
    }

}
