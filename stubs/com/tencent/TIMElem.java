// Stand-in for the IM SDK's TIMElem: one part of a message, of a given type.
package com.tencent;

public abstract class TIMElem {
    protected TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
