package com.galmeto.kkcommon.message;

import com.galmeto.kkcommon.event2.AppMessage;

/**
 * The message sent when an upload ends: its type (203 done, 204 failed), the result code and the
 * upload task.
 */
public class UploadResultMsg extends AppMessage {

	public UploadResultMsg(int type, long rc, int lParam, String hParam, String lParamStr, Object task) {
		super(type, rc, lParam, hParam, lParamStr, task);
	}
}
