/*
 * Defines the home screen view, which receives the ordered channel list and a notice once the city
 * is resolved, plus an empty presenter base.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.m.BasePresenter;
import com.galmeto.meshow.struct.SelectItem;

import java.util.List;

/**
 * 栏目相关接口
 */
public class HomeInterface {

    public interface HomeView extends MvpView {
        void showChannels(List<SelectItem> list);
        void onCityResolved();
    }

    public static abstract class IModel<V extends MvpView> extends BasePresenter<V> {
    }
}
