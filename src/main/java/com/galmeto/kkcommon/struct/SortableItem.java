package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of SortableItem.
 */
public class SortableItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int rank;
}
