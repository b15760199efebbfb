package com.galmeto.meshow.main.homeFrag.i;

import com.galmeto.kkcommon.mvp.MvpView;

/**
 * 通用列表相关接口
 */
public interface BaseView extends MvpView {
}
