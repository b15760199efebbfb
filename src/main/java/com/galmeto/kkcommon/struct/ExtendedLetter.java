package com.galmeto.kkcommon.struct;

/**
 * A letter in the message list (type 6): a text message with a note, the link behind its
 * "view more".
 */
public class ExtendedLetter extends TextMessage {

	public String note;
}
