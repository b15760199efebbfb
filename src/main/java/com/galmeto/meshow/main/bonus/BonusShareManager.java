/*
 * Builds bonus share content in two ways. shareBonusImage inflates a share layout off-screen,
 * fills it with the user's avatar, a QR code and the formatted amount, sizes it by hand, renders
 * it to a JPEG in the picture cache and passes that path to a common dialog. shareBonusLink and
 * shareBonusById instead build a question-share URL and give it, with the pic file paths, to a
 * single ShareDialog that the manager creates on first use and then reuses. Each entry point first
 * deletes the cache files it will write. The view fields are shared state that initViews replaces
 * on every image share, so it must run before the views are filled.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.bonusshare.ShareDialog;

import java.io.File;

public class BonusShareManager {
    /**
     * Fixed names under the picture cache directory, so every instance writes the same files and
     * each share overwrites the one before it.
     */
    private String shareFilePath = AppConfig.pictureCacheDir + "MyBonus_Share.jpg";
    private String shareCodePath = AppConfig.pictureCacheDir + "MyBonus_Share_Code.jpg";
    private String picFilePath = AppConfig.pictureCacheDir + "MyBonus_Pic.jpg";
    private String picCodePath = AppConfig.pictureCacheDir + "MyBonus_Pic_Code.jpg";
    private View rootView;
    private ImageView docImage;
    private CircleImageView avatarView;
    private TextView bonusNumView;
    private ShareDialog shareDialog;
    private ImageView codeView;
    /**
     * Steps run in a fixed order: old files are removed, fresh views are inflated, avatar and QR
     * code are filled, and the view is sized before it is rendered. Math.random() is in [0,1), so
     * times 2 plus 1 lies in [1,3) and the cast gives doc image 1 or 2.
     */
    protected void shareBonusImage(Context context, RoomPopper dialog, long bonusNum) {
        deleteShareFiles();
        initViews(context);
        loadAvatar(avatarView);
        initCodeView(codeView);
        int docIndex = (int) (Math.random() * 2 + 1);
        docImage.setImageResource(ResUtil.getDrawableId("kk_share_bonus_doc_" + docIndex));
        bonusNumView.setText(formatBonus(bonusNum));
        // The inflated view is never attached to a window. Without this measure and layout it
        // keeps zero size and renders an empty bitmap. A spec of 0 is MeasureSpec.UNSPECIFIED, so
        // the view takes the size it asks for.
        rootView.measure(0, 0);
        //重新定义子View布局
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        if (rootView != null) {
            ImLogger.info("BonusShareManager","filePath = "+shareFilePath);
            // The dialog opens only when the JPEG was written. On a failed save nothing is shown.
            if(saveShareFile()) {
                CommonUtil.showCommonDialog(context,dialog,null,null, null, shareFilePath, 14);
            }
        }
    }
    /**
     * Same as shareBonusLink except that the bonus id is also passed to ShareDialog. Clears
     * the pic files, then reuses one ShareDialog per manager.
     */
    protected void shareBonusById(Context context, View view, int shareType, int bonusId) {
        deletePicFiles();
        // The URL is the question-share address followed by the profile value and a cid parameter:
        // 810 in the test environment, 818 otherwise.
        StringBuilder shareUrl = new StringBuilder(ServerUrlEnv.KK_BONUS_SHARE_QUESTION_URL.getUrl());
        if (EnvConfig.isTest) {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=810");
        } else {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=818");
        }
        ImLogger.info("BonusShareManager","shareBonus url = "+shareUrl.toString());
        // Created with the context of the first call and reused afterwards, even when a later call
        // passes a different context.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        shareDialog.setShareParamsWithMode(picFilePath, picCodePath, shareUrl.toString(),shareType,bonusId);
        shareDialog.showAtBottom(view);
    }


    protected void shareBonusLink(Context context, View view, int shareType) {
        deletePicFiles();
        StringBuilder shareUrl = new StringBuilder(ServerUrlEnv.KK_BONUS_SHARE_QUESTION_URL.getUrl());
        if (EnvConfig.isTest) {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=810");
        } else {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=818");
        }
        ImLogger.info("BonusShareManager","shareBonus url = "+shareUrl.toString());
        if (shareDialog == null) {
            shareDialog = new ShareDialog(context);
        }
        shareDialog.setShareParams(picFilePath, picCodePath, shareUrl.toString(),shareType);
        shareDialog.showAtBottom(view);
    }

    /**
     * The amount is in hundredths. For example, 1234 becomes 12.34f and then "12.34". Float
     * precision can round large amounts, and String.format uses the default locale, so the decimal
     * separator can differ.
     */
    private  String formatBonus(long bonusNum){
        return String.format("%.2f",bonusNum / 100.0f);
    }

    /**
     * Builds the QR target URL from the non-question share address, with cid 819 in production. It
     * writes an 87 by 87 code to shareCodePath and decodes it back into the view. If the save
     * fails, the view keeps whatever the layout gave it.
     */
    private void initCodeView(ImageView imageView) {
        StringBuilder shareUrl = new StringBuilder(ServerUrlEnv.KK_BONUS_SHARE_URL.getUrl());
        if (EnvConfig.isTest) {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=810");
        } else {
            shareUrl.append(CommonSettings.getInstance().getProfileC() + "&cid=819");
        }
        ImLogger.info("BonusShareManager","initCodeView shareUrl = "+shareUrl.toString());
        boolean isSuccess = QrCodeUtil.saveQrCodeScaled(shareUrl.toString(), null, shareCodePath, 87f, 87f);
        ImLogger.info("BonusShareManager","initCodeView isSuccess"+isSuccess);
        if (isSuccess) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(shareCodePath));
        }
    }

    /**
     * Renders the laid-out rootView to a bitmap and stores it as a JPEG at quality 60. The boolean
     * result decides whether the dialog is opened.
     */
    private boolean saveShareFile() {
        ImLogger.info("BonusShareManager","saveShareFile");
        Bitmap bitmap = CommonUtil.drawViewToBitmap(rootView);
        boolean saveResult = CommonUtil.saveBitmap(bitmap, shareFilePath, Bitmap.CompressFormat.JPEG, 60);
        ImLogger.info("BonusShareManager","saveResult = " + saveResult);
        return saveResult;
    }

    /**
     * Removes the files used by the link shares. A failed delete is ignored.
     */
    private void deletePicFiles() {
        File file = new File(picFilePath);
        File file2 = new File(picCodePath);
        if (file.exists()) {
            file.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
    }

    /**
     * Removes the rendered image and its QR code, so a failed save cannot leave the previous
     * picture to be shared.
     */
    private void deleteShareFiles() {
        ImLogger.info("BonusShareManager","checkBigShareFileExists");
        File file = new File(shareFilePath);
        File file2 = new File(shareCodePath);
        if (file.exists()) {
            file.delete();
        }
        if (file2.exists()) {
            file2.delete();
        }
    }

    private void initViews(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_bonus_share_layout, null);
        docImage = (ImageView) rootView.findViewById(R.id.iv_bonus_doc_view);
        avatarView = (CircleImageView) rootView.findViewById(R.id.civ_bonus_view);
        bonusNumView = (TextView) rootView.findViewById(R.id.tv_bonus_num_view);
        codeView = (ImageView) rootView.findViewById(R.id.iv_bonus_code);
    }

    /**
     * A non-empty avatar URL and a mounted SD card lead to the disk cache, keyed by the URL's hash
     * code. A cached file is shown directly. Otherwise a download to that path starts and a
     * neutral placeholder is shown, so the real avatar appears only on a later share. Without a
     * URL or card, gender 1 gets the male image and any other value the female image. No user info
     * gives the neutral image.
     */
    private void loadAvatar(CircleImageView bonusView) {
        String avatarUrl = AppSettings.getInstance().getAvatarUrl();
        UserInfo2 userInfo = AppSettings.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(avatarUrl) && CommonUtil.isSdCardMounted()) {
            String filePath = AppConfig.avatarCacheDir + avatarUrl.hashCode();
            final File f = new File(filePath);
            if (f.exists()) {
                bonusView.setDrawBackground(true);
                bonusView.setImageURI(Uri.parse(filePath));
            } else {
                DownloadTask dt = new DownloadTask(avatarUrl, f.getAbsolutePath());
                DownloadManager2.getInstance().startDownload(dt);
                bonusView.setDrawBackground(true);
                bonusView.setImageResource(R.drawable.kk_head_avatar_nosex);
            }
        } else if (userInfo != null) {
            bonusView.setDrawBackground(true);
            if (userInfo.getGender() == 1) {
                bonusView.setImageResource(R.drawable.kk_head_avatar_men);
            } else {
                bonusView.setImageResource(R.drawable.kk_head_avatar_women);
            }
        } else {
            bonusView.setDrawBackground(true);
            bonusView.setImageResource(R.drawable.kk_head_avatar_nosex);
        }
    }
}
