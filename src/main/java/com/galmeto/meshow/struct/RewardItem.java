/*
 * Serializable reward entry with an id, name and count; RewardGroup sums the counts.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class RewardItem implements Serializable {
    private static final long serialVersionUID = -6553854853331049506L;
    public int rewardId;
    public String rewardName;

    public int rewardCount;
}
