/*
 * Declares the hot list view and a presenter base. Its loadHot forwards to loadHotPage with
 * needLoadOldPlaylist set to false, and subclasses implement the paged request.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.m.BasePresenter;

/**
 * 栏目相关接口
 */
public class HotInterface {

    public interface HotView extends BaseView {
    }

    public static abstract class IModel<V extends MvpView> extends BasePresenter<V> {
        // 加载直播间列表
        public void loadHot(boolean refresh, int page) {
            loadHotPage(refresh, page, false);
        }

        public abstract void loadHotPage(boolean refresh, int page, boolean needLoadOldPlaylist);
    }
}
