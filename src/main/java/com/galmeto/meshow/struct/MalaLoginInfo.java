/*
 * Login response with an error code, a status code, a message and user data. Gson maps the JSON
 * key "m" to phoneNum in the user data.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class MalaLoginInfo {
    public int errcode;
    public int code;
    public String msg;
    public MalaUserInfo data;

    @Keep
    public static class MalaUserInfo implements Serializable {
        @SerializedName("m")
        public String phoneNum;
        public String username;
        public long uid;
    }
}
