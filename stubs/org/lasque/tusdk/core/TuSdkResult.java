// Stand-in for the TuSDK photo SDK's TuSdkResult: what a component hands back (picked images, one image record, a file or a bitmap).
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.util.List;

public class TuSdkResult {
    public List<ImageSqlInfo> images;
    public ImageSqlInfo imageSqlInfo;
    public File imageFile;
    public Bitmap image;
}
