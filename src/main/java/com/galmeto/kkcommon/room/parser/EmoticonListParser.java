/*
 * Parses a server response holding an emoticon list into AnimationsListDownloadInfo entries.
 * parse(String) builds the JSON object and pulls the list field out as a string. It hands that
 * string to parseEmoticons and appends the result to the emoticons list that getEmoticons returns.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonListParser extends BaseParser {
    /**
     * KK表情列表
     */
    private String emoticonListKey = "emoticonList";
    /**
     * KK表情 id
     */
    private String emoticonIdKey = "emoticonId";
    /**
     * KK表情下载地址
     */
    private String emoticonUrlKey = "emoticonUrl";
    /**
     * KK表情名称
     */
    private String emoticonNameKey = "emoticonName";
    /**
     * KK表情预览图
     */
    private String previewUrlKey = "previewUrl";
    /**
     * 平台
     */
    private String platformKey = "platform";
    /**
     * 说明
     */
    private String descKey = "desc";
    /**
     * 删除时间
     */
    private String dtimeKey = "dtime";

    /**
     * Entries accumulate: each successful parse appends to this list and nothing here clears it.
     * Calling parse twice on one instance therefore holds both lists.
     */
    private List<AnimationsListDownloadInfo> emoticons = new ArrayList<>();

    @Override
    public long parse(String s) {
        DebugLog.debug("GetAnimationsListParser","jsonStr:"+s);
        // Returns 0 once the outer JSON parses, even when the list field is missing. Returns -1
        // for empty input or malformed JSON.
        if (!StringUtils.isEmpty(s)) {
            try {
                json = new JSONObject(s);
                String emoticonListJsonStr = getString3(this.emoticonListKey);
                if(null != emoticonListJsonStr){
                    List<AnimationsListDownloadInfo> tempList = parseEmoticons(emoticonListJsonStr);
                    if(null != tempList)
                        this.emoticons.addAll(tempList);
                }
                return 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Builds a new list per call. Any failure, such as an element that is not an object, ends the
     * loop and returns the entries made before it, so a bad third element yields two entries.
     */
    private List<AnimationsListDownloadInfo> parseEmoticons(String emoticonListJsonStr){

        List<AnimationsListDownloadInfo> list = new ArrayList<AnimationsListDownloadInfo>();
        try {
            JSONArray jsonArray = new JSONArray(emoticonListJsonStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                AnimationsListDownloadInfo info = new AnimationsListDownloadInfo();
                // Each element maps id, download URL, name, preview image, platform, description
                // and deletion time onto the shared download-info struct.
                info.animationId = readInt(jsonObj,this.emoticonIdKey);
                info.downLoadUrl = readString(jsonObj,this.emoticonUrlKey);
                info.animationName = readString(jsonObj,this.emoticonNameKey);
                info.previewUrl = readString(jsonObj,this.previewUrlKey);
                info.platform = readInt(jsonObj,this.platformKey);
                info.desc = readString(jsonObj,this.descKey);
                info.dtime = readLong(jsonObj,this.dtimeKey);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<AnimationsListDownloadInfo> getEmoticons(){
        return this.emoticons;
    }
}
