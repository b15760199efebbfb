/*
 * Loads pages of family members and submits manager changes, handing each result to the attached
 * FamilyMgrView. loadMembers shows a progress dialog before it submits its request. When the
 * result arrives, the callback hides the dialog and then either reports an empty first page or
 * builds TypedItem rows. The dialog is created once, on first use, and kept in a field, so later
 * calls reuse it. The two setFamilyMgr variants differ only in whether a note string is sent, and
 * both call onManagerChanged when their request returns.
 */
package com.galmeto.meshow.news.familymgr;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ExtraRequest;
import com.galmeto.kkcommon.net.manager.callback.UserRoomTimeRequest;
import com.galmeto.kkcommon.parser.ActorListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.UserProfile;
import com.galmeto.kkcommon.widget.CustomProgressDialog;

import java.util.ArrayList;

public class FamilyMgrPresenter extends BasePresenter<FamilyMgrView> {

    private CustomProgressDialog loadingDialog;

    public FamilyMgrPresenter() {
    }

    public void loadMembers(long userId, long familyId, long endTime, boolean isLoadMore) {
        // The dialog text is fixed when the dialog is first created, so the string passed here
        // only matters on the first call.
        showLoading(getContext().getString(R.string.kk_loading));
        // 数据拉取
        TaskRegistry.getInstance().submit(new UserRoomTimeRequest(context, new ResultCallback<ActorListParser>() {
            @Override
            public void onResult(ActorListParser parser) throws Exception {
                // The dialog is hidden before isSuccess is checked, so it closes on a failed
                // result too; on failure the view is not called at all.
                hideLoading();
                if (parser.isSuccess()) {
                    // Only a first page with no actors goes to showEmpty; an empty load-more page
                    // still reaches showMembers with an empty list.
                    if (!isLoadMore && (parser.actorList == null || parser.actorList.size() == 0)) {
                        view.showEmpty();
                    } else {
                        ArrayList<TypedItem> itemList = new ArrayList<>();
                        // On load-more a null actorList is treated as an empty page, so the loop
                        // is skipped.
                        for (UserProfile profile : parser.actorList != null ? parser.actorList : new ArrayList<UserProfile>()) {
                            // Null profiles are skipped, and every kept profile is wrapped with
                            // type 1.
                            TypedItem item = profile == null ? null : new TypedItem(profile, 1);
                            if (item != null) {
                                itemList.add(item);
                            }
                        }
                        // parser.count is passed as the total, separately from the size of this
                        // page.
                        view.showMembers(itemList, parser.count, isLoadMore);
                    }
                }
            }
        }, userId, familyId, endTime));
    }

    public void setFamilyMgr(long familyId, long targetUserId, int toBlack) {
        TaskRegistry.getInstance().submit(new ExtraRequest(context, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                // The callback does not check the parser, so the view is told of a change whatever
                // the server returned.
                view.onManagerChanged();
            }
        }, familyId, targetUserId, toBlack));
    }

    public void setFamilyMgrWithNote(long familyId, long targetUserId, int toBlack, String bannedChatMesg) {
        TaskRegistry.getInstance().submit(new ExtraRequest(context, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser simpleParser) throws Exception {
                // Same as setFamilyMgr, but the note text is also passed to the request.
                view.onManagerChanged();
            }
        }, familyId, targetUserId, toBlack, bannedChatMesg));
    }

    /**
     * 显示等待中
     *
     * @param showText
     */
    private void showLoading(String showText) {
        initLoadingDialog(showText);
        // initLoadingDialog leaves the field null when there is no context, so the null check is
        // needed; the isShowing check stops a second show.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 隐藏等待中
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initLoadingDialog(String showText) {
        // The message is set only when the dialog is created; for example, a later call with
        // different text keeps the first text.
        if (loadingDialog == null && getContext() != null) {
            loadingDialog = new CustomProgressDialog(getContext());
            loadingDialog.setMessage(showText);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

}
