package com.galmeto.filter.curve;

/**
 * Brightens the mid tones evenly on all channels.
 */
public class CurveFilter extends ToneCurveFilter {

    public CurveFilter() {
        super(new int[]{0, 0, 128, 150, 255, 255}, new int[]{0, 0, 128, 150, 255, 255}, new int[]{0, 0, 128, 150, 255, 255});
    }
}
