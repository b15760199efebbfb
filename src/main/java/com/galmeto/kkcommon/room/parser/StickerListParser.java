/*
 * Parses a server response holding a sticker list into AnimationsListDownloadInfo entries.
 * parse(String) builds the JSON object and reads the stickerList field as a string. It converts
 * that string with parseStickers and appends the result to the list returned by getStickers.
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

public class StickerListParser extends BaseParser {
    /**
     * 贴纸列表
     */
    private String stickerListKey = "stickerList";
    /**
     * 贴纸id
     */
    private String stickerIdKey = "stickerId";
    /**
     * 贴纸名称
     */
    private String stickerNameKey = "stickerName";
    /**
     * 贴纸预览图
     */
    private String previewUrlKey = "previewUrl";
    /**
     * 贴纸下载地址
     */
    private String stickerUrlKey = "stickerUrl";
    /**
     * 平台
     */
    private String platformKey = "platform";
    /**
     * 删除时间
     */
    private String dtimeKey = "dtime";

    /**
     * Entries accumulate: each successful parse appends to this list and nothing here clears it,
     * so repeated calls on one instance hold every list parsed.
     */
    private List<AnimationsListDownloadInfo> stickers = new ArrayList<>();

    @Override
    public long parse(String s) {
        DebugLog.debug("GetAnimationsListParser","jsonStr:"+s);
        // Returns 0 once the outer JSON parses, even without a sticker list. Returns -1 for empty
        // input or malformed JSON.
        if (!StringUtils.isEmpty(s)) {
            try {
                json = new JSONObject(s);
                String stickerListJsonStr = getString3(this.stickerListKey);
                if(null != stickerListJsonStr){
                    List<AnimationsListDownloadInfo> tempList = parseStickers(stickerListJsonStr);
                    if(null != tempList)
                        this.stickers.addAll(tempList);
                }
                return 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
    /**
     * Builds a new list per call. Any failure, such as a non-object element, ends the loop and
     * returns the entries made before it, so a bad second element yields one entry.
     */
    private List<AnimationsListDownloadInfo> parseStickers(String stickerListJsonStr){

        List<AnimationsListDownloadInfo> list = new ArrayList<AnimationsListDownloadInfo>();
        try {
            JSONArray jsonArray = new JSONArray(stickerListJsonStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                AnimationsListDownloadInfo info = new AnimationsListDownloadInfo();
                // Unlike the emoticon list, no description is read, so desc is not set here.
                info.animationId = readInt(jsonObj,this.stickerIdKey);
                info.downLoadUrl = readString(jsonObj,this.stickerUrlKey);
                info.animationName = readString(jsonObj,this.stickerNameKey);
                info.previewUrl = readString(jsonObj,this.previewUrlKey);
                info.platform = readInt(jsonObj,this.platformKey);
                info.dtime = readLong(jsonObj,this.dtimeKey);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public List<AnimationsListDownloadInfo> getStickers(){
        return this.stickers;
    }
}
