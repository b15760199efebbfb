/*
 * Holds one guest entry: parse copies index, userId, totalConsume and roomId from the stored JSON
 * object through the JsonBean field getters, with index and totalConsume kept as strings.
 */
package com.galmeto.meshow.room.sns.date;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

public class GuestInfo extends JsonBean {
    private final String indexKey = "index";
    private final String userIdKey = "userId";
    private final String totalConsumeKey = "totalConsume";
    private final String roomIdKey = "roomId";

    private String index;
    private long userId;
    private String totalConsume;
    private long roomId;

    //lock
    private Object lock = new Object();

    public GuestInfo(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void parse() {
        // The private lock makes concurrent parse calls on one instance run one at a time; any
        // exception is printed and leaves the fields set before it in place.
        synchronized (lock) {
            try {
                index = getStringField(indexKey);
                userId = getLongField(userIdKey);
                totalConsume = getStringField(totalConsumeKey);
                roomId = getLongField(roomIdKey);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
