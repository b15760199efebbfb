/*
 * Pairs a channel view marker interface with an abstract presenter base. Subclasses of that base
 * implement loading of paged live-room lists by channel type and stream source, and loading of a
 * single section by type.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.m.BasePresenter;
import com.galmeto.meshow.room.struct.StreamInfo;

/**
 * 栏目相关接口
 */
public class ChannelInterface {

    public interface ChannelView extends BaseView {
    }

    public static abstract class IModel<V extends MvpView> extends BasePresenter<V> {
        // 加载直播间列表
        public abstract void loadChannelList(int channelType, StreamInfo.StreamSource source, boolean refresh, int page);
        // 加载一个栏
        public abstract void loadSection(int sectionType, boolean refresh);
    }
}
