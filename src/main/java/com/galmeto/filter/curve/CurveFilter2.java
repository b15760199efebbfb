package com.galmeto.filter.curve;

/**
 * Warm tone: lifts red, lowers blue in the mid tones.
 */
public class CurveFilter2 extends ToneCurveFilter {

    public CurveFilter2() {
        super(new int[]{0, 0, 128, 146, 255, 255}, new int[]{0, 0, 128, 132, 255, 255}, new int[]{0, 0, 128, 112, 255, 245});
    }
}
