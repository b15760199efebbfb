package com.galmeto.filter.curve;

/**
 * Faded film: raised blacks and softened whites.
 */
public class ToneCurveFilter2 extends ToneCurveFilter {

    public ToneCurveFilter2() {
        super(new int[]{0, 30, 128, 135, 255, 230}, new int[]{0, 28, 128, 132, 255, 230}, new int[]{0, 36, 128, 128, 255, 220});
    }
}
