/*
 * Serializable real-name verification record: status, certificate name and number, mobile, failure
 * reason, ID picture status, and electronic contract status and address.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * @类描述： 用户实名信息
 */
@Keep
public class UserVerifyInfo implements Serializable {

    public int userId;

    public int verifyStatus;
    public String certName;
    public String certNo;
    public String verifyMobile;
    public String verifyFailReason;
    public int idPicStatus;
    public int electronicContractStatus;
    public String electronicContractUrl;

}
