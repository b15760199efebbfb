/*
 * Keeps one media player and one FeedInfo in static state so a feed item can keep playing after
 * its screen is left, and announces the start and end of that playback through TaskManager events.
 * The first startBackPlay adopts the player, strips its old listeners and installs a shared
 * completion listener, so the end of playback runs checkAndCloseBackPlay. releasePlayer clears the
 * player, the item and all flags together. resume hands the item and position to a
 * DynamicPlayLauncher and detaches the completion listener, but keeps the player held. Every
 * member is static, so all callers share one session.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;

import tv.danmaku.ijk.media.player.KkIMediaPlayer;

/**
 * 后台播放控制类
 */
public class BackPlayControl {
    private static KkIMediaPlayer playerInstance;
    /**
     * Set once sendPlayingEvent has dispatched the playing event, so a repeated startBackPlay
     * doesn't announce again; releasePlayer and resume clear it.
     */
    private static boolean notified;
    private static boolean backPlayActive;
    private static FeedInfo playingItem;
    /**
     * Created lazily by getCompletionListener and reused, so the same instance is set on every
     * start.
     */
    private static KkIMediaPlayer.OnCompletionListener completionListener;
    //为true时跳过下一次关闭
    private static boolean skipNextClose;

    /**
     * 开始后台播放，保存播放器和当前动态
     */
    public static void startBackPlay(KkIMediaPlayer player, FeedInfo info) {
        if (player == null || info == null) {
            return;
        }

        // With a player already held, the passed player and info are not adopted. Only the active
        // flag and completion listener are restored, as needed after resume, which keeps the
        // player but clears both; the event is resent if notified was reset.
        if (playerInstance != null) {
            backPlayActive = true;
            playerInstance.setOnCompletionListener(getCompletionListener());
            if (!notified) {
                sendPlayingEvent(info);
            }
        } else {
            DebugLog.info("AudioBackPlayControl", "backPlay");

            backPlayActive = true;
            playerInstance = player;
            // Listeners from the previous owner are cleared so its callbacks stop firing on this
            // player; the completion listener is cleared here and then replaced by the shared one
            // below.
            playerInstance.setOnPreparedListener(null);
            playerInstance.setOnVideoSizeChangedListener(null);
            playerInstance.setOnCompletionListener(null);
            playerInstance.setOnErrorListener(null);
            playerInstance.setOnInfoListener(null);
            playerInstance.setOnBufferingUpdateListener(null);
            playerInstance.setOnCompletionListener(getCompletionListener());
            playingItem = info;
            //播放信息
            sendPlayingEvent(playingItem);
            // With the ignore flag set, the next checkAndCloseBackPlay call is swallowed, and
            // event id -65463 is delivered to "BackPlayingMgr".
            if (AppSettings.getInstance().isIgnoreFlag()) {
                skipNextClose = true;
                TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65463;
                    }
                });
            }
        }
    }

    /**
     * 发送音频播放信息
     */
    private static void sendPlayingEvent(final FeedInfo info) {
        // The request carries the FeedInfo inside a ParseResult, and getResult builds a fresh one
        // on each call.
        TaskManager.getInstance().dispatchEvent(new BaseRequest(){
            @Override
            public BaseParser getResult() {
                return createParseResult();
            }

            @Override
            public int getId() {
                return -65424;
            }

            @Override
            public ParseResult createParseResult() {
                ParseResult ret = new ParseResult();
                ret.setData(info);
                return ret;
            }
        });

        notified = true;
    }

    private static KkIMediaPlayer.OnCompletionListener getCompletionListener() {
        if (completionListener == null) {
            completionListener = new KkIMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(KkIMediaPlayer mp) {
                    //播放完关闭
                    checkAndCloseBackPlay();
                }
            };
        }
        return completionListener;
    }

    public static boolean isBackPlaying() {
        return backPlayActive;
    }

    //获取播放器实例
    public static KkIMediaPlayer getBackPlayer() {
        return playerInstance;
    }

    public static boolean isIdle() {
        return (playerInstance == null);
    }

    //关闭后台播放
    public static void checkAndCloseBackPlay() {
        // The skip flag is consumed here: one close call resets it and does nothing else, and the
        // next call closes. For example, after a start with the ignore flag, the first completion
        // leaves playback running.
        DebugLog.info("AudioBackPlayControl", "checkAndCloseBackPlay");
        if (!skipNextClose) {
            // Release and the hide event happen only while a player is held, so an idle call
            // dispatches nothing.
            if (!isIdle()) {
                //清除标签，释放播放器资源
                stopPlay();
                //隐藏播放信息,向所有关注者发送事件
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65423;
                    }
                });
            }
        } else {
            skipNextClose = false;
        }
    }

    /**
     * 后台播放的是该FeedInfo时关闭
     */
    public static void closeIfSameItem(FeedInfo info) {
        if (isSameItem(info)) {
            checkAndCloseBackPlay();
        }
    }

    /**
     * 后台播放的是否是该FeedInfo
     */
    public static boolean isSameItem(FeedInfo info) {
        // Items are matched by timestamp alone; null on either side gives false, as does an idle
        // control, since releasePlayer nulls playingItem.
        return playingItem != null && info != null && playingItem.timestamp == info.timestamp;
    }

    //停止播放
    public static void stopPlay(){
        DebugLog.info("AudioBackPlayControl", "stopPlay");
        releasePlayer();
    }

    public static void releasePlayer() {
        if (playerInstance != null) {
            // The item is cleared only together with the player, while the three flags below reset
            // even when nothing was held.
            playerInstance.release();
            playerInstance = null;
            playingItem = null;
        }
        backPlayActive = false;
        notified = false;
        skipNextClose = false;
    }

    //恢复前台播放
    public static void resume(Context context) {
        DebugLog.info("AudioBackPlayControl", "resume");
        backPlayActive = false;
        // Requires a held player, since playerInstance is dereferenced here; the launcher gets the
        // item and the current position so the foreground screen can continue from there.
        new DynamicPlayLauncher(context, null).setPlayInfo(null, playingItem, playerInstance.getCurrentPosition()).launch();
        playerInstance.setOnCompletionListener(null);
        // Sends the same event id that checkAndCloseBackPlay sends after releasing, but here the
        // player stays held.
        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
            @Override
            public int getId() {
                return -65423;
            }
        });
        notified = false;
    }
}
