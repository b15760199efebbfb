// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through message and its payload bytes.
package com.igexin.sdk.message;

import java.io.Serializable;
import java.util.Arrays;

public class GTTransmitMessage implements Serializable {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "GTTransmitMessage{payload=" + Arrays.toString(payload) + "}";
    }
}
