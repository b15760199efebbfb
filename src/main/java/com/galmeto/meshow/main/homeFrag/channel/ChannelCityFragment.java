/*
 * Shows a city channel through the shared channel list. It reloads the first page with a null
 * stream source when refreshData is called, and also when a result with request code 11 and result
 * code 10 comes back.
 */
package com.galmeto.meshow.main.homeFrag.channel;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.meshow.main.homeFrag.BaseHomeFragment;
import com.galmeto.meshow.main.homeFrag.m.ChannelCityModel;

public class ChannelCityFragment extends ChannelBaseFragment<ChannelCityModel> {

    public static BaseHomeFragment newInstance2(int chanel) {
        Bundle bundle = new Bundle();
        // The channel is stored both in the arguments and directly on the field, so the field is
        // set right away.
        bundle.putInt("key_chanel", chanel);
        ChannelCityFragment channelCityFragment = new ChannelCityFragment();
        channelCityFragment.channel = chanel;
        channelCityFragment.setArguments(bundle);
        return channelCityFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImLogger.debug("hsw", "onActivityResult city " + requestCode + ","
                + resultCode);
        if (requestCode == 11
                && resultCode == 10) {
            getPresenter().loadChannelList(channel, null, false, 0);
        }
    }

    public void refreshData() {
        // Does nothing while no presenter is attached.
        if (getPresenter() != null) {
            getPresenter().loadChannelList(channel, null, false, 0);
        }
    }
}
