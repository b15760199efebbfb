/*
 * Maps an audio list response with Gson into an AudioListBean, then makes each news entry's four
 * image paths absolute by prefixing the bean's pathPrefix. The TagCode is returned as parsed, or
 * -1 if it is absent or anything throws, but the bean is built even when the code is nonzero.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.room.struct.AudioListBean;

import org.json.JSONObject;

public class AudioListParser extends BaseParser {

    private AudioListBean audioList;

    public AudioListBean getAudioList() {
        return audioList;
    }

    @Override
    public long parse(String jsonStr) {
        DebugLog.info("AudioListParser", "jsonStr->" + jsonStr);
        long code = -1;
        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String sTagCode = json.getString("TagCode");
                if (sTagCode != null)
                    code = Long.parseLong(sTagCode);
            }
            audioList = GsonUtil.fromJson(jsonStr, AudioListBean.class);
            // Paths are rewritten in place on the bean's entries; with prefix P, a.jpg becomes
            // Pa.jpg.
            for (AudioListBean.NewsListBean listBean:audioList.getNewsList()) {
                listBean.setImageUrl_128(audioList.getPathPrefix()+listBean.getImageUrl_128());
                listBean.setImageUrl_272(audioList.getPathPrefix()+listBean.getImageUrl_272());
                listBean.setImageUrl_1280(audioList.getPathPrefix()+listBean.getImageUrl_1280());
                listBean.setImageUrl(audioList.getPathPrefix()+listBean.getImageUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = -1;
        }
        return code;
    }
}
