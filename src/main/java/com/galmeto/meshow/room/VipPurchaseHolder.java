/*
 * Merges purchase records into one pending record until it is taken. offer stores the first
 * record; while one is pending, it only raises the count for each later record's divisor. poll
 * returns a copy of the pending record and clears it. PurchaseFactory builds records from a
 * GiftHitMessage, using its win type as the divisor.
 */
package com.galmeto.meshow.room;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.message.GiftHitMessage;

import java.util.HashMap;

/**
 * 保存一条待处理的记录；已有记录时，后续记录只累加其除数出现的次数。
 */
public class VipPurchaseHolder {
    PurchaseRecord pending;

    public static class PurchaseFactory {
        public static PurchaseRecord fromSource(GiftHitMessage hit) {
            return new PurchaseRecord(hit.getGiftName(), hit.giftId, hit.getTotalMoney(), hit.getWinType());
        }
    }

    public static class PurchaseRecord implements Cloneable {
        public String name;
        public int code;
        public long amount;
        public HashMap<Integer, Integer> counts = new HashMap<>();

        public int divisor;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return this.copy();
        }

        /**
         * amount is integer-divided by divisor, so 1000 with divisor 3 gives 333 and a divisor of
         * 0 throws ArithmeticException; counts starts as {divisor: 1}.
         */
        public PurchaseRecord(String name, int code, long amount, int divisor) {
            this.name = name;
            this.code = code;
            this.divisor = divisor;
            this.amount = amount / divisor;
            counts = new HashMap<>();
            increment(divisor); // 加入当前周期
        }

        public void increment(int divisor) {
            int count = 1 + (counts.containsKey(divisor) ? counts.get(divisor) : 0);
            counts.put(divisor, count);
        }

        /**
         * super.clone() is shallow, so the copy shares the same counts map with this record.
         */
        public PurchaseRecord copy() {
            try {
                return (PurchaseRecord) super.clone();
            } catch (CloneNotSupportedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * 没有待处理记录时保存该记录，否则只累加其除数的次数
     */
    public void offer(PurchaseRecord p) {
        // Locks on the class object, so all holders share one lock.
        synchronized (VipPurchaseHolder.class) {
            if (pending == null) {
                pending = p;
            } else {
                pending.increment(p.divisor);
            }
        }
    }

    /**
     * Requires a pending record; with none, pending.copy() throws NullPointerException.
     */
    public PurchaseRecord poll() {
        PurchaseRecord prUpdated = pending.copy();
        pending = null; // poll即清空
        return prUpdated;
    }

    public boolean hasPending() {
        return pending != null;
    }

}
