/*
 * Creates a channel fragment that shows the shared channel list for a given stream source.
 * newInstance3 stores the channel and the stream source in the arguments and also sets them on the
 * fields that the base class passes with each page request.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.os.Bundle;

import com.galmeto.meshow.main.homeFrag.BaseHomeFragment;
import com.galmeto.meshow.main.homeFrag.i.ChannelInterface;
import com.galmeto.meshow.main.homeFrag.m.ChannelModel;
import com.galmeto.meshow.room.struct.StreamInfo;

public class ChannelFragment extends ChannelBaseFragment<ChannelModel> implements ChannelInterface.ChannelView {

    public static BaseHomeFragment newInstance3(int chanel, StreamInfo.StreamSource cdnInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_chanel", chanel);
        bundle.putSerializable("key_cdn", cdnInfo);
        ChannelFragment channelFragment = new ChannelFragment();
        channelFragment.channel = chanel;
        channelFragment.cdnInfo = cdnInfo;
        channelFragment.setArguments(bundle);
        return channelFragment;
    }

}
