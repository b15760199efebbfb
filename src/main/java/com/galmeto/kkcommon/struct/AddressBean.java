package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of AddressBean.
 */
public class AddressBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int addressId;

	public int getAddressId() { return addressId; }
}
