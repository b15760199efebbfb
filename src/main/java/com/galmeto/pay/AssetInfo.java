/*
 * Holds coins and points counts, read from an order response's orderInfo.
 */
package com.galmeto.pay;

public class AssetInfo {

    public int coins;
    public int points;

    public AssetInfo(int coins, int points) {
        this.coins = coins;
        this.points = points;
    }

}
