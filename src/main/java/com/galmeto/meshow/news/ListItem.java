package com.galmeto.meshow.news;

/**
 * A row payload together with its adapter view type: 0 for message content, 1 for the load-more
 * footer.
 */
public class ListItem<T> {
	public T data;
	public int type;

	public ListItem(T data, int type) {
		this.data = data;
		this.type = type;
	}
}
