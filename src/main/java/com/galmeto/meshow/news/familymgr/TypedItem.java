/*
 * Pairs a payload with an int that adapters use as the row's view type.
 */
package com.galmeto.meshow.news.familymgr;

public class TypedItem<T> {

	public T data;
	public int type;

	public TypedItem(T data, int type) {
		this.data = data;
		this.type = type;
	}
}
