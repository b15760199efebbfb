package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A courier company code.
 */
public class ExpressCompanyAutoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String comCode;
}
