/*
 * Serializable reward group with paging offset and limit, a status and its list of rewards.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;
import java.util.List;

public class RewardGroup implements Serializable {
    private static final long serialVersionUID = -5142735965555923190L;
    public String groupName;
    public int offset;
    public int groupId;
    public int limit;
    public int groupStatus;

    public List<RewardItem> rewards;

    /**
     * Sums rewardCount over every reward, e.g. counts 2 and 3 give 5. A null list gives 0, and a
     * null entry throws NullPointerException.
     */
    public int totalRewardCount() {
        if (rewards != null) {
            int total = 0;
            for (RewardItem item : rewards) {
                total += item.rewardCount;
            }
            return total;
        }
        return 0;
    }
}
