package com.galmeto.meshow.room.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Courier companies guessed from a waybill number.
 */
public class ExpressCompanyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<ExpressCompanyAutoBean> auto;
}
