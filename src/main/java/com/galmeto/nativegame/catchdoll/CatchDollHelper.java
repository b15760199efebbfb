/*
 * Bridges to the native catch-doll game through the GameHelper singleton. The setters send named
 * calls with string arguments. The constructor registers four named callbacks that decode a packed
 * long and forward it to the current CatchDollListener. Events that arrive while no listener is
 * set are dropped. release removes those callbacks and the listener.
 */
package com.galmeto.nativegame.catchdoll;

import com.galmeto.nativegame.GameHelper;
import com.galmeto.nativegame.LongNativeCallback;

public class CatchDollHelper {
    CatchDollListener listener;

    /**
     * 接口通知，抓娃娃是否抓中
     */
    public void sendCatchResult(boolean success) {
        // Answers the native checkCatch request through callReturn rather than call, encoding the
        // flag as "1" or "0".
        GameHelper.getInstance().callReturn("checkCatch", success ? "1" : "0");
    }

    /**
     * 设置游戏开始
     */
    public void setCatching(boolean state) {
        GameHelper.getInstance().call("startCatch", state ? "1" : "0");
    }

    /**
     * 设置抓手
     */
    public void setClaw(int claw) {
        // The claw id is sent as its decimal string.
        GameHelper.getInstance().call("setClaw", claw + "");
    }

    /**
     * 停止动画
     */
    public void stopEffect() {
        GameHelper.getInstance().call("stopEffect", "");
    }

    public void setListener(CatchDollListener listener) {
        this.listener = listener;
    }

    public CatchDollHelper() {
        GameHelper.getInstance().addNativeCallback("checkCatch", new LongNativeCallback() {
            @Override
            public void run() {
                if (listener != null) {
                    Long value = getValue();
                    // The low four bits are the claw index and the rest is the price; for example,
                    // 0x53 gives index 3 and price 5.
                    int index = new Long(value & 0x0f).intValue();
                    long price = (value >> 4);
                    listener.onPrize(index, price);
                }
            }
        });
        GameHelper.getInstance().addNativeCallback("isCaught", new LongNativeCallback() {
            @Override
            public void run() {
                if (listener != null) {
                    Long value = getValue();
                    // Bit 0 is the caught flag, the next four bits are the claw index and the rest
                    // is the count; for example, 71 gives caught, index 3 and count 2.
                    boolean isCaught = new Long(value & 0x01).intValue() == 1;
                    value >>= 1;
                    int index = new Long(value & 0x0f).intValue();
                    long count = (value >> 4);
                    listener.onCatchResult(index, count, isCaught);
                }
            }
        });
        GameHelper.getInstance().addNativeCallback("setClawReturn", new LongNativeCallback() {
            @Override
            public void run() {
                if (listener != null) {
                    Long value = getValue();
                    // Only bit 0 is read; higher bits are ignored.
                    boolean hasReady = new Long(value & 0x01).intValue() == 1;
                    listener.onClawChanged(hasReady);
                }
            }
        });
        GameHelper.getInstance().addNativeCallback("requestStart", new LongNativeCallback() {
            @Override
            public void run() {
                if (listener != null) {
                    Long value = getValue();
                    // The raw value is passed through unchanged as the price.
                    listener.onStartRequest(value);
                }
            }
        });
    }

    public void release(){
        GameHelper.getInstance().removeCallback("checkCatch");
        GameHelper.getInstance().removeCallback("isCaught");
        GameHelper.getInstance().removeCallback("setClawReturn");
        GameHelper.getInstance().removeCallback("requestStart");
        // With the listener cleared, any of these callbacks that still runs does nothing.
        listener = null;
    }
}
