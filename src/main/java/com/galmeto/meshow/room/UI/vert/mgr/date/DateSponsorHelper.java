/*
 * Holds one sponsor record in a static field and answers questions about it: whether a user or the
 * current user is the sponsor, the sponsor id and name, the sponsor type, and the remaining time
 * as display text. setSponsor and clearSponsor are the only writers. Every reader treats a null
 * record as no sponsor and falls back to 0, "" or false.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.TimedStats;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class DateSponsorHelper {
    /**
     * Static, so one value is shared by all callers; null means no sponsor.
     */
    private static TimedStats sponsor;

    public static void setSponsor(TimedStats sponsor) {
        DateSponsorHelper.sponsor = sponsor;
    }

    public static TimedStats getSponsor() {
        return sponsor;
    }

    public static boolean isSelfSponsor() {
        return isSponsorUser(CommonSettings.getInstance().getUserId());
    }

    public static boolean isSponsorUser(long uId) {
        return sponsor != null && uId == sponsor.getUserId();
    }

    public static long getSponsorId() {
        return sponsor != null ? sponsor.getUserId() : 0;
    }

    public static String getSponsorName() {
        return sponsor != null ? sponsor.getNickName() : "";
    }

    public static String getLeftTimeText() {
        if (sponsor != null) {
            long tickCount = System.currentTimeMillis();
            // expireTime2 is taken as a millisecond time and lastSeenTime as seconds; with
            // lastSeenTime 600 and 90,500 ms elapsed, the long division gives 90 and 510 seconds
            // remain.
            double leftTime = sponsor.lastSeenTime - (tickCount - sponsor.expireTime2) / 1000;
            return formatLeftTime(leftTime);
        }
        return "0";
    }

    public static String formatLeftTime(double leftTime) {
        // Zero or negative remaining time still reads as less than one minute.
        if (leftTime <= 0) {
            return CommonUtil.getStringRes(R.string.kk_date_sponsor_left_less) + 1 + CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_minute);
        } else if (leftTime >= 24 * 3600) {
            // Days round down, so 100,000 s shows 1 day.
            long day = (long) (leftTime / (24 * 3600));
            return CommonUtil.getStringRes(R.string.kk_date_sponsor_left) + day + CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_one_day);
        } else if (leftTime >= 3600) {
            // Hours round up, so 3,601 s shows 2 hours.
            long hour = (long) Math.ceil(leftTime / 3600);
            return CommonUtil.getStringRes(R.string.kk_date_sponsor_left_less) + hour + CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_hour);
        } else {
            // Minutes round up, so 61 s shows 2 minutes.
            return CommonUtil.getStringRes(R.string.kk_date_sponsor_left_less) + (long) Math.ceil(leftTime / 60.0) + CommonUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_minute);
        }
    }

    public static boolean isSponsorType(int type) {
       return sponsor != null && sponsor.type == type;
    }

    public static boolean isSponsorEmpty() {
        // Unlike hasSponsor, a record whose user id is zero or less also counts as empty.
        return sponsor == null || sponsor.getUserId() <= 0;
    }

    public static boolean hasSponsor() {
        return sponsor != null;
    }

    public static void clearSponsor() {
        sponsor = null;
    }


}
