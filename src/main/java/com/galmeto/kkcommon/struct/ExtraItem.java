package com.galmeto.kkcommon.struct;

/**
 * AccountInfo with a display label, a count and a selection flag.
 */
public class ExtraItem extends AccountInfo {
    public String label;
    public int count;
    public boolean selected = false;

	public String videoUrl;
	public int videoDuration;
	public int videoFrom;

	/** local file of a picture waiting for upload */
	public String imagePath;
	/** local file of a video waiting for upload */
	public String mediaPath;
}
