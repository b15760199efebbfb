/*
 * Holds a result code, a message and a failure flag, initially false.
 */
package com.galmeto.meshow.push.struct;

public class CdnLine {
    public int code;
    public String message;
    public boolean failed = false;
}
