/*
 * Shows live chat, gift and notice messages as scrolling danmaku over the landscape room. The
 * constructor configures a DanmakuContext and prepares the view with a parser that yields an empty
 * list, so every danmaku comes from live calls. The public show methods build a content string,
 * and addDanmaku filters it and styles it through obtainDanmaku. postDanmaku then hands it to a
 * handler that adds it to the view. Lifecycle calls pause, start or resume the view, and
 * onDestroy2 releases it.
 */
package com.galmeto.meshow.room.UI.hori;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.room.gift.GiftPlayer;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.io.InputStream;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.cocos2dx.lib.GiftAnimationType;

public class DanmakuManager extends BaseRoomPresenter implements RoomEventListener.VisibilityListener {
    private Context context;
    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private String tag = DanmakuManager.class.getSimpleName();
    private BaseDanmakuParser parser;
    private static final int textColor = Color.parseColor("");

    public DanmakuManager(Context context, DanmakuView danmakuView) {
        this.context = context;
        this.danmakuView = danmakuView;
        // 配置弹幕样式、速度和缓存
        danmakuContext = DanmakuContext.create();
        // Duplicate merging is off, -1 is passed as the on-screen maximum, and scrolling runs at
        // 1.2 times the base speed. The spanned stuffer gets a proxy whose callbacks do nothing.
        danmakuContext.setDanmakuStyle(2, new float[]{3.0F}).setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(-1).setScrollSpeedFactor(1.2F)
                .setCacheStuffer(new SpannedCacheStuffer(), emptyListener);

        parser = createParser(null);
        danmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void prepared() {

            }

            @Override
            public void drawingFinished() {
                // Each time the view reports that drawing has finished, everything still on screen
                // is cleared.
                DanmakuManager.this.danmakuView.clearDanmakusOnScreen();
            }
        });
        danmakuView.prepare(parser, danmakuContext);
        danmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * 弹幕内容转换
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        // Either branch yields a parser whose parse returns a new, empty Danmakus.
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return createSettings();
                }

                protected Danmakus createSettings() {
                    return new Danmakus();
                }
            };
        } else {
            return new BaseDanmakuParser() {
                @Override
                protected IDanmakus parse() {
                    return createSettings();
                }

                protected Danmakus createSettings() {
                    return new Danmakus();
                }
            };
        }
    }

    public void resume() {
        danmakuView.resume();
    }

    public void pause() {
        danmakuView.pause();
    }

    /**
     * 显示聊天弹幕
     */
    public void showChatMessage(ChatMessageParser2 message) {
        //判断svip表情
        if (message.isSvipEmotion()) {
            return;
        }
        // Messages without a sender are dropped. Emoticons are stripped first, and nothing is
        // shown if the remaining text or the sender's nickname is empty.
        RoomMember roomMember = message.getSenderUser();
        if (roomMember != null) {
            String content = EmoManager.getStatic(context).removeEmo(message.getContent());
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(roomMember.getNickname())) {
                String nickname = roomMember.getNickname();
                // Nicknames longer than 4 characters keep only their first and last two: "abcdefg"
                // becomes "ab...fg"; names of 4 or fewer characters stay whole.
                if (nickname != null && nickname.length() > 4) {
                    nickname = nickname.substring(0, 2) + "..." + nickname.subSequence(nickname.length() - 2, nickname.length());
                }
                showDanmaku(roomMember.getUserId(), nickname + "", content);
            }
        }
    }


    /**
     * 当有用户送出礼物时，发送提示语
     */
    public void showGiftMessage(GiftMessageParser2 giftMessage, long selfId) {
        // 检查礼物是否高级的
        int luxury = giftMessage.getLuxury();
        giftMessage.getGiftCount();
        // Gifts with this one id return at once, so giftFogi is false everywhere below.
        boolean giftFogi = (giftMessage.getGiftId() == 40000404) ? true : false;
        if (giftFogi) {
            return;
        }
        String content = null;
        RoomMember senderMember = giftMessage.getSenderInfo();
        RoomMember receiverMember = giftMessage.getReceiverInfo();
        // 换行判断要发送礼物的是否是自己，如果是自己显示X X 送出 X X，否则就是 X 送给 XXXX  X X
        if (receiverMember.getUserId() == selfId) {
            content = senderMember.getNickname() + ResUtil.getStringById(R.string.kk_send_out) + giftMessage.getGiftCount() + giftMessage.getUnit() + giftMessage.getGiftName();
        } else {
            content = senderMember.getNickname() + ResUtil.getStringById(R.string.kk_send_to) + receiverMember.getNickname() + giftMessage.getGiftCount() + giftMessage.getUnit() + giftMessage.getGiftName();
        }
        // 是否是动漫礼物，打开sd卡动漫礼物与是礼物名不为空才不显示
        if (!giftFogi && CommonSettings.getInstance().isRoomAnimGift()
                && CommonUtil.isSdCardMounted()) {

            GiftAnimationType giftAnimType = GiftPlayer.typeFromCode(luxury);
            if (giftMessage.getDisplayName() != null && giftAnimType != GiftAnimationType.UNKNOWN) {
            } else {
                //自己发送的礼物也提示在控制层
                if (senderMember.getUserId() == CommonSettings.getInstance().getProfileC()) {
                    showGiftDanmaku(senderMember.getUserId(), null);
                }
            }
        } else {
            // With the setting off or no storage mounted, each gift's built text is shown as a
            // gift danmaku.
            showGiftDanmaku(senderMember.getUserId(), content);
        }
    }

    /**
     * 显示通知的聊天弹幕
     */
    public void showNoticeMessage(GiftSendParser message) {
        String content = message.getContent();
        String nickname = message.getSenderNickname();
        // Uses the same nickname shortening as chat messages.
        if (nickname != null && nickname.length() > 4) {
            nickname = nickname.substring(0, 2) + "..." + nickname.subSequence(nickname.length() - 2, nickname.length());
        }
        showDanmaku(message.getSenderId(), nickname + "", content);
    }

    /**
     * Selects the text color in obtainDanmaku.
     */
    public enum DanmakuType {
        GIFT,    // 礼物弹幕
        CHAT     // 文字弹幕
    }

    /**
     * 添加弹幕文字
     */
    public void showDanmaku(long userId, String nickname, String content) {
        // Chat messages and notices come in here, and their danmaku use chat colors.
        addDanmaku(userId, nickname, content, DanmakuType.CHAT);
    }

    /**
     * 创建弹幕
     */
    private void addDanmaku(long userId, String nickname, String content, DanmakuType type) {
        // Nothing is added while the view is not on screen or the content is empty.
        if (danmakuView.isShown() && !TextUtils.isEmpty(content)) {
            BaseDanmaku danmaku = obtainDanmaku(userId, type);
            if (danmaku != null) {
                DebugLog.info(tag, "gift text color 2 = right??" + (danmaku.textColor == context.getResources().getColor(R.color.kk_danma_game_gift_text_color) ? "true" : " false"));
                danmaku.text = content;
                postDanmaku(danmaku);
            }

        }

    }

    /**
     * 发送弹幕
     */
    private void postDanmaku(BaseDanmaku danmaku) {
        Message message;
        // The danmaku goes through the handler instead of being added directly, so the view is
        // updated on the handler's looper thread.
        if (danmaku != null) {
            message = handler.obtainMessage(1);
            message.obj = danmaku;
            handler.sendMessage(message);
        }
    }


    /**
     * 生成一条弹幕并设置样式
     *
     * @return 返回一个弹幕
     */
    private BaseDanmaku obtainDanmaku(long userId, DanmakuType type) {
        // Type code 1 is passed to the context's factory; a null result means no danmaku is added.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null) {
            return null;
        }
        //设置的文字颜色，如果是自己发送的，则和其他人不一致
        if (type == DanmakuType.CHAT) {
            if (userId == CommonSettings.getInstance().getProfileC()) {
                danmaku.textColor = context.getResources().getColor(R.color.kk_danma_my_text_color);
            } else {
                danmaku.textColor = context.getResources().getColor(R.color.kk_background_white);
            }
        } else if (type == DanmakuType.GIFT) {
            danmaku.textColor = context.getResources().getColor(R.color.kk_danma_game_gift_text_color);
            DebugLog.info(tag, "gift text color 1 = right??" + (danmaku.textColor == context.getResources().getColor(R.color.kk_danma_game_gift_text_color) ? "true" : " false"));
        }
        danmaku.padding = 15;
        danmaku.priority = 1;
        // The danmaku is scheduled 200 ms after the view's current time so it enters just after
        // now, and isLive marks it as live content.
        danmaku.setTime(danmakuView.getCurrentTime() + 200);
        danmaku.isLive = true;
        // 18 sp is converted to pixels for this device.
        danmaku.textSize = CommonUtil.spToPx(context, 18);

        //取得颜色
        danmaku.textShadowColor = context.getResources().getColor(R.color.kk_danma_my_text_alpha);
        danmaku.underlineColor = 0;
        return danmaku;
    }

    /**
     * 显示礼物弹幕
     */
    public void showGiftDanmaku(long userId, String content) {
        addDanmaku(userId, null, content, DanmakuType.GIFT);
    }

    /**
     * 弹幕和发送消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null && msg.obj instanceof BaseDanmaku) {
                        DebugLog.debug(tag, "handler view add danmaku");
                    }
                    danmakuView.addDanmaku((BaseDanmaku) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 空监听器
     */
    private BaseCacheStuffer.Proxy emptyListener = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // The view is released and nulled, then queued danmaku messages are dropped.
        releaseDanmakuView();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNewRoom(GiftBundle mBundle) {
    }

    public void onStart() {
        resumeIfPrepared();
    }

    @Override
    public void onHide() {
        // The null check is needed because onDestroy2 nulls the view.
        if (danmakuView != null) {
            pause();
        }
    }

    @Override
    public void onShow() {
        start();
    }

    /**
     * 释放弹幕控件
     */
    private void releaseDanmakuView() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    public void start() {
        // start and resumeIfPrepared act only on a prepared view, and resume also requires the
        // view to be paused.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.start();
        }
    }

    public void resumeIfPrepared() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }
}
