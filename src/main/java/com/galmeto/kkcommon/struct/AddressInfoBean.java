package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of AddressInfoBean.
 */
public class AddressInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int addressId;
	public String consigneeMobile;
	public String consigneeName;
	public String detailAddress;

	public int getAddressId() { return addressId; }
	public String getConsigneeMobile() { return consigneeMobile; }
	public String getConsigneeName() { return consigneeName; }
	public String getDetailAddress() { return detailAddress; }
	public void setAddressId(int addressId) { this.addressId = addressId; }
	public void setConsigneeMobile(String consigneeMobile) { this.consigneeMobile = consigneeMobile; }
	public void setConsigneeName(String consigneeName) { this.consigneeName = consigneeName; }
	public void setDetailAddress(String detailAddress) { this.detailAddress = detailAddress; }
}
