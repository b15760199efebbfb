/*
 * Plain chat message: sender id and nickname, text, send time, and a list of ExtendedRoomNode
 * attachments.
 */
package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.ExtendedRoomNode;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessage implements Serializable, Cloneable {
    public long userId;
    public String nickname;
    public String content;
    public long sendTime;
    public ArrayList<ExtendedRoomNode> attachments;
}
