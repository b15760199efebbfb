package com.megvii.zhimasdk.support.text;

import java.io.Serializable;

/**
 * 可自动增长的字符缓冲区
 */
public final class GrowableCharBuffer implements Serializable {

	/**
	 * 默认 buffer
	 */
	private char[] buffer;

	/**
	 * buffer中字符的个数
	 */
	private int count;

	/** 构造可设置默认大小的 buffer */
	public GrowableCharBuffer(int capacity) {
		ArgumentChecks.check(capacity, "Buffer capacity");
		this.buffer = new char[capacity];
	}

	/** 扩展当前 buffer */
	private void grow(int expandedCapacity) {
		// Doubling keeps repeated appends cheap; the max covers a single append larger than
		// double. Example: length 4 and 11 needed gives 11, 7 needed gives 8.
		char[] newBuffer = new char[Math.max(buffer.length << 1,
				expandedCapacity)];
		// Only the first count chars are live, so nothing past count is copied.
		System.arraycopy(this.buffer, 0, newBuffer, 0, this.count);
		this.buffer = newBuffer;
	}

	/** 向 Buffer 中追加 字符串 */
	public void append(String string) {
		if (string == null) {
			// A null string is stored as the four letters "null", matching StringBuilder.
			string = "null";
		}
		int stringlen = string.length();
		int newCount = this.count + stringlen;
		// The check uses the needed total, so the array grows only when the new chars would not
		// fit.
		if (newCount > this.buffer.length) {
			grow(newCount);
		}
		string.getChars(0, stringlen, this.buffer, this.count);
		this.count = newCount;
	}

	/** 向 Buffer 中追加 字符 */
	public void append(char ch) {
		int newCount = this.count + 1;
		if (newCount > this.buffer.length) {
			grow(newCount);
		}
		this.buffer[this.count] = ch;
		this.count = newCount;
	}

	/** 清空 */
	public void reset() {
		// Old chars stay in the array and are overwritten by later appends, and the capacity is
		// kept.
		count = 0;
	}

	/**
	 * Ensures at least freeCapacity free slots beyond count; zero or negative requests do nothing.
	 */
	public void ensureCapacity(int freeCapacity) {
		// If the freeCapacity is already satisfied, we have nothing to do
		if (freeCapacity > 0
				&& freeCapacity > (this.buffer.length - this.count)) {
			// we compute the total required capacity
			freeCapacity = this.count + freeCapacity;
			grow(freeCapacity);
		}
	}

	@Override
	public String toString() {
		// Only the first count chars form the text; anything past them is stale.
		return new String(this.buffer, 0, this.count);
	}

}
