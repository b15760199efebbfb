/*
 * Serializable record of one performance: a title, a finished flag, and integer start, end and
 * duration values.
 */
package com.galmeto.kkcommon.j;

import java.io.Serializable;

public class RecordInfo implements Serializable {

    private static final long serialVersionUID = -5765748862382219555L;

    public String title; // 表演标题

    public boolean finished; // 是否结束

    public int startTime; // 开始时间

    public int endTime; // 结束时间

    public int duration; // 持续时间
}
