/*
 * Carries one event through MessageCenter: a type code, a result code rc, an int and two string
 * parameters, and any payload. All of these are set only by the constructors and read through
 * getters, and a second set of getters returns the same fields under other names.
 */
package com.galmeto.kkcommon.event2;

public class AppMessage {

	private int messageType;
	private long rc;
	private int lParam;

	private String hParam;
	private String lParamStr;
	private boolean flagged;
	private Object data;

	/**
	 * Copies every field except flagged, which stays false in the copy; data and the strings are
	 * shared by reference.
	 */
	public AppMessage(AppMessage msg) {
		messageType = msg.messageType;
		rc = msg.rc;
		lParam = msg.lParam;
		hParam = msg.hParam;
		lParamStr = msg.lParamStr;
		data = msg.data;
	}

	/**
	 * Only the type is set; rc and lParam stay 0 and the references stay null.
	 */
	public AppMessage(int msgType) {
		messageType = msgType;
	}

	public AppMessage(int iMessageType, long lRc, int iLParam,
					  String sHParam, String sLParam, Object objData) {
		this.messageType = iMessageType;
		rc = lRc;
		this.lParam = iLParam;
		this.hParam = sHParam;
		this.lParamStr = sLParam;
		this.data = objData;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getRc() {
		return rc;
	}

	public int getLParam() {
		return lParam;
	}

	public String getHParam() {
		return hParam;
	}

	public String getLParamStr() {
		return lParamStr;
	}

	public Object getData() {
		return data;
	}

	// The same values under the names some screens read.

	public int getType() {
		return messageType;
	}

	public long getErrorCode() {
		return rc;
	}

	public int getParam() {
		return lParam;
	}

	public String getHParamStr() {
		return hParam;
	}

	public Object getObject() {
		return data;
	}

	@Override
	public String toString() {
		return "AppMessage [mMessageType=" + messageType + ", rc=" + rc
				+ ", miLParam=" + lParam + ", mstrHParam=" + hParam
				+ ", mstrLParam=" + lParamStr + ", mData=" + data
				+ flagged + "]";
	}

}
