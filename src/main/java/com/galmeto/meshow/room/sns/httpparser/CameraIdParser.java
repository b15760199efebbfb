/*
 * Extends the inherited channel-id parse with two camera ids. The ids are read only when the
 * parent parse returns 0, so after a failed parse both getters keep their earlier values, which
 * are 0 on a new instance.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.parser.ChannelIdParser;

public class CameraIdParser extends ChannelIdParser {
    private int primaryCameraId;
    private int secondaryCameraId;

    public int getPrimaryCameraId() {
        return primaryCameraId;
    }

    public int getSecondaryCameraId() {
        return secondaryCameraId;
    }


    @Override
    public long parse(String JsonStr) {
        long resultCode = super.parse(JsonStr);

        if (resultCode == 0){
            primaryCameraId = getInt2("primaryCameraId");
            secondaryCameraId = getInt2("secondaryCameraId");

        }

        return resultCode;
    }


}
