/*
 * A message entry in the task list that is always locked and never playable; isPremium reports
 * whether userType is 2.
 */
package com.galmeto.meshow.struct;

public class MessageItem extends BaseTask {
    public String content;
    /**
     * userType 1 - 用户 2： 好主播
     */
    public int userType;
    public int messageId;
    public long sendTime;

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    //true = 好主播，false = 用户
    public boolean isPremium() {
        return userType == 2;
    }
}
