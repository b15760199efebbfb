package com.galmeto.bangim;

import com.galmeto.bangim.app.common.ChatUtils;

/**
 * Official accounts: user ids up to MAX_OFFICIAL_ID belong to the platform (system notices,
 * customer service) rather than to people, and ImConfig.blockedUserIds are hidden.
 */
public class ImAccountRange {

    public static final long MAX_OFFICIAL_ID = 1000L;

    /** The customer-service account, shown apart from the other conversations. */
    public static final long SPECIAL_ACCOUNT = 4L;

    public static boolean isInRange(long userId) {
        return userId > 0 && userId <= MAX_OFFICIAL_ID;
    }

    public static boolean isSpecialAccount(long userId) {
        return userId == SPECIAL_ACCOUNT;
    }

    public static boolean isBlockedId(String imId) {
        long userId = ChatUtils.parseImId(imId);
        for (long blocked : ImConfig.blockedUserIds) {
            if (blocked == userId) {
                return true;
            }
        }
        return false;
    }
}
