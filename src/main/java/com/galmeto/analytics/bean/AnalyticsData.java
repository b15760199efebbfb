/*
 * Holds one event's type, duration, actor flag and data string; duration starts at -1 and the
 * strings start empty.
 */
package com.galmeto.analytics.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsData {
    private String eventType = "";
    private int duration = -1;
    private int isActor;
    private String data = "";

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public int getIsActor() {
        return isActor;
    }

    public void setIsActor(int isActor) {
        this.isActor = isActor;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Only eventType and data go into the JSON text; duration and isActor are left out, and a
     * JSONException is printed and yields whatever keys were already written.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventType", eventType);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
