package com.galmeto.meshow.struct;

/**
 * Time slot running from start to end, with a status and a label.
 */
public class ScheduleSlot {
    public long startTime;
    public long endTime;
    public int status;
    public String label;
}
