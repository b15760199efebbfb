/*
 * Builds the link and the text for a share from the fields of one ShareContent, choosing a builder
 * by contentType and then by shareType. buildShareLink picks the news, dance, video or room link
 * and stores it in shareUrl, while buildShareText returns a text and, for several shareTypes, also
 * leaves a link in the static shareText. The static shareTitle and shareText are shared by every
 * instance, so ShareFactory and the text builders read and overwrite the same two values, and
 * callers must read them after the builder call that sets them.
 */
package com.galmeto.kkcommon.struct;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.cfg.EnvConfig;
import com.galmeto.kkcommon.cfg.MeshowConfig;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.Serializable;

/**
 * 
 * 分享对象
 * 
 */

public class ShareContent implements Serializable {

	private static final long serialVersionUID = 5502908467625426055L;
	public int contentType;
	public int shareType;
	public String title;
	public String dynamicHost;
	public String audioHost;
	public String content;
	public long newsId;
	public long dynamicId;
	public String cover;
	public String nickname;
	public boolean hidden;
	public String url;
	public long roomId;
	public long userId;
	public String extra;
	public boolean isAudio;
	/**
	 * Static, so there is one value for the whole process, written both here and through
	 * instance-style access in ShareFactory, and kept until the next builder replaces or appends
	 * to it.
	 */
	public static String shareTitle;
	public static String shareText;
	public String videoKey;
	public long shareTarget;
	public String shareReason;
	public boolean hasReason;
	public int videoWidth;
	public int videoHeight;
	public long mediaId = 0L;
	public String subTitle;
	public int flag;
	public String dancePath;
	public String imagePath;
	public String imageUrl;
	public String shareUrl;
	public String roomTag;
	public int platform;
	public int roomMode;
	public int roomSource;
	public int streamType;
	public boolean toTimeline;

	/** The share text, built with the application context. */
	public static String getShareDescription(ShareContent share) {
		return buildShareText(KKCommonApplication.getInstance(), share);
	}

	/** The link of the shared content, also kept in share.shareUrl. */
	public static String buildShareLink(Context context, ShareContent share) {
		String url;
		// shareType 11, or 4 with a positive mediaId, takes the news link; otherwise a non-empty
		// videoKey takes the dance link for 16 and the video link for the rest; everything else
		// gets the room link. Example: shareType 4, mediaId 0 and an empty videoKey fall through
		// to buildShareUrl.
		if (share.shareType == 11 || (share.shareType == 4 && share.mediaId > 0)) {
			url = buildNewsUrl(share);
		} else if (!TextUtils.isEmpty(share.videoKey)) {
			url = share.shareType == 16 ? buildDanceUrl(share) : buildVideoUrl(share);
		} else {
			url = buildShareUrl(share);
		}
		share.shareUrl = url;
		return url;
	}

	/** The link put into the share image's QR code. */
	public static String buildQrCodeUrl(ShareContent share) {
		// Gives the same link as buildShareLink with the application instance as context, so it
		// also overwrites share.shareUrl.
		return buildShareLink(KKCommonApplication.getInstance(), share);
	}

	// 对文本拼接设置
	public static String buildShareText(Context context, ShareContent share) {
		// contentType 2, 4103, 4, 1, 3 and 5 each pick a builder, with 4 and 1 sharing
		// buildAudioText and 3 and 5 sharing buildScreenText through their flag; any other value,
		// including 0 and the 7 set by ShareFactory, returns null.
		MeshowConfig config = ConfigHolder.getInstance().getConfig();
		if (share.contentType == 2)
			return buildMainText(context, share, config);
		if (share.contentType == 4103)
			return buildAltText(context, share, config);
		if (share.contentType == 4)
			return buildAudioText(context, share, config, false);
		if (share.contentType == 1)
			return buildAudioText(context, share, config, true);
		if (share.contentType == 3)
			return buildScreenText(context, share, config, false);
		if (share.contentType == 5)
			return buildScreenText(context, share, config, true);

		return null;

	}

	// 图文文本
	private static String buildMainText(Context context, ShareContent share, MeshowConfig config) {
		String text = null;
		switch (share.shareType) {
			// 空间资料分享
			case 4:
			case 10:
				// For shareType 10 buildNewsUrl reaches only its fallback download link, which the
				// next line replaces with the room link; the formatted zone text is followed
				// directly by the link, with no separator.
				shareText = buildNewsUrl(share);
				if (share.shareType == 10)
					shareText = buildShareUrl(share);
				text = String.format(config.getShareZoneText(), share.nickname) + shareText;
				break;
			// 空间互动分享
			case 8:
				// Appends shareReason to the static shareTitle itself, so the longer title stays
				// for later calls; the text then adds the static shareText, or the app download
				// link when shareText is null or empty.
				if (!TextUtils.isEmpty(share.shareReason))
					shareTitle += share.shareReason;
				if (TextUtils.isEmpty(shareText)) {
					text = shareTitle + ConfigHolder.getInstance().getConfig().getAppDownloadUrl();
				} else
					text = shareTitle + shareText;
				break;
			// 分享动态
			case 9:
			case 11:
				String url;
				// The link is host, endpoint path and newsId, using audioHost when isAudio is set
				// and dynamicHost otherwise; a non-empty shareReason follows after the reason
				// label.
				if (share.isAudio)
					url = share.audioHost + ServerUrlEnv.KK_AUDIO_DYNAMIC_SHARE_URL.getUrl() + share.newsId;
				else
					url = share.dynamicHost + ServerUrlEnv.KK_DYNAMIC_SHARE_URL.getUrl() + share.newsId;
				text = url;
				if (!TextUtils.isEmpty(share.shareReason))
					text += context.getString(R.string.kk_room_share_reason) + share.shareReason;
				break;
			// 直播视频分享
			case 12:
				shareText = buildVideoUrl(share);
				text = context.getString(R.string.kk_share_room_screen_record, share.nickname) + " " + shareText;
				break;
			//面部模仿舞视频分享
			case 16:
				shareText = buildDanceUrl(share);
				// When the share comes from ShareFactory.createFaceDanceShare, audioHost holds the
				// formatted face-dance text, so the result is that text, a space and the dance
				// link.
				text = share.audioHost + " " + shareText;
				break;
			default:
				break;
		}
		return text;
	}

	private static String buildAltText(Context context, ShareContent share, MeshowConfig config) {
		String text = null;
		switch (share.shareType) {
			// 空间资料分享
			case 4:
				text = buildNewsUrl(share);
				break;
			// 空间互动分享
			case 8:
				// Returns the static shareText as the last builder left it, which may be null.
				text = shareText;
				break;
			// 分享动态
			case 9:
			case 11:
				// buildNewsUrl matches only shareType 11 here, so shareType 9 gets its fallback
				// download link.
				text = buildNewsUrl(share);
				break;
			// 答题邀请分享
			case 18:
				text = buildAnswerInviteUrl();
				break;
			default:
				break;
		}
		return text;
	}

	// 音频分享
	private static String buildAudioText(Context context, ShareContent share, MeshowConfig config, boolean isAudio) {
		String text = null;
		switch (share.shareType) {
			// 空间资料
			case 4:
				if (isAudio)
					text = String.format(config.getShareQqText());
				else
					text = String.format(config.getShareQqText());
				break;
			// 空间交互
			case 8:
				text = shareTitle;
				break;
			case 9:
			case 11:
				text = share.dynamicHost;
				break;
			case 18:
				text = context.getString(R.string.kk_answer_share_sub_title);
				// The text is the answer sub-title resource, while the invite link goes only into
				// the static shareText, which callers read separately.
				shareText = buildAnswerInviteUrl();
				break;
			// 直播视频分享
			case 12:
				shareText = buildVideoUrl(share);
				if (isAudio)
					text = String.format(config.getShareZoneText(), share.nickname);
				else
					text = String.format(config.getShareQqText());
				break;
			//面部模仿舞视频分享
			case 16:
				// Leaves the text null; the dance link is available only through the static
				// shareText.
				shareText = buildDanceUrl(share);
				break;
			default:
				break;
		}
		return text;
	}

	private static String buildScreenText(Context context, ShareContent share, MeshowConfig config, boolean isComplex) {
		String text = null;
		switch (share.shareType) {
			// 空间资料
			case 4:
				if (isComplex)
					text = String.format(config.getShareQqText());
				else
					text = String.format(config.getShareQqText());
				break;
			// 空间交互
			case 8:
				text = shareTitle;
				break;
			case 9:
			case 11:
				text = share.dynamicHost;
				break;
			case 18:
				text = context.getString(R.string.kk_answer_share_sub_title);
				shareText = buildAnswerInviteUrl();
				break;
			// 直播视频分享
			case 12:
				shareText = buildVideoUrl(share);
				if (isComplex)
					text = context.getString(R.string.kk_share_room_screen_record, share.nickname);
				else
					text = String.format(config.getShareQqText());
				break;
			//面部模仿舞视频分享
			case 16:
				shareText = buildDanceUrl(share);
				break;
			default:
				break;
		}
		return text;
	}

	// 分享url
	public static String buildShareUrl(ShareContent share) {
		String url;
		// shareType 17 gets a fixed dance page link whatever roomId holds; otherwise the room link
		// carries roomId, enterFrom and cid, and sharerId is added only when isLoginRequired is
		// false. Example: roomId 123 and user id 456 with no login required ends in
		// 123?enterFrom=...&cid=70619&sharerId=456.
		if (share.shareType == 17) {
			url = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + "dance?cid=821";
		} else if (CommonSettings.getInstance().isLoginRequired())
			url = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + share.roomId + "?enterFrom=" + CommonUtil.buildChannelPath(null, "share") + "&cid=70619";
		else
			url = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + share.roomId + "?enterFrom=" + CommonUtil.buildChannelPath(null, "share") + "&cid=70619" + "&sharerId="
					+ CommonSettings.getInstance().getUserId();		
		
		return url;
	}

	//录屏后分享
	public static String buildVideoUrl(ShareContent share) {
		// videoKey is concatenated as is, so it must already be URL-safe; w and h carry videoWidth
		// and videoHeight, which stay 0 unless set.
		String url = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + "pl/?video=" + share.videoKey + "&refRoomId=" + share.roomId + "&cid=816" + "&sharerId="
				+ CommonSettings.getInstance().getUserId() + "&w=" + share.videoWidth + "&h=" + share.videoHeight;
		return url;
	}

	//广场舞录屏后分享
	public static String buildDanceUrl(ShareContent share) {
		// Same shape as buildVideoUrl but with cid=821, type=dance and isSharerActor set to true
		// or false from CommonSettings.isActor.
		String url = ServerUrlEnv.KK_H5_SHARE_URL.getUrl() + "pl/?video=" + share.videoKey + "&refRoomId=" + share.roomId + "&cid=821" + "&sharerId="
				+ CommonSettings.getInstance().getUserId() + "&w=" + share.videoWidth + "&h=" + share.videoHeight + "&type=dance"+"&isSharerActor="+(CommonSettings.getInstance().isActor()?"true":"false");
		return url;

	}

	//答题邀请分享
	public static String buildAnswerInviteUrl() {
		// The current user id is appended straight after the ANSWER_SHARE_INVITE base with no
		// separator.
		return ServerUrlEnv.ANSWER_SHARE_INVITE.getUrl() + CommonSettings.getInstance().getUserId();
	}


	//返回进入空间地址url
	public static String buildNewsUrl(ShareContent share) {

		// A null share yields an empty string rather than a link.
		if (share == null) {
			return "";
		}

		if (share.shareType == 11) {

			// EnvConfig.isTest switches between the test server and the public host; the path is
			// news/ followed by newsId.
			if (EnvConfig.isTest) {
				return "http://10.0.1.118:1340/news/" + share.newsId;
			} else {
				return "https://video.example/news/" + share.newsId;
			}
		}else if (share.shareType == 4 && share.mediaId > 0) {

			if (EnvConfig.isTest) {
				return "http://10.0.3.21:1340/" + share.mediaId;
			} else {
				return "https://video.example/" + share.mediaId;
			}
		}

		// Any other share, including shareType 4 with mediaId 0 or below, gets the fixed download
		// link.
		return "https://video.example/download";
	}

}
