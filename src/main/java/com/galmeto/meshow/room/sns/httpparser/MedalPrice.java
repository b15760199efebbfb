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
     * Never returns 0: equal periods give 1, so the order of ties is not stable and the contract
     * with compareTo is broken.
     */
    public int comparePeriod(MedalPrice other) {
        return (other.period > period) ? -1 : 1;
    }
}
