package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A PK prop effect.
 */
public class PkPropInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long duration;
	public int effectType;
	public int percent;
	public String propName;
}
