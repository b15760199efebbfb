/*
 * Plain public-field record of code, counts, ratio and weight with no behavior.
 */
package com.galmeto.kkcommon.struct;

public class SimpleStat {
	public int code;
	public String name;
	public int level;
	public int index;
	
	public int count;
	
	public float ratio;
	public float weight;
	
	
}
