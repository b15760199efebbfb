/*
 * Builds three kinds of one-to-one IM message and sends each to the peer's C2C conversation
 * through the TIM SDK: a video-end notice, a video-cancel notice and a text prompt. Numeric peer
 * ids become IM account strings through ChatUtils.toImId. Each message goes to
 * ConversationSyncManager as soon as sending starts. On success, the SDK callback syncs again,
 * submits a TargetUserActionTask for the peer and dispatches an app-wide AppMessage so listeners
 * can react.
 */
package com.galmeto.bangim.app.common;

import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.userinfo.EmptyResponseParser;
import com.galmeto.bangim.app.common.userinfo.TargetUserActionTask;
import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

public class VideoCallMessageSender {
    /**
     * 发的是 pushMsgType:videoEnd
     *
     * @param duration 通话时长
     */
    public static void sendVideoEnd(long peer, long duration) {
        DebugLog.info("1v1_OneIMSender", "sendSuccess");
        TIMMessage msg = new TIMMessage();
        // content holds the localized duration text built from formatDurationShort(duration), and
        // pushMsgType marks the message as videoEnd.
        String json = "{\"content\":\"" + CommonUtil.getFormattedString(R.string.kk_video_duration, CommonUtil.formatDurationShort(duration)) + "\",\n" +
                "\"pushMsgType\":\"videoEnd\"}";
        TIMCustomElem elem = new TIMCustomElem();
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        elem.setData(json.getBytes()); //自定义 byte[]
        msg.addElement(elem);
        sendMessage2(peer, msg);
    }

    public static void sendVideoCancel(long peer) {
        DebugLog.info("1v1_OneIMSender", "sendCancel");
        TIMCustomElem elem = new TIMCustomElem();
        // Carries only the type marker and no content field.
        String json = "{\"pushMsgType\":\"videoCancel\"}";
        elem.setData(json.getBytes());
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        sendMessage2(peer, msg);
    }

    /**
     * Sent as a plain text element, unlike the other two, which use custom JSON data.
     */
    public static void sendMissYou(long peer) {
        DebugLog.info("1v1_OneIMSender", "sendMissYou");
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(CommonUtil.getStringRes(R.string.kk_1v1_want_video));
        msg.addElement(elem);
        sendMessage2(peer, msg);
    }

    /**
     * Shared send path: it gets or opens the C2C conversation for the peer, sends the message,
     * then syncs locally.
     */
    private static void sendMessage2(long peer, TIMMessage msg) {
        TIMConversation conversation =
                TIMManager.getInstance().getConversation(
                        TIMConversationType.C2C,    //会话类型：单聊
                        ChatUtils.toImId(peer));   //会话对方用户帐号
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                DebugLog.info("1v1_OneIMSender", "onError");
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                handleSendSuccess(msg);
            }

            public void handleSendSuccess(TIMMessage msg) {
                DebugLog.info("1v1_OneIMSender", "onSuccess");
                ConversationSyncManager.getInstance().syncMessage(null);
                // 刷新私聊会话
                TaskRegistry.getInstance().submit(new TargetUserActionTask(ChatUtils.parseImId(msg.getConversation().getPeer()), new ResultCallback<EmptyResponseParser>() {
                    @Override
                    public void onResult(EmptyResponseParser emptyResponseParser) throws Exception {
                        DebugLog.info("1v1_OneIMSender", "refreshPrivateSession onResponse");
                    }
                }));

                AppMessage appMessage = new AppMessage(-65471, 0L, 0, "", "", null);
                MessageCenter.getInstance().dispatch(appMessage);
            }
        });

        // Runs as soon as sendMessage returns, whatever outcome the callback later reports.
        ConversationSyncManager.getInstance().syncMessage(msg);
    }
}
