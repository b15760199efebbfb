/*
 * Maps a payment amount to a tier section from the bundle's menu list, with the first section as
 * the default tier.
 */
package com.galmeto.fillmoney.newpay;

import com.galmeto.kkcommon.cfg.ConfigBundle;
import com.galmeto.kkcommon.j.SectionInfo;

public class PayTierHelper {

    /**
     * 根据金额寻找所在档次（pageIndex <= 金额 < count）；未命中且金额大于第一档的 pageIndex 时，取最后一个 hasMore 的档次。
     */
    public static SectionInfo findTierForAmount(int amount, ConfigBundle bundle) {
        // A null bundle or a non-positive amount yields null before the menu list is read.
        if (bundle == null || amount <= 0) {
            return null;
        }

        SectionInfo target = null;
        for (SectionInfo section : bundle.getMenuList()) {
            if (section != null && amount >= section.pageIndex && amount < section.count) {
                target = section;
                break;
            }
        }

        if (target == null) {
            SectionInfo firstSection = getDefaultTier(bundle);
            // Trace: sections [0,100) and [100,500) with hasMore, amount 800 misses both ranges,
            // exceeds the first pageIndex 0, and the backward scan returns the second; null
            // entries are skipped in both loops, and a miss at or below the first pageIndex
            // returns null.
            if (firstSection != null && amount > firstSection.pageIndex) {
                for (int i = bundle.getMenuList().size() - 1; i >= 0; --i) {
                    SectionInfo section = bundle.getMenuList().get(i);
                    if (section != null && section.hasMore) {
                        target = section;
                        break;
                    }
                }
            }
        }

        return target;
    }

    public static SectionInfo getDefaultTier(ConfigBundle bundle) {
        // Null for a null bundle or an empty menu list.
        return bundle != null && bundle.getMenuList().size() > 0 ? bundle.getMenuList().get(0) : null;
    }
}
