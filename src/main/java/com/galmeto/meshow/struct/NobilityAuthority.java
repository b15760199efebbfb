/*
 * One nobility power with an id, name, icon object and description.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class NobilityAuthority {
    public int powerId;
    public String powerName; //权利名称
    public NobilityAuthorityIcon powerIcon; //权利图片
    public String powerDesc; //权利介绍说明
}
