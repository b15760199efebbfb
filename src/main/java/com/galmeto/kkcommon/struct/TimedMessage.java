/*
 * BaseItem with a status and send, read and server times.
 */
package com.galmeto.kkcommon.struct;

public class TimedMessage extends BaseItem {

    public int status3;
    public long sendTime;
    public long readTime;
    public long serverTime;
}
