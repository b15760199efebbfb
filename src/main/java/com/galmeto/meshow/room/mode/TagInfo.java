package com.galmeto.meshow.room.mode;

/**
 * One file of a news post: its local path (title), its type (1 image, 2 video, 3 audio, 4 media),
 * its media duration in ms (count) and whether it has been uploaded (checked).
 */
public class TagInfo {
    private final String title;
    private final int tagType;
    private final int count;
    private boolean checked;

    public TagInfo(String title, int tagType, boolean checked) {
        this(title, tagType, 0, checked);
    }

    public TagInfo(String title, int tagType, int count, boolean checked) {
        this.title = title;
        this.tagType = tagType;
        this.count = count;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public int getTagType() {
        return tagType;
    }

    public int getCount() {
        return count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
