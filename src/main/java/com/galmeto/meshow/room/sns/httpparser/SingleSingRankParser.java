/*
 * Deserialises the whole response into a SingleSingRankBean with Gson whenever it has a TagCode,
 * then puts the path prefix in front of each room's non-empty portrait. Errors are logged, and the
 * TagCode read so far is returned.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.meshow.struct.SingleSingRankBean;

import org.json.JSONObject;

public class SingleSingRankParser extends BaseParser {
    private SingleSingRankBean singleSingRank;

    public SingleSingRankBean getSingleSingRank() {
        return singleSingRank;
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

                // This runs for any TagCode value, not only zero, so the getter can return the
                // bean of an error response.
                singleSingRank = GsonUtil.fromJson(jsonStr, SingleSingRankBean.class);
                for (SingleSingRankBean.RoomListBean room : singleSingRank.getRoomList()) {
                    if(!TextUtils.isEmpty(room.getPortrait())) {
                        // Each parse builds a new bean, so the prefix is added once. Example:
                        // prefix "/img/" and "x.png" give "/img/x.png".
                        room.setPortrait(singleSingRank.getPathPrefix() + room.getPortrait());
                    }
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return TagCode;
    }
}
