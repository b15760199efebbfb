/*
 * Three hooks a listener receives: begin, end and cancel.
 */
package com.galmeto.kkcommon.event;

public interface StateListener {
	
	public void onBegin();
	
	public void onEnd();
	
	public void onCancel();

}
