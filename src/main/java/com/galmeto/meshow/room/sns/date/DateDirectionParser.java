/*
 * Reads a direction change for a list of items: a direction value and the index of the item that
 * moves and its target index. The three keys are fixed strings, and parse fills the fields, which
 * keep their defaults until parse is called.
 */
package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DateDirectionParser extends JsonBean {
    
    public DateDirectionParser(JSONObject json) {
        super(json);
    }


    private final String directionKey = "direction";          
    private final String changeItemIndexKey = "changeItemIndex";             
    private final String changeToItemIndexKey = "changeToItemIndex";             
    
    /**
     * The defaults (direction 0, both indexes -1) hold until parse replaces them.
     */
    private int direction = 0;
    private int changeItemIndex = -1;
    private int changeToItemIndex = -1;
    

    public int getDirection() {
        return direction;
    }

    public int getChangeItemIndex() {
        return changeItemIndex;
    }

    public int getChangeToItemIndex() {
        return changeToItemIndex;
    }

    public void parse() {
        
        // direction is read only when the JSON exists and has the key; a read failure is logged
        // and leaves direction at its previous value.
        if (null != json && json.has(directionKey)) {
            try {
                direction = json.getInt(directionKey);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        changeItemIndex = getIntField(changeItemIndexKey);
        changeToItemIndex = getIntField(changeToItemIndexKey);
    }
}
