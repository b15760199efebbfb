/*
 * Holds the selectable wish counts and a list of PayConfig entries describing payment modes.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 心愿单支持的付款方式的配置
 */
@Keep
public class WishPayConfigs {
    /**
     * 可选择的心愿数量配置
     */
    public List<Integer> selectWishList;

    /**
     * 各种付款方式有关的配置
     */
    public List<PayConfig> paymentConfigs;

    /**
     * PayConfig is an inner, non-static class, so each instance holds a reference to an enclosing
     * WishPayConfigs, and ordinary code can create one only through an outer instance.
     */
    @Keep
    public class PayConfig {
        /**
         * 付款方式
         */
        public int paymentMode;

        /**
         * 该付款方式的标题
         */
        public String paymentName;

        /**
         * 该付款方式的比率
         */
        public int paymentRate;

        /**
         * 该付款方式下面的文字提示
         */
        public String paymentTip;

        /**
         * 该付款方式的排序
         */
        public int sortIndex;

        /**
         * 每次可选择的最大数量
         */
        public int upLimit;
    }
}
