/*
 * Deserialises the whole response into a SingRankBean with Gson whenever a TagCode is present,
 * whatever its value. It then puts the response's path prefix in front of each room's top-three
 * portrait paths. Exceptions are logged, and the TagCode read so far is still returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.SingRankBean;

import org.json.JSONObject;

public class SingRankParser extends BaseParser {
    private SingRankBean singRank;

    public SingRankBean getSingRank() {
        return singRank;
    }

    @Override
    public long parse(String jsonStr) {
        long TagCode = -1L;

        try {
            json = new JSONObject(jsonStr);
            if (json.has("TagCode")) {
                String resTag = json.getString("TagCode");
                if (resTag != null) {
                    TagCode = Long.parseLong(resTag);
                }

                // This runs for non-zero codes too, so getSingRank can return the bean of an error
                // response. A null room list makes the loop throw, which is logged with singRank
                // already set.
                singRank = GsonUtil.fromJson(jsonStr, SingRankBean.class);
                for (SingRankBean.RoomListBean room : singRank.getRoomList()) {
                    if(room.getMusicTop3() != null) {
                        for (SingRankBean.RoomListBean.MusicTop3Bean musicTop3 : room.getMusicTop3()) {
                            if(!TextUtils.isEmpty(musicTop3.getPortrait())) {
                                // Example: prefix "/a/" and portrait "p.jpg" become "/a/p.jpg".
                                // Empty portraits stay empty.
                                musicTop3.setPortrait(singRank.getPathPrefix() + musicTop3.getPortrait());
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return TagCode;
    }
}
