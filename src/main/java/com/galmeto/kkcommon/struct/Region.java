/*
 * Mutable rectangle in float coordinates, tagged with an int uid, a sort index that starts at -1
 * and two ratio fields.
 */
package com.galmeto.kkcommon.struct;

public class Region {
	public float x;
	public float y;

	public float width;
	public float height;

	public int uid;
	public int sortIndex = -1;

	/**
	 * Regions with the same uid are equal whatever their bounds; hashCode is derived from uid.
	 */
	public boolean equals(Object o) {
		boolean bRet = false;

		if (o instanceof Region) {
			Region that = (Region) o;
			bRet = (this.uid == that.uid);
		} else {
			// Any argument that is not a Region, null included, falls back to Object identity,
			// which is always false here.
			bRet = super.equals(o);
		}

		return bRet;
	}

	public int hashCode() {
		return uid;
	}

	/**
	 * Shows uid and bounds only; sortIndex and the ratio fields are left out.
	 */
	public String toString() {

		StringBuilder strB = new StringBuilder();
		strB.append("Region: { uid : ").append(uid).append(", x : ").append(x);
		strB.append(", y : ").append(y).append(", w : ").append(width).append(", h : ").append(height).append(" }");
		
		return strB.toString();
	}

	public float topRatio;
	public float widthRatio;
}
