/*
 * Serializable thumbnail whose title, URL and pixel size are set by the constructor. Width and
 * height can be changed later, but title and URL can only be read.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Thumbnail implements Serializable {
	protected String title;
	protected String url;
	protected int width;
	protected int height;

	public Thumbnail(String title, String url, int width, int height) {
		this.title = title;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public String getTitle() {

		return title;
	}

	public int getWidth() {

		return width;
	}

	public void setWidth(int width) {

		this.width = width;
	}

	public void setHeight(int height) {

		this.height = height;
	}

	public int getHeight() {

		return height;
	}

	public String getUrl() {

		return url;
	}
}
