package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of City. Cities sort by id.
 */
public class City implements Serializable, Comparable<City> {
	private static final long serialVersionUID = 1L;

	public int id;
	public int parentId;
	public String name;

	public City(int id, int parentId, String name) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
	}

	@Override
	public int compareTo(City another) {
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}
}
