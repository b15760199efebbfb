package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of WishGoodsIconBean.
 */
public class WishGoodsIconBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String phone;

	public String getPhone() { return phone; }
}
