// Stand-in for the TuSDK photo SDK's BitmapHelper: decodes an image file into a Bitmap.
package org.lasque.tusdk.core.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapHelper {

    /**
     * Null when the file is missing or cannot be decoded.
     */
    public static Bitmap getBitmap(File file) {
        return getBitmap(file, false);
    }

    /**
     * With mutable true the bitmap may be drawn on.
     */
    public static Bitmap getBitmap(File file, boolean mutable) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
