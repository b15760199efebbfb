package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of City.
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
}
