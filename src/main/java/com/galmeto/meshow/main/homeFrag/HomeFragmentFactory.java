/*
 * Maps a channel id to the page fragment shown for its home tab: ids -1, 16 and 42 each get their
 * own page type, and any other id gets a generic channel page that also receives the stream
 * source.
 */
package com.galmeto.meshow.main.homeFrag;

import android.support.v4.app.Fragment;

import com.galmeto.meshow.main.homeFrag.channel.ChannelCityFragment;
import com.galmeto.meshow.main.homeFrag.channel.ChannelFragment;
import com.galmeto.meshow.main.homeFrag.channel.HallFragment;
import com.galmeto.meshow.main.homeFrag.channel.HotFragment;
import com.galmeto.meshow.room.struct.StreamInfo;

/**
 * 首页列表的Fragment提供工具类
 */

public class HomeFragmentFactory {
    public static Fragment createFragment(int channelId, StreamInfo.StreamSource streamSource) {
        switch (channelId) {
            case -1:
                return HotFragment.newInstance4(channelId);
            case 16:
                return HallFragment.newInstance5(channelId);
            case 42:
                return ChannelCityFragment.newInstance2(channelId);
            default:
                return ChannelFragment.newInstance3(channelId, streamSource);
        }
    }
}
