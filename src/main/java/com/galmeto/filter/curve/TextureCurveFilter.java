package com.galmeto.filter.curve;

/**
 * Strong contrast curve with deeper shadows and brighter highlights.
 */
public class TextureCurveFilter extends ToneCurveFilter {

    public TextureCurveFilter() {
        super(new int[]{0, 0, 48, 24, 128, 128, 208, 232, 255, 255}, new int[]{0, 0, 48, 24, 128, 128, 208, 232, 255, 255}, new int[]{0, 0, 48, 24, 128, 128, 208, 232, 255, 255});
    }
}
