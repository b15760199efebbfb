/*
 * Describes one activity entry as a task that is never playable and never locked. It carries a
 * status, an icon address, an end time and a title, and the TYPE_ constants name the activity
 * kinds.
 */
package com.galmeto.meshow.struct;

public class ActivityItem extends BaseTask {

    public static int TYPE_ONE = 1; //通用的有标题的活动
    public static int TYPE_TWO = 2; //通用的带有处方红点二维码的活动
    public static int TYPE_THREE = 3; //签到
    public static int TYPE_SIX = 6; //转盘


    public int status;
    public String iconUrl;
    public long endTime;
    public String title;

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }
}
