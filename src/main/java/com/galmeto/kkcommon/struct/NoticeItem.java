package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A notice entry with its resource folder key.
 */
public class NoticeItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int flags;
	public long id;

	public String dirKey;

	public String getDirKey() { return dirKey; }
}
