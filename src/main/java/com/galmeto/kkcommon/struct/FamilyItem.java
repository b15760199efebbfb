package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of FamilyItem.
 */
public class FamilyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int familyId;
}
