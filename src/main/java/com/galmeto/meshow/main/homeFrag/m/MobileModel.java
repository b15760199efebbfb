/*
 * Fixes the view type of MobileInterface.IModel to MvpView and adds a TAG holding the simple class
 * name.
 */
package com.galmeto.meshow.main.homeFrag.m;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.main.homeFrag.i.MobileInterface;

public class MobileModel extends MobileInterface.IModel<MvpView> {
    public static final String TAG = MobileModel.class.getSimpleName();
}
