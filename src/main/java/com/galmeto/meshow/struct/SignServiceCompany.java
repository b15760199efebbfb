/*
 * Response carrying one flag for whether signing succeeded.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

/**
 * desc   : 获取签约状态的返回值
 */
@Keep
public class SignServiceCompany {
    public boolean signResult;//是否签约成功
}
