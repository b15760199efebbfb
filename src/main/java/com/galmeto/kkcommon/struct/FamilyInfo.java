package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of FamilyInfo.
 */
public class FamilyInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int actorCount;
	public String cornerBackground;
	public String cornerName;
	public int familyId;
	public String familyLeader;
	public String familyName;
	public int memberCount;
	public String posterPath;
	public boolean showCorner;
}
