/*
 * Server data for the quiz activity entry and its next start time.
 */
package com.galmeto.meshow.struct;

public class AnswerActivityInfo extends BaseMessage {
    public String activityThumbnail;
    public int bonus;
    /**
     * 0-入口不展示 1-有入口
     */
    public int isShow;
    public String activityPicture;
    public long nextTime;
    public long systemTime;

    /**
     * Only 1 shows the entry; 0 or any other value hides it.
     */
    public boolean isShow() {
        return isShow == 1;
    }
}
