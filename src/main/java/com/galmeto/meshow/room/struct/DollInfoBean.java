package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * The user's doll-machine counts, read with Gson.
 */
public class DollInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int gameTotalCount;
    public int dollTicketCount;
    public int unExchangeCount;
    public int exchangedCount;

    public int getGameTotalCount() {
        return gameTotalCount;
    }

    public int getDollTicketCount() {
        return dollTicketCount;
    }

    public int getUnExchangeCount() {
        return unExchangeCount;
    }

    public int getExchangedCount() {
        return exchangedCount;
    }
}
