/*
 * Maps a JSON response onto a PlayTogetherBean with Gson, then makes each category's poster paths
 * absolute by prefixing them with the bean's pathPrefix. parse returns the numeric TagCode, or -1
 * when TagCode is missing or any step throws. getPlayTogetherBean exposes the result of the last
 * mapping.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.PlayTogetherBean;

import org.json.JSONObject;

public class PlayTogetherParser extends BaseParser {
    private PlayTogetherBean playTogetherBean;

    public PlayTogetherBean getPlayTogetherBean() {
        return playTogetherBean;
    }

    @Override
    public long parse(String responseEntry) {
        long rc = -1;
        try {
            json = new JSONObject(responseEntry);
            if (json.has("TagCode")) {
                String tagCode = json.getString("TagCode");
                if (tagCode != null) {
                    rc = Long.parseLong(tagCode);
                }
                // The whole response is mapped again by Gson whatever the code value is, so the
                // bean is replaced even for non-zero codes. Because each call builds a fresh bean,
                // the prefix is never applied twice.
                playTogetherBean = GsonUtil.fromJson(responseEntry,PlayTogetherBean.class);
                if(playTogetherBean.getCataList() != null){
                    for(PlayTogetherBean.CataListBean cataListBean:playTogetherBean.getCataList()){
                        // Empty poster paths are left as they are, so no bare prefix is produced;
                        // for example, prefix "p/" and "a.png" give "p/a.png".
                        if(!TextUtils.isEmpty(cataListBean.getHall_poster())){
                            cataListBean.setHall_poster(playTogetherBean.getPathPrefix()+cataListBean.getHall_poster());
                        }
                        if(!TextUtils.isEmpty(cataListBean.getTitle_poster())){
                            cataListBean.setTitle_poster(playTogetherBean.getPathPrefix()+cataListBean.getTitle_poster());
                        }

                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rc;
    }
}
