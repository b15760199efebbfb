package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A common PK between two users.
 */
public class CommonPkInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long pkId;
	public int punishLeftTime;
	public int punishTime;
	public Badge sourceUser;
	public int status;
	public Badge targetUser;
}
