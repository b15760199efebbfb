/*
 * Serializable field bag for a named path with an index and four edge values, plus pay-channel
 * fields and three mode numbers.
 */
package com.galmeto.kkcommon.j;

import java.io.Serializable;

public class Config implements Serializable {

    private static final long serialVersionUID = 1015397747277176254L;

    public String name;                 // 名称
    public String path;                 // 路径
    public int index;                   // 序号
    public int left;
    public int top;
    public int right;
    public int bottom;

    // fields of a pay channel entry
    public int type;
    public int priority;
    public String rewardDesc;
    public int moneyLimit;

    /**
     * The mode values 0, 1 and 2 are not final and are not read anywhere in this class.
     */
    public static int MODE_NONE = 0;
    public static int MODE_SINGLE = 1;
    public static int MODE_MULTI = 2;
}
