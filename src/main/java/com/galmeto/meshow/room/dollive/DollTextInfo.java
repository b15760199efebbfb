/*
 * Plain holder for three public text values: title, subtitle and detail.
 */
package com.galmeto.meshow.room.dollive;

public class DollTextInfo {
    public String title;
    public String subtitle;
    public String detail;
}
