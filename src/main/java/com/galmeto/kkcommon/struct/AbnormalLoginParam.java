package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * The data of a login that needs a verification step.
 */
public class AbnormalLoginParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public String account;
	public boolean auto;
	public int loginType;
	public String password;
	public String phoneNum;
	public long userId;
	public String verifyCode;

	public boolean manual;
}
