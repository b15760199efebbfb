package com.galmeto.kkcommon.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.text.TextUtils;

/**
 * Puts a saved file into the phone's album.
 */
public class AlbumUtil {

    /**
     * Has the media scanner index the video where it lies, so the album lists it; the file is
     * neither copied nor moved. An empty path does nothing.
     */
    public static void saveVideoToAlbum(Context context, String videoPath) {
        if (context == null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{videoPath}, null, null);
    }
}
