/*
 * Mutable integer point; x and y are both 0 when created.
 */
package com.galmeto.kkcommon.struct;

public class Point2 {

    public int x;
    public int y;
}
