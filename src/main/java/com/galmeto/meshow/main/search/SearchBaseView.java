/*
 * Marker view contract adding no members beyond MvpView.
 */
package com.galmeto.meshow.main.search;

import com.galmeto.kkcommon.mvp.MvpView;

public interface SearchBaseView extends MvpView {

}
