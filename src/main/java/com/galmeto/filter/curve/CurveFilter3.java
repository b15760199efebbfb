package com.galmeto.filter.curve;

/**
 * Cool tone: lifts blue, lowers red in the mid tones.
 */
public class CurveFilter3 extends ToneCurveFilter {

    public CurveFilter3() {
        super(new int[]{0, 0, 128, 114, 255, 245}, new int[]{0, 0, 128, 128, 255, 255}, new int[]{0, 0, 128, 148, 255, 255});
    }
}
