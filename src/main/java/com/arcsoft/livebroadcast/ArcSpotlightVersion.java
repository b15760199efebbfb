/*
 * Plain data holder of public version and build fields, with no behaviour.
 */
package com.arcsoft.livebroadcast;

public class ArcSpotlightVersion
{
    public long Build;
    public String BuildDate;
    public long Codebase;
    public String CopyRight;
    public long Major;
    public long Minor;
    public String Version;
}
