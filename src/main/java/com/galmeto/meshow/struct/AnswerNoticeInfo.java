/*
 * Quiz notice message with the next round time against the server time, posters, bonus, prize
 * amounts, revival count and weekly rank.
 */
package com.galmeto.meshow.struct;

public class AnswerNoticeInfo extends BaseMessage {
    public long nextTime;
    public long systemTime;
    public String activityName;
    public String activityPoster;
    public String activityPosterBig;
    public int bonus;
    public float amount;
    public float totalAmount;
    public int revivalCount;
    public int weeklyRanking;
}
