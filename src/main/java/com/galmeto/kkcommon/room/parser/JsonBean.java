package com.galmeto.kkcommon.room.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the room message parsers; subclasses read the JSONObject given at construction.
 */
public abstract class JsonBean {
    protected JSONObject json;

    public JsonBean(JSONObject json) {
        this.json = json;
    }

    /**
     * Reads the fields out of json. Parsers that read everything in their constructor keep this
     * one, as nothing is left to read.
     */
    public void parse() {
    }

    /** The subclass's own clean-up, run by release(). */
    public void finish() {
    }

    /** Runs finish() and drops the payload; parse must not run after this. */
    public void release() {
        finish();
        json = null;
    }

    /**
     * Returns -1 when json is null, MsgTag is absent, or its string is not a number, for example
     * "abc".
     */
    public static int getMsgTag(JSONObject json) {
        int msgTag = -1;
        if (json != null && json.has("MsgTag")) {
            try {
                String tag = json.getString("MsgTag");
                // A non-numeric tag throws NumberFormatException, which this catch also
                // handles.
                if (tag != null)
                    msgTag = Integer.parseInt(tag);
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return msgTag;
    }

    /**
     * Returns -1 when the key is missing or the value cannot be read as an int, so -1 cannot be
     * told apart from a real -1.
     */
    protected int getIntField(String key) {
        int value = -1;
        if (json != null && json.has(key))
            try {
                value = json.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return value;
    }

    /**
     * Returns null when json is null or the key is missing; getString also turns a nested array or
     * object into its JSON text.
     */
    protected String getStringField(String key) {
        String value = null;
        if (json != null && json.has(key))
            try {
                value = json.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return value;
    }

    protected long getLongField(String key) {
        long value = -1;
        if (json != null && json.has(key))
            try {
                value = json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return value;
    }

    /**
     * Returns false for a missing key, the same as an explicit false.
     */
    protected boolean getBooleanField(String key) {
        boolean value = false;
        if (json != null && json.has(key))
            try {
                value = json.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return value;
    }

}
