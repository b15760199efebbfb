/*
 * Holds an empty abstract presenter base that adds nothing to BasePresenter for its view type.
 */
package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.m.BasePresenter;

public class DemoInterface {

    public static abstract class IModel<V extends MvpView> extends BasePresenter<V> {

    }
}
