package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The selected state of an item.
 */
public class KeyedStateItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public long itemId;
	public boolean selected;
}
