/*
 * Rule: type 3 selects day windows, 2 hour windows, others none; multiplier counts window units.
 */
package com.galmeto.kkcommon.useraction;

public class ScoreRule {

    public int type;

    public ScoreRule(int type, int multiplier) {
        this.type = type;
        this.multiplier = multiplier;
    }

    public int multiplier;
}
