/*
 * Turns claw controls into JSON commands sent over the machine's socket. Each move sends a
 * direction letter and remembers it, so stopMove can send the matching stop code.
 */
package com.galmeto.meshow.room.dollive.machine;

import com.galmeto.kkcommon.net.message.SocketClient;

public class DollCommandThread extends DollMessageThread {

	private String lastDirection;

	public DollCommandThread(SocketClient socket, DollClient client) {
		super(socket, client);
	}

	public void insertCoin() {
		// The coin command carries playRecordId as a numeric extra, and the Coin reply is accepted
		// only if its extra matches this id.
		send(buildMessage("Insert", "", client.getPlayRecordId()));
	}

	/**
	 * 向左
	 */
	public void moveLeft() {
		lastDirection = "l";
		send(buildMessage("Control", "l"));
	}

	/**
	 * 向右
	 */
	public void moveRight() {
		lastDirection = "r";
		send(buildMessage("Control", "r"));
	}

	/**
	 * 向上
	 */
	public void moveUp() {
		lastDirection = "u";
		send(buildMessage("Control", "u"));
	}

	/**
	 * 向下
	 */
	public void moveDown() {
		lastDirection = "d";
		send(buildMessage("Control", "d"));
	}

	/**
	 * 停止移动
	 */
	public void stopMove() {
		// Maps the last direction to its stop code, e.g. after moveLeft it sends data A; with no
		// remembered direction it sends empty data, and clearing lastDirection makes a second stop
		// do the same.
		String stopMsg = "";
		if ("l".equals(lastDirection)) {
			stopMsg = "A";
		} else if ("r".equals(lastDirection)) {
			stopMsg = "D";
		} else if ("u".equals(lastDirection)) {
			stopMsg = "W";
		} else if ("d".equals(lastDirection)) {
			stopMsg = "S";
		}
		send(buildMessage("Control", stopMsg));
		lastDirection = "";
	}

	/**
	 * 拉网
	 */
	public void grab() {
		send(buildMessage("Control", "b"));
	}

	/**
	 * 关闭娃娃机
	 */
	public void close() {
		send(buildMessage("Close", ""));
	}

}
