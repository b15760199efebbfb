package com.galmeto.meshow.struct;

/**
 * One price entry of a guard level: the period in days, the extra days given with it, the
 * original price and the price now asked.
 */
public class LevelProgress {
    private int days;
    private int extraDays;
    private int orgPrice;
    private int price;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getExtraDays() {
        return extraDays;
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }

    /**
     * The original price can be set but there is no getter for it.
     */
    public void setOrgPrice(int orgPrice) {
        this.orgPrice = orgPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
