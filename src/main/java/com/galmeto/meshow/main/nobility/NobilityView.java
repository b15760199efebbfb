/*
 * Callback that NobilityActivity implements to receive the loaded nobility data.
 */
package com.galmeto.meshow.main.nobility;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.Nobility;

public interface NobilityView extends MvpView{

    void showNobility(Nobility nobility);

}
