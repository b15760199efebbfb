package com.galmeto.meshow.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kkcommon.struct.FeedInfo;

/**
 * 回到前台播放：打开动态详情页继续播放指定的动态。
 * The play position goes into FeedInfo.createTime, as DynamicContentView.playVideo does, and the
 * detail page reuses the background player when it holds the same item.
 */
public class DynamicPlayLauncher {

    private final Context context;
    private final Bundle extras;
    private FeedInfo playItem;

    /**
     * @param extras extra values for the launch intent, or null
     */
    public DynamicPlayLauncher(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    /**
     * @param player   the view that was playing the item, or null; it is paused first
     * @param item     the dynamic to play
     * @param position the play position in ms
     */
    public DynamicPlayLauncher setPlayInfo(TextureVideoPlayer player, FeedInfo item, long position) {
        if (player != null) {
            player.pause();
        }
        playItem = item;
        if (playItem != null) {
            playItem.createTime = position;
        }
        return this;
    }

    /**
     * Opens the detail page; nothing happens without a context or an item.
     */
    public void launch() {
        if (context == null || playItem == null) {
            return;
        }
        Intent intent = new Intent(context, DynamicBlankActivity.class);
        intent.putExtra("key_usernews", playItem);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
