// Stand-in for the IM SDK's TIMFaceElem: an emoticon part of a message, carried as bytes.
package com.tencent;

public class TIMFaceElem extends TIMElem {
    private byte[] data;

    public TIMFaceElem() {
        type = TIMElemType.Face;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
