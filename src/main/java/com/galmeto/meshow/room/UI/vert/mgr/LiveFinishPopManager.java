/*
 * Fills and shares the end-of-live summary panel inherited from LiveShareBar. initSubViews binds
 * one set of four text views under shareRoot and another under rightPanel. bindData fills both
 * sets from a single CloneableState: width, height, rotation and sequence go to the member count,
 * earnings, fans and live time views. Sharing renders shareRoot to a JPEG at a fixed cache path
 * and passes that path to shareToPlatform. The shareFileSaved flag lets a repeat share reuse the
 * file until onDataRefresh clears it. The file is deleted on a background thread when the view is
 * destroyed, and onShow and onHide shift two views by widthOffset on large screens.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.BaseInfo;
import com.galmeto.kkcommon.struct.CloneableState;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

import java.io.File;

public class LiveFinishPopManager extends LiveShareBar {

    /**
     * One fixed path under the picture cache directory, so each share reuses or replaces the same
     * file.
     */
    private String shareFilePath = AppConfig.pictureCacheDir + "live_finish_share.jpg";

    private CloneableState shareData;
    /**
     * Set by a successful save; checkShareFileCache trusts an existing file only while this is
     * true.
     */
    private boolean shareFileSaved = false;

    private TextView maxMemberCountView;
    private TextView earnMoneyView;
    private TextView fansCountView;
    private TextView liveTimeView;

    private TextView shareMaxMemberCountView;
    private TextView shareEarnMoneyView;
    private TextView shareFansCountView;
    private TextView shareLiveTimeView;

    @Override
    protected int getLeftStubId() {
        return R.id.stub_livefinish_share;
    }

    @Override
    protected int getRightStubId() {
        return R.id.stub_livefinish_content;
    }

    public LiveFinishPopManager(Context context, View rootView, RoomPopper loader, OnCloseListener listener) {
        super(context, rootView, loader, listener);
    }

    @Override
    protected void initSubViews() {
        // Both binders dereference shareRoot and rightPanel, so the parent must have inflated them
        // before this runs.
        bindContentViews();
        bindShareViews();
    }

    @Override
    public void bindData(BaseInfo data) {
        // A non-CloneableState argument throws ClassCastException; null is accepted and leaves the
        // figures unfilled.
        shareData = (CloneableState)data;
        fillContentViews();
        fillShareViews();
    }

    @Override
    public void onDataRefresh() {
        // Forces the next share to render again, since the cached image would still show the
        // earlier figures.
        shareFileSaved = false;
    }

    @Override
    public void onDestroyView() {
        deleteShareFile();
    }

    private void bindContentViews() {
        maxMemberCountView = (TextView)(shareRoot.findViewById(R.id.max_room_member_count));
        earnMoneyView = (TextView)(shareRoot.findViewById(R.id.earn_money));
        fansCountView = (TextView)(shareRoot.findViewById(R.id.fans_count));
        liveTimeView = (TextView)(shareRoot.findViewById(R.id.live_time));
    }

    private void bindShareViews() {
        shareMaxMemberCountView = (TextView)(rightPanel.findViewById(R.id.max_room_member_count));
        shareEarnMoneyView = (TextView)(rightPanel.findViewById(R.id.earn_money));
        shareFansCountView = (TextView)(rightPanel.findViewById(R.id.fans_count));
        shareLiveTimeView = (TextView)(rightPanel.findViewById(R.id.live_time));
    }

    private void fillContentViews() {
        // The avatar loads only when a URL is set, while the label is always set from the profile
        // bio.
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getAvatarUrl())) {
            Glide.with(context.getApplicationContext()).load(CommonSettings.getInstance().getAvatarUrl())
                    .asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(headIcon);
        }

        headLabel.setText(CommonSettings.getInstance().getProfileBio());

        if (shareData != null) {
            // Counts are shown as plain numbers, height goes through formatNumber2 and sequence
            // through formatSecondsChinese; the same mapping is used in fillShareViews.
            maxMemberCountView.setText("" + shareData.width);
            earnMoneyView.setText(CommonUtil.formatNumber2(shareData.height));
            fansCountView.setText("" + shareData.rotation);
            liveTimeView.setText(CommonUtil.formatSecondsChinese(shareData.sequence));
        }
    }

    private void fillShareViews() {
        if (shareData != null) {
            shareMaxMemberCountView.setText("" + shareData.width);
            shareEarnMoneyView.setText(CommonUtil.formatNumber2(shareData.height));
            shareFansCountView.setText("" + shareData.rotation);
            shareLiveTimeView.setText(CommonUtil.formatSecondsChinese(shareData.sequence));
        }
    }

    @Override
    public void release() {
        super.release();

        shareData = null;
    }

    @Override
    protected void onShareClicked() {
        if (shareRoot != null) {
            // The result is kept so a second tap without a data refresh reuses the file; sharing
            // and the statistics record happen only on success.
            shareFileSaved = saveShareFile();
            ImLogger.info("dev", "onShareBtnClick *** filePath = " + shareFilePath + " *** saveRes = " + shareFileSaved);
            if (shareFileSaved) {
                // Only the image path is given; the first three arguments are null.
                shareToPlatform(null, null, null,shareFilePath);
                StatRemark.insertPage(context, "409", "40901");
            }
        }
    }

    @Override
    public void onOpenBoxClicked () {
        // Closes through the same listener as onCloseClicked; the two differ only in the
        // statistics code recorded.
        if (closeListener != null) {
            closeListener.onClose();
            StatRemark.insertPage(context, "409", "97");
        }
    }

    @Override
    protected void onCloseClicked() {
        if (closeListener != null) {
            closeListener.onClose();
            StatRemark.insertPage(context, "409", "40902");
        }
    }

    private boolean saveShareFile() {
        ImLogger.info("dev", "saveShareFile **** 1");
        // A cache hit returns without rendering the view again.
        if (checkShareFileCache())
             return true;

        Bitmap bitmap = CommonUtil.drawViewToBitmap(shareRoot);
        // Rendered from shareRoot at its current state and written as JPEG at quality 60.
        boolean saveResult = CommonUtil.saveBitmap(bitmap, shareFilePath, Bitmap.CompressFormat.JPEG, 60);
        ImLogger.info("dev", "saveShareFile **** 2 ** saveResult = " + saveResult);
        return saveResult;
    }

    private boolean checkShareFileCache() {
        File file = new File(shareFilePath);
        // A file left over while shareFileSaved is false is deleted so the fresh render replaces
        // it.
        if (file.exists()) {
            if (shareFileSaved) {
                return true;
            } else {
                file.delete();
            }
        }

        return false;
    }

    private void deleteShareFile() {
        // Runs asynchronously, so the file may still exist briefly after onDestroyView returns.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ImLogger.info("dev", "deleteShareFile **** ");
                File file = new File(shareFilePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }

    @Override
    public void onShow() {
        ImLogger.info("dev", "LiveFinishPopManager *** onNavigationShow");
        // Moves rightPanel and shareButton up by widthOffset, and onHide moves them back down; the
        // two calls must alternate or the margins drift by widthOffset each time.
        if (AppConfig.isLargeScreen()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            params.topMargin -= AppConfig.widthOffset;
            rightPanel.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
            params2.topMargin -= AppConfig.widthOffset;
            shareButton.setLayoutParams(params2);

            rightPanel.requestLayout();
            shareButton.requestLayout();
        }
    }

    @Override
    public void onHide() {
        ImLogger.info("dev", "LiveFinishPopManager *** onNavigationHide");
        if (AppConfig.isLargeScreen()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            params.topMargin += AppConfig.widthOffset;
            rightPanel.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) shareButton.getLayoutParams();
            params2.topMargin += AppConfig.widthOffset;
            shareButton.setLayoutParams(params2);

            rightPanel.requestLayout();
            shareButton.requestLayout();
        }
    }
}
