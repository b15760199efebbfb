/*
 * Identity and display record whose id, name and level sit behind plain getters and setters while
 * the other fields are public. No method checks, converts or bounds any value, so callers see
 * exactly what was last stored.
 */
package com.galmeto.kkcommon.struct;

public class IdentityInfo {


	private long id;
	private String name;
	private int level;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int identity;
	public String title;
	public String portrait;
	public int showMoney;
	public int carId;
	public String carName;
	public int carLastDay;
	public int propId;
	public int propLastDay;
}
