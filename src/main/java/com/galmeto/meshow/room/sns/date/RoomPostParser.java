/*
 * Turns a room post message into a list of RoomPost items. parseContents reads the top-level type
 * into type, then parses the contents field, a JSON array held as text, and appends one RoomPost
 * per element in order; getItems and getType return the results.
 */
package com.galmeto.meshow.room.sns.date;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.meshow.room.chat.RoomPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPostParser extends JsonBean {
    private final String logTag = "RoomPostParser";//TAG
    //tag list
    private final String typeKey = "type";
    private final String contentsKey = "contents";
    private final String contentKey = "content";
    private final String colorKey = "color";
    private final String mobileUrlKey = "mobileUrl";


    //json
    private int type;
    private ArrayList<RoomPost> items;


    public RoomPostParser(JSONObject jsonObject) {
        super(jsonObject);
        items = new ArrayList<RoomPost>();
    }

    public void parseContents() {
        type = getIntField(typeKey);
        try {
            // contents must hold array text; a JSONException stops parsing and keeps the items
            // added so far.
            JSONArray contentsArray = new JSONArray(getStringField(contentsKey));
            if (contentsArray != null) {
                for (int i = 0; i < contentsArray.length(); i++) {
                    JSONObject contentsObject = contentsArray.getJSONObject(i);
                    if (contentsObject != null) {
                        RoomPost item = new RoomPost();
                        // Each of content, type, color and mobileUrl is copied only when present,
                        // so an element like {"content":"hi"} gives a RoomPost with only its
                        // content set.
                        if (contentsObject.has(contentKey)) {
                            item.setContent(contentsObject.getString(contentKey));
                        }
                        if (contentsObject.has(typeKey)) {
                            item.setType(contentsObject.getInt(typeKey));
                        }
                        if (contentsObject.has(colorKey)) {
                            item.setColor(contentsObject.getString(colorKey));
                        }
                        if (contentsObject.has(mobileUrlKey)) {
                            item.setMobileUrl(contentsObject.getString(mobileUrlKey));
                        }
                        // Elements are added even when they carry none of these keys.
                        items.add(item);
                    } else {
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public ArrayList<RoomPost> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }
}
