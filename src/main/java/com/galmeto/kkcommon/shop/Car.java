/*
 * Plain mount (坐骑) record whose equality compares carId, carType, name and thumb.
 */
package com.galmeto.kkcommon.shop;

/**
 * 坐骑
 */
public class Car {

	public int carId;//坐骑ID
	public int carType;
	public String name;//名称
	public String thumb;//图标
	public String detail;//细节
	public long price;//价格
	public long originalPrice;// 原价
	public long expireTime;//过期时间

	@Override
	public String toString() {
		return "Car:[id=" + carId +",name=" + name + ",thumb=" + thumb + "]";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Car) {
			Car f = (Car) obj;
			// A null name or thumb on this car makes the result false, whatever obj holds.
			return (f.carId == carId && f.carType == carType && name != null && name.equals(f.name) && thumb != null && thumb.equals(f.thumb));
		}
		return false;
	}
	
}
