/*
 * Holds one static base time; offsetFromBase returns that base minus the given pts.
 */
package com.galmeto.audio;

class PtsClock {
    private static long boxidPtsBase;

    public static void setBaseTime(long baseUs ) {
        boxidPtsBase = baseUs;
    }

    public static long offsetFromBase( long ptsUs) {
        return boxidPtsBase - ptsUs;
    }
}
