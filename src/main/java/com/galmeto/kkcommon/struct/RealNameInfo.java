package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Real name verification data.
 */
public class RealNameInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int familyId;
	public String gender;
	public String identityNumber;
	public String identityPictureBack;
	public String identityPictureFont;
	public String mobile;
	public String operatorId;
	public String qqNumber;
	public String realName;
	public String wechatNumber;
}
