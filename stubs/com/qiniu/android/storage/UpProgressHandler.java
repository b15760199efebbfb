// Stand-in for the Qiniu SDK's UpProgressHandler: told the share of the file sent so far.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** percent runs from 0 to 1. */
    void progress(String key, double percent);
}
