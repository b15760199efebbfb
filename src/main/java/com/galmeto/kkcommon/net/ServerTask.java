/*
 * Carries the parameters of one server operation: an operation kind fixed at construction, plus a
 * code, a status, an id range, a tag, extra text, a payload and a message, all set through plain
 * accessors. Two tasks are equal when their operation, code, status, id range and tag all match.
 */
package com.galmeto.kkcommon.net;

import android.text.TextUtils;

public class ServerTask {
    /**
     * These operation kinds are public non-final statics, so they can be reassigned at run time;
     * the constructor and setState take plain ints and do not check them against this set.
     */
    public static int OPERATION_DEFAULT = 0;
    public static int OPERATION_SEND = 1;
    public static int OPERATION_QUERY = 2;
    public static int OPERATION_CANCEL = 3;

    private int code, status;
    private long startId, endId;
    private String tag, extra;
    private Object payload;
    private String message;

    /**
     * State starts at OPERATION_DEFAULT (0) and changes only through setState.
     */
    private int state = OPERATION_DEFAULT;
    private int operation;

    /**
     * Operation has no setter, so it keeps the value passed here for the task's whole life.
     */
    public ServerTask(int operation) {
        this.operation = operation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartId() {
        return startId;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public long getEndId() {
        return endId;
    }

    public void setEndId(long endId) {
        this.endId = endId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getOperation() {
        return operation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerTask))
            return false;

        ServerTask server = (ServerTask) o;
        if (server.getOperation() != operation)
            return false;
        if (server.getCode() != code)
            return false;
        if (server.getStatus() != status)
            return false;
        if (server.getStartId() != startId)
            return false;
        if (server.getEndId() != endId)
            return false;
        if (!TextUtils.equals(server.getTag(), tag))
            return false;

        return true;
    }

    @Override
    public String toString() {
        return "ServerTask:[operation=" + operation + "]";
    }
}
