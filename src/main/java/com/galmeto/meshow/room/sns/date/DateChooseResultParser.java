/*
 * Turns the choices field, a JSON array held as text, into TimeSlot entries. The constructor makes
 * an empty list, parse appends one TimeSlot per array element in order, and getChoices returns the
 * list itself.
 */
package com.galmeto.meshow.room.sns.date;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.struct.TimeSlot;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateChooseResultParser extends JsonBean {

    private final String logTag = "DateChooseResultParser";//TAG
    
    private List<TimeSlot> choices;
    
    public DateChooseResultParser(JSONObject jsonObject) {
        super(jsonObject);
        choices = new ArrayList<TimeSlot>();
    }

    public List<TimeSlot> getChoices() {
        return choices;
    }

    public void parse () {
        String choicesStr = json.optString("choices");
        // optString gives an empty string for a missing key, so isEmpty covers both an absent and
        // an empty field, and parse then adds nothing.
        if (!TextUtils.isEmpty(choicesStr)) {
            try {
                JSONArray array = new JSONArray(choicesStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    TimeSlot timeSlot = new TimeSlot();
                    // from and to map to startTime and endTime, and total maps to slot; missing
                    // keys become 0, e.g. {"from":5} gives startTime 5, endTime 0, slot 0.
                    timeSlot.startTime = item.optLong("from");
                    timeSlot.endTime = item.optLong("to");
                    timeSlot.slot = item.optInt("total");
                    choices.add(timeSlot);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
