/*
 * Reads fields out of JSON text and decodes messages for a route through the shared ProtoBuf
 * instance. getMessageTag and getRoomId both go through getValue, which parses the whole string
 * again on each call. getValue returns null when the text is not valid JSON or lacks the key, and
 * the two integer getters turn that null or empty value into -1. decode returns null when the
 * decoder throws either of the two caught exceptions.
 */
package com.galmeto.analytics.inject;

import android.os.Process;
import android.text.TextUtils;

import com.galmeto.basic.pomelo.exception.PomeloException;
import com.galmeto.basic.pomelo.protobuf.ProtoBuf;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseThread extends Thread {

    private static final String TAG = JsonParseThread.class.getSimpleName();

    private static final String MSG_TAG = "MsgTag";
    private static final String ROOM_ID = "roomId";

    /**
     * Process.setThreadPriority with no thread id changes the priority of the calling thread, so
     * it is applied in run(), on the new thread.
     */
    public JsonParseThread() {
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

    public int getMessageTag(String message) {
        int msgTag = -1;
        String result = getValue(message, MSG_TAG);
        if (!TextUtils.isEmpty(result)) {
            // The value must be a decimal integer string; anything else makes Integer.parseInt
            // throw NumberFormatException out to the caller.
            msgTag = Integer.parseInt(result);
        }
        return msgTag;
    }

    public int getRoomId(String message) {
        int roomId = -1;
        String result = getValue(message, ROOM_ID);
        if (!TextUtils.isEmpty(result)) {
            roomId = Integer.parseInt(result);
        }
        return roomId;
    }

    /**
     * 解析Json中对应key的value值
     *
     * @param message 要解析的json
     * @param key     要解析的key值
     * @return 对应key的value值
     */
    public String getValue(String message, String key) {
        JSONObject json;
        String result = null;
        try {
            json = new JSONObject(message);

            if (json != null && json.has(key)) {
                // getString also returns non-string values as text, so a numeric tag such as
                // 10010201 comes back as "10010201" and parses above.
                result = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    public  String decode(String route, byte[] msg) {
        try {
            return ProtoBuf.getInstance().decode(route, msg);
        } catch (PomeloException e) {
            e.printStackTrace();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
