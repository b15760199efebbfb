/*
 * Reads the pics array into SimpleStat records, one per picture, appended to a list created in the
 * constructor.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.struct.SimpleStat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureListParser extends JsonBean {
    private final String picsKey = "pics";
    private final String pictureIndexKey = "pictureIndex";
    private final String marginXKey = "marginX";// 插入点X轴偏移
    private final String alignmentXKey = "alignmentX";// 插入点X轴对齐方式
    private final String marginYKey = "marginY";
    private final String alignmentYKey = "alignmentY";
    private ArrayList<SimpleStat> pictures;

    public PictureListParser(JSONObject jsonObject) {
        super(jsonObject);
        pictures = new ArrayList<SimpleStat>();
    }

    public ArrayList<SimpleStat> getPictures() {
        return pictures;
    }

    /**
     * Calling parse again appends to the same list rather than replacing it.
     */
    public void parse() {
        if (json.has(picsKey)) {
            String pictures = getStringField(picsKey);
            parsePictures(pictures);
        }
    }

    private void parsePictures(String pictures) {
        try {
            // On a JSONException the records added before it stay in the list.
            JSONArray giftArray = new JSONArray(pictures);
            int len = giftArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject picJson = (JSONObject) giftArray.get(i);
                    SimpleStat pic = new SimpleStat();
                    // The keys map to SimpleStat fields as follows: pictureIndex to code, marginX
                    // to ratio, alignmentX to level, marginY to weight and alignmentY to index; an
                    // absent key leaves its field at the default.
                    if (picJson.has(pictureIndexKey))
                        pic.code = picJson.getInt(pictureIndexKey);
                    if (picJson.has(marginXKey))
                        pic.ratio = picJson.getInt(marginXKey);
                    if (picJson.has(alignmentXKey))
                        pic.level = picJson.getInt(alignmentXKey);
                    if (picJson.has(marginYKey))
                        pic.weight = picJson.getInt(marginYKey);
                    if (picJson.has(alignmentYKey))
                        pic.index = picJson.getInt(alignmentYKey);
                    this.pictures.add(pic);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
