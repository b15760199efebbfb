/*
 * Concrete presenter with no behaviour beyond BasePresenter, bound to any MvpView.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.i.DemoInterface;

public class DemoModel extends DemoInterface.IModel<MvpView> {

}
