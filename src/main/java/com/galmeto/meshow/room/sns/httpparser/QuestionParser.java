/*
 * Reads one quiz question into the public question field when TagCode is 0. It takes the id, title
 * and stem image through the inherited helpers, then reads the options as CatalogItem entries. It
 * returns -1 when TagCode is absent or anything throws, and the TagCode otherwise.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.struct.BaseCatalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionParser extends BaseParser {

    public BaseCatalog question;

    @Override
    public long parse(String str) {
        long result = -1;
        try {
            json = new JSONObject(str);
            if (json.has("TagCode")) {
                String tag = json.getString("TagCode");
                result = tag != null ? Long.parseLong(tag)
                        : -1;
                if (result != 0)
                    return result;
                // A new object replaces any earlier question and is assigned before the options
                // are read, so a later failure leaves a partly filled question visible alongside a
                // -1 result.
                question = new BaseCatalog();
                question.type = getIntOrDefault("questionId", 0);
                question.title = getString("questionTitle");
                question.imageUrl = getString("questionStem");
                if (json.has("questionOption")) {
                    JSONArray questionArray = json.getJSONArray("questionOption");
                    if (questionArray != null && questionArray.length() > 0){
                        // items is created only here, so an empty option array leaves it as
                        // BaseCatalog initialises it.
                        question.items = new ArrayList<BaseCatalog.CatalogItem>();
                        for (int i = 0; i < questionArray.length(); i++) {
                            JSONObject temp = (JSONObject)questionArray.get(i);
                            if (temp != null) {
                                BaseCatalog.CatalogItem item = new BaseCatalog.CatalogItem();
                                item.index = temp.optInt("optionId");
                                // getString throws for a missing optionDesc or optionUrl, which
                                // ends the parse with -1, while optionId falls back to 0 through
                                // optInt.
                                item.name = temp.getString("optionDesc");
                                item.url = temp.getString("optionUrl");
                                question.items.add(item);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
            result = -1;
        }
        return result;
    }
}
