package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * The lottery of a room, read with Gson.
 */
public class LotteryInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String startIcon;
    public String endIcon;
    public String lotteryContent;
    public String lotteryBannerUrl;
}
