package com.galmeto.meshow.room.sns.httpparser;

/**
 * Ordered by period only; price is ignored.
 */
public class MedalPrice implements Comparable {
    public int period;
    public long price;

    public MedalPrice() {
    }

    @Override
    public int compareTo(Object other) {
        return this.comparePeriod((MedalPrice) other);
    }

    /**
     * Returns 0 for equal periods, -1 if this period is smaller and 1 if it is larger.
     */
    public int comparePeriod(MedalPrice other) {
        return (other.period > period) ? -1 : ((other.period == period) ? 0 : 1);
    }
}
