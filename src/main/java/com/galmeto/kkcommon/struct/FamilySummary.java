package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of FamilySummary.
 */
public class FamilySummary implements Serializable {
	private static final long serialVersionUID = 1L;

	public int actorNum;
	public String cornerColor;
	public String cornerText;
	public int familyId;
	public String familyName;
	public boolean hasCorner;
	public String leaderName;
	public int memberNum;
	public String posterUrl;
}
