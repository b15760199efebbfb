/*
 * Chooses the model class from the type of the message's first element. Text and face become
 * TextMessage, image becomes ImageMessage, and custom becomes CustomMessage. Any other type yields
 * null, so callers must check the result.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.frame.util.ImLogger;
import com.tencent.TIMMessage;

public class MessageFactory {
    private static final String tag=MessageFactory.class.getSimpleName();
    private MessageFactory(){

    }
    public static Message2 create(TIMMessage message){
        Message2 message2=null;
        ImLogger.verbose(tag,"getMessage : " + message.getElement(0).getType());
        switch (message.getElement(0).getType()) {
            case Text:
            case Face:
                message2 = new TextMessage(message);
                break;
            case Image:
                message2 = new ImageMessage(message);
                break;
            case Custom:
                message2 = new CustomMessage(message);
                break;
            default:
                break;
        }
        return message2;
    }
}
