/*
 * Wraps a TIM message, either given or built from a single text element, and turns it into a
 * display summary by joining its text and face elements in element order.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.Charset;

public class TextMessage extends Message2 {
    public TextMessage(TIMMessage message) {
        this.timMessage = message;
    }

    /**
     * Builds a new message holding exactly one text element with the given string.
     */
    public TextMessage(String text) {
        this.timMessage = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(text);
        timMessage.addElement(textElem);
    }

    /**
     * Walks the elements by index. Text elements add their text, and face elements add their data
     * decoded as UTF-8 when it is non-null. Every other element type adds nothing, so a message
     * without such elements yields an empty string.
     */
    @Override
    public CharSequence getSummary(){
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < timMessage.getElementCount(); ++j) {
            TIMElem elem = timMessage.getElement(j);
            //获取当前元素的类型
            TIMElemType elemType = elem.getType();
            switch (elemType) {
                case Text:
                    //处理文本消息
                    TIMTextElem textElem = (TIMTextElem)elem;
                    builder.append(textElem.getText());
                    break;
                case Face:
                    //处理表情消息
                    TIMFaceElem faceElem = (TIMFaceElem)elem;
                    byte[] faceElemData =  faceElem.getData();
                    if(faceElemData != null) {
                        builder.append(new String(faceElemData, Charset.forName("UTF-8")));
                    }

                    break;

            }
        }
        return builder.toString();
    }
}
