/*
 * Serializable record of one activity: title, cover, link, status, start time and priority, with
 * no logic.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class ActivityInfo implements Serializable {

    private static final long serialVersionUID = -9156141117630508636L;

    public String title;
    public String cover;
    public String link;
    public int status;
    public long startTime;
    public int priority;

}
