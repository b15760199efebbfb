/*
 * Quiz room message giving the next round time, the server time, posters, and the live and node
 * addresses.
 */
package com.galmeto.meshow.struct;

public class AnswerRoomInfo extends BaseMessage {
    public long nextTime;
    public long systemTime;
    public String activityName;
    public String activityPoster;
    public String activityPosterBig;
    public String liveAddress;
    public String nodeAddress;
}
