package com.galmeto.kkcommon.parser;

/**
 * 用来解析公用数据
 *
 */
public class ParseResult extends BaseParser {
    /**
     * A plain holder for result fields; parse ignores its input and always returns 0.
     */
    private int code;//解析结果
    private String message;
    private boolean flag;
    private long time;
    private Object data;

    public void setValue(String key, Object value) {
        putExtra(key, value);
    }

    public Object getValue(String key) {
        return getExtra(key);
    }

    /**
     * Named getCode2 so it does not collide with the base getCode, which is used as a long
     * elsewhere.
     */
    public int getCode2() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public long parse(String jsonStr) {
        return 0;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    // The same values under the names the event listeners use.

    /** The event carried by a local result (its code, e.g. a call state). */
    public int getEventType() {
        return code;
    }

    public int getIntParam() {
        return code;
    }

    public Object getResult() {
        return data;
    }

    public boolean isBoolResult() {
        return flag;
    }

    public void setAbnormalLogin(boolean abnormal) {
        setFlag(abnormal);
    }

    public void put(String key, Object value) {
        setValue(key, value);
    }

    /** Runs the work the result carries, when its data is a Runnable. */
    public void handle() {
        if (data instanceof Runnable) {
            ((Runnable) data).run();
        }
    }


}
