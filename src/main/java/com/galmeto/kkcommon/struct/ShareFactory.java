/*
 * Creates ShareContent objects preset for two kinds of share, filling userId, roomId and nickname
 * from CommonSettings so the ShareContent builders can use them. Both set roomId to the current
 * user id and nickname to getProfileBio. createFaceDanceShare also writes the static
 * ShareContent.shareTitle, so creating one changes the title seen by every share built afterwards.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResUtil;

/**
 * 分享入口
 *
 */
public class ShareFactory {


    //创建脸模仿舞视频分享入口
    public static ShareContent createFaceDanceShare(int count, int perfectCount, float similarity) {
        ShareContent shareContent = new ShareContent();
        shareContent.shareTarget = count;
        shareContent.contentType = 7;
        // shareTitle is static, so this assignment replaces the process-wide title, not a field of
        // this object only.
        shareContent.shareTitle = ResUtil.getStringById(R.string.kk_share_face_dance_video_content);
        // dynamicHost and audioHost receive formatted texts built from perfectCount and
        // similarity; buildMainText's shareType 16 case puts audioHost in front of the dance link.
        shareContent.dynamicHost = ResUtil.getFormattedString(R.string.kk_share_face_dance_video_content_dynamic, perfectCount, similarity);
        shareContent.audioHost = ResUtil.getFormattedString(R.string.kk_share_face_dance_video, perfectCount, similarity);
        shareContent.userId = CommonSettings.getInstance().getUserId();
        shareContent.shareType = 16;
        shareContent.roomId = CommonSettings.getInstance().getUserId();
        shareContent.nickname = CommonSettings.getInstance().getProfileBio();
        return shareContent;
    }


    public static ShareContent createInviteShare(){
        ShareContent shareContent = new ShareContent();
        shareContent.userId = CommonSettings.getInstance().getUserId();
        // shareType 17 makes buildShareUrl return its fixed dance page link, and contentType stays
        // 0, for which buildShareText returns null.
        shareContent.shareType = 17;
        shareContent.roomId = CommonSettings.getInstance().getUserId();
        shareContent.nickname = CommonSettings.getInstance().getProfileBio();
        return shareContent;
    }

}
