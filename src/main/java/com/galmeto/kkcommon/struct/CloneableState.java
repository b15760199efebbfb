/*
 * Cloneable progress snapshot that adds a sequence number, a size and a rotation to
 * ProgressUpdate. clone delegates to copy, which prints the stack trace and returns null if the
 * superclass clone throws.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class CloneableState extends ProgressUpdate implements Serializable, Cloneable {

    public long sequence;

    public int width;
    public int height;
    public int rotation;

    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public CloneableState copy() {
        CloneableState copy = null;

        try {
            copy = (CloneableState) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }
}
