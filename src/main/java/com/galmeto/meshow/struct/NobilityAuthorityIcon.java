/*
 * Icon holder for a nobility power, with a single phone field.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class NobilityAuthorityIcon {
    //权利图片
    public String phone;//(保留字段)手机端图标
}
