/*
 * Nobility image pair; Gson maps the JSON keys phone_large and phone_small to large and small.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NobilityIcon {
    //贵族图片
    @SerializedName("phone_large")
    public String large;
    @SerializedName("phone_small")
    public String small;
}
