package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Keep stops shrinking from renaming these fields, since the JSON keys must match the field names.
 */
@Keep
public class ActorWithdrawInfo implements Serializable {

    public int payRoll;//0初始化，1已认证， 2 未通过此版本无此值
    public long kBeans;//已有K豆
    public int signStatus;//0 未确签约认证版信息      1 可以进行签约
    public int clientSignStatus;//0 未客户端签约信息 签约信息      1 已确签约认证版信息
    public int signServiceCompany;//后台默认1返回
    public int serviceCompanyId;
    public String serviceCompanyName;
    public boolean showWithdraw;//是否显示提现功能
}
