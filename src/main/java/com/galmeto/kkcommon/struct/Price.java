/*
 * Pairs an amount with a unit code and renders them as display text from string resources; unit
 * defaults to 2.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonUtil;

import java.io.Serializable;

public class Price implements Serializable {
    private static final long serialVersionUID = -5432854068494830697L;

    public long amount;
    public int unit = 2;

    public String getUnitText() {
        // Starts from the minute text, so any unit outside 1 to 4 displays as minutes, the same as
        // the default 2.
        String unitText = CommonUtil.getStringRes(R.string.kk_price_minute);
        switch (unit) {
            case 1:
                unitText = CommonUtil.getStringRes(R.string.kk_price_second);
                break;
            case 2:
                unitText = CommonUtil.getStringRes(R.string.kk_price_minute);
                break;
            case 3:
                unitText = CommonUtil.getStringRes(R.string.kk_price_hour);
                break;
            case 4:
                unitText = CommonUtil.getStringRes(R.string.kk_price_day);
                break;
            default:
                break;
        }

        return unitText;
    }

    public String getPriceText() {
        // Concatenates with no separator: amount 30 with unit 3 gives "30" followed by the
        // kk_price_hour string.
        return amount + getUnitText();
    }
}
