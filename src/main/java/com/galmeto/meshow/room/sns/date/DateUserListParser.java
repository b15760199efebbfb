/*
 * Turns the users field, a JSON array held as text, into a list of TimelineItem built by
 * UserInfoParser.parseUser. The constructor makes an empty list, parse appends to it in array
 * order, and getUsers returns the list itself.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.TimelineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateUserListParser extends JsonBean {

    private final String logTag = "DateExpressionParser";//TAG
    //json
    private List<TimelineItem> users;
    
    public DateUserListParser(JSONObject jsonObject) {
        super(jsonObject);
        users = new ArrayList<TimelineItem>();
    }
    
    public void parse () {
        String usersStr = json.optString("users");
        // A missing or empty users field leaves the list empty.
        if (!TextUtils.isEmpty(usersStr)) {
            try {
                JSONArray array = new JSONArray(usersStr);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    // Elements that aren't JSON objects, and users that parseUser returns as null,
                    // are skipped; a JSONException stops the loop but keeps the users already
                    // added.
                    if (item instanceof JSONObject) {
                        TimelineItem user = UserInfoParser.parseUser((JSONObject) item);
                        if (user != null) {
                            users.add(user);
                        }
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public List<TimelineItem> getUsers() {
        return users;
    }
    
    
    
}
