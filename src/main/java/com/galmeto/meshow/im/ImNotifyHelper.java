/*
 * Decides which incoming IM messages may raise a notification, building on MessageNotifier. create
 * replaces the static instance on each call. init builds one whose provider returns a fixed title
 * string and the app icon drawable id.
 */
package com.galmeto.meshow.im;

import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.notification.MessageNotifier;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;

public class ImNotifyHelper extends MessageNotifier {
    protected static ImNotifyHelper instance;

    /**
     * Each call overwrites the earlier instance; the provider is attached after construction, not
     * passed to the constructor.
     */
    public static ImNotifyHelper create(final NotificationProvider notifyProvider) {
        instance = new ImNotifyHelper();
        instance.provider = notifyProvider;
        return instance;
    }

    public static void init() {
        create(new NotificationProvider() {
            @Override
            public String getTitle() {
                return "meshow_im_notify";
            }

            @Override
            public int getIconRes() {
                // The icon is looked up by resource name at call time, not by a compiled id.
                return ResUtil.getDrawableId("app_icon");
            }
        });
    }

    @Override
    protected boolean acceptsMessage(UserInfo2 user) {
        // the actor tag is the value checked against 1 below.
        ImLogger.debug("hsw", "notify im user tag=" + user.getActorTag());
        // Any of the three whisper settings lets a message notify: all messages, actors, or users
        // this user follows.
        return CommonSettings.getInstance().isWhisperAll() ||
                (CommonSettings.getInstance().isWhisperActor() && user.getActorTag() == 1) ||
                (CommonSettings.getInstance().isWhisperFollow() && AppSettings.getInstance().isFollowed(user.getUserId()));
    }
}
