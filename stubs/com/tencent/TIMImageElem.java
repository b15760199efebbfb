// Stand-in for the IM SDK's TIMImageElem: an image part of a message, uploaded from a local file when sent.
package com.tencent;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private static final int THUMB_SIDE = 198;
    private static final int LARGE_SIDE = 720;

    private String path;
    private int level;
    private int uploadingProgress;
    private final ArrayList<TIMImage> imageList = new ArrayList<TIMImage>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** 0 sends the original picture, 1 a compressed one. */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** Percent of the file uploaded so far. */
    public int getUploadingProgress() {
        return uploadingProgress;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    /**
     * Takes in the local file: the image then offers the file's address as Original, Large and
     * Thumb, each with the size the picture is shown at (the longer side at most 720 for Large
     * and 198 for Thumb). A missing file is not uploaded.
     */
    boolean upload() {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = Math.max(opts.outWidth, 0);
        int h = Math.max(opts.outHeight, 0);
        String url = Uri.fromFile(file).toString();
        imageList.clear();
        imageList.add(new TIMImage(TIMImageType.Original, url, w, h));
        imageList.add(scaled(TIMImageType.Large, url, w, h, LARGE_SIDE));
        imageList.add(scaled(TIMImageType.Thumb, url, w, h, THUMB_SIDE));
        uploadingProgress = 100;
        return true;
    }

    private static TIMImage scaled(TIMImageType type, String url, int w, int h, int maxSide) {
        int longer = Math.max(w, h);
        if (longer <= maxSide) {
            return new TIMImage(type, url, w, h);
        }
        return new TIMImage(type, url, (long) w * maxSide / longer, (long) h * maxSide / longer);
    }
}
