/*
 * Opens the quiz share dialog with the given title, text, images and links, plus two fixed
 * cache-file paths and the invite URL taken from ServerUrlEnv. The dialog is created once and
 * reused, tied to the context of the first call.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.meshow.room.answer.invite.AnswerShareDialog;

import java.io.File;

/**
 * 竞答分享
 */

public class AnswerShareHelper {

    private String picPath = AppConfig.pictureCacheDir + "Answer_Pic.jpg";
    private String picCodePath = AppConfig.pictureCacheDir + "Answer_Pic_Code.jpg";

    private void deleteTempPics() {
        File picFile = new File(picPath);
        File codeFile = new File(picCodePath);
        if (picFile.exists()) picFile.delete();
        if (codeFile.exists()) codeFile.delete();
    }

    private AnswerShareDialog shareDialog;
    
    protected void shareAnswer(String messageTitle, String messageDetails, String messageImg, String thumbUrl, String extUrl, final Context context, final View super_layout, int shareType, String session) {
        // Deletes both cache files left by the previous share before the dialog is given the same
        // paths again.
        deleteTempPics();
        StringBuilder url  = new StringBuilder(ServerUrlEnv.ANSWER_SHARE_INVITE.getUrl());
        ImLogger.info("BonusShareManager", "shareAnswer url = " + url.toString());
        // Created lazily, once per helper; later calls reuse it with the first context.
        if (shareDialog == null){
            shareDialog = new AnswerShareDialog(context);
        }
        shareDialog.setShareData(messageTitle, messageDetails, messageImg, thumbUrl, extUrl, picPath, picCodePath, url.toString(), shareType, session);
            shareDialog.showAtBottom(super_layout);

    }
    
    

}
