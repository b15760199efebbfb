/*
 * @Keep holder linking an integer icon value to its Android URL.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

@Keep
public class GiftIconInfo{
    private int icon;//图标icon值
    private String android;//	安卓礼物icon的url
}
